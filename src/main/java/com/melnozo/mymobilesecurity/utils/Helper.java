/*
 * Static helpers used across the app for phone-number parsing, text styling, date and count
 * formatting, package queries, device checks and small UI actions. The class has no fields, so
 * every method works only from its arguments, resources and system services. Phone input goes from
 * getPhoneNumber through removeZeroBeforePhoneNumber and getValidPhoneNumber. If that fails,
 * getCountryPhoneCode supplies a calling code, which it looks up in the list built by
 * parseStringArray. sendEmail checks isIntentAvailable before it opens a chooser, and the date
 * helpers turn a missing value into a fallback string instead of throwing.
 */
package com.melnozo.mymobilesecurity.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.model.CountryCode;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.service.RegisterIntentService;

import java.io.File;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/*
 *
 * Helper.java
 * Class which provides a common functions through the whole application
 */

public class Helper {

    /**
     * Cancel the notification in notification center given by its identifier
     *
     * @param context  the application context
     * @param notifyId the id of the notification associated to given situation
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancel is skipped in that case and nothing is
        // thrown.
        if (mNotificationManager != null) mNotificationManager.cancel(notifyId);
    }

    public static String capitalizeString(String string) {
        // The string must be non-empty, because substring(0, 1) throws on "". Only the first
        // character changes: "scan" becomes "Scan", and the rest keeps its case.
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public static String generatePassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(7);
        String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        // Each of the 7 characters is drawn on its own, with equal chance, from the 62 digits and
        // ASCII letters of s.
        for (int i = 0; i < 7; i++) sb.append(s.charAt(random.nextInt(s.length())));
        return sb.toString();
    }

    public static AppInfo getAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            AppInfo installedApp = new AppInfo();
            // Both lookups throw NameNotFoundException for an unknown package, which makes the
            // method return null rather than a half-filled AppInfo.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // isSystemApp is only ever set to true here, so non-system apps keep whatever default
            // AppInfo gives the field.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) installedApp.isSystemApp = true;
            installedApp.appPackage = packageName;
            installedApp.appName = applicationInfo.loadLabel(packageManager).toString();
            installedApp.appIcon = applicationInfo.loadIcon(packageManager);
            installedApp.version = packageInfo.versionName;
            return installedApp;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCountryPhoneCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code is looked for in order: the SIM's country, then the network's country, then
        // the default locale's country. The first non-empty value wins.
        String countryISO = manager.getSimCountryIso();
        if (TextUtils.isEmpty(countryISO)) countryISO = manager.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryISO)) countryISO = Locale.getDefault().getCountry();
        List<CountryCode> countryCodes = parseStringArray(R.array.country_codes_all, context);
        for (CountryCode countryCode : countryCodes) {
            // Codes are compared ignoring case, since the telephony values may be lowercase. The
            // first matching entry is returned, and null is returned if none match.
            if (countryCode.getCountryCode().equalsIgnoreCase(countryISO)) return countryCode.getPhoneCode();
        }
        return null;
    }

    public static String getDateAsString(Context context, Date date) {
        // A null date yields the localized "never" string, while getLogDateAsString returns "" in
        // the same case.
        if (date != null) return DateFormat.format(context.getString(R.string.date_format), date).toString();
        return context.getString(R.string.never);
    }

    public static String getFormattedCount(int count) {
        // Locale.US is fixed so grouping does not depend on the device, for example 1234567 gives
        // "1,234,567".
        return NumberFormat.getInstance(Locale.US).format(count);
    }

    public static String getLogDateAsString(Context context, Date date) {
        if (date != null) return DateFormat.format(context.getString(R.string.log_date_format), date).toString();
        return "";
    }

    public static List<String> getNonSystemApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<String> packagesList = new ArrayList<>();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packages.size(); i++) {
            // Only the FLAG_SYSTEM bit is tested. Any package without it, including updated system
            // apps that lack the bit, goes into the list.
            if ((packages.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
                packagesList.add(packages.get(i).packageName);
        }
        return packagesList;
    }

    public static SpannableString getPartialBoldColoredText(String text, int startIndex, int endIndex, int color) {
        SpannableString string = new SpannableString(text);
        // The indexes are half-open, so start 0 and end 3 style the first three characters.
        // Exclusive spans do not grow when text is inserted at either edge.
        string.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public static SpannableString getPartialBoldString(String textString, String boldString) {
        SpannableString string = new SpannableString(textString);
        // The bold span runs from the first occurrence of boldString to the end of textString, not
        // just over boldString. In "Found 3 threats" with "3", the span covers "3 threats".
        // boldString must occur in the text, since an index of -1 makes setSpan throw.
        string.setSpan(new StyleSpan(Typeface.BOLD), textString.indexOf(boldString), textString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public static SpannableString getPercentageString(Context context, int percentage) {
        SpannableString spannablePercentage = new SpannableString(percentage + "%");
        // For 42 the text is "42%", and all three spans cover only the last character, "%". That
        // sign is raised, sized from the pt56_dp dimension and tinted, while the digits keep the
        // view's style.
        spannablePercentage.setSpan(new SuperscriptSpan(), spannablePercentage.length() - 1,
                spannablePercentage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePercentage.setSpan(
                new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.pt56_dp)),
                spannablePercentage.length() - 1, spannablePercentage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePercentage.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.percentage)),
                spannablePercentage.length() - 1, spannablePercentage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannablePercentage;
    }

    public static Phonenumber.PhoneNumber getPhoneNumber(Context context, String stringPhone) {
        String normalizedPhone;
        // Input without a leading '+' has its leading zeros stripped and '+' prepended, so
        // "0044207..." becomes "+44207...". Input that already starts with '+' goes through
        // unchanged, because its first character is not '0'.
        if (stringPhone.indexOf("+") != 0) normalizedPhone = "+" + removeZeroBeforePhoneNumber(stringPhone);
        else normalizedPhone = removeZeroBeforePhoneNumber(stringPhone);
        Phonenumber.PhoneNumber phoneNumber = getValidPhoneNumber(normalizedPhone);
        if (phoneNumber != null) return phoneNumber;
        else {
            // fall back to the device's country calling code prepended to the original input
            return getValidPhoneNumber(getCountryPhoneCode(context) + stringPhone);
        }
    }

    public static String getTimeElapse(long milliseconds) {
        // The division runs on the long before the cast to int. Example: 3,725,000 ms gives
        // 3725 s, that is 1 hour, 2 minutes and 5 seconds,
        // formatted as "01:02:05"; hours are not wrapped at 24.
        int totalSeconds = (int) (milliseconds / 1000);
        // Hours are taken out first, and minutes and seconds come from what remains after
        // subtracting whole hours and minutes.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - (hours * 60 * 60)) / 60;
        int seconds = totalSeconds - (hours * 60 * 60) - (minutes * 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String getTimeScaned(Context context, long milliseconds) {
        // Zero stands for "never scanned". Any other value is formatted with the time_format
        // pattern in the default locale.
        if (milliseconds != 0) {
            return new SimpleDateFormat(
                    context.getString(R.string.time_format)).format(new Date(milliseconds));
        }
        return context.getString(R.string.never);
    }

    public static Phonenumber.PhoneNumber getValidPhoneNumber(String stringPhone) {
        Phonenumber.PhoneNumber phoneNumber;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, the parser only accepts numbers in international form,
            // which is why callers prepend '+' or a calling code. Parse failures and numbers that
            // parse but are not valid both return null.
            phoneNumber = phoneNumberUtil.parse(stringPhone, null);
            if (phoneNumberUtil.isValidNumber(phoneNumber))
                return phoneNumber;
            else
                return null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static boolean isUrlValid(String url) {
        // matches() requires the whole string to be a URL, so a URL embedded in other text returns
        // false.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks a failed lookup, and getVersionName uses null for the same case.
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasFiles(File file) {
        // The result is true only for a directory whose listing is non-null and non-empty. A plain
        // file, an unreadable directory or an empty directory all give false.
        return !(!file.isDirectory() || file.list() == null) && file.list().length > 0;
    }

    public static boolean hasPermission(Context context, String permission, String applicationPackage) {
        try {
            // The check covers permissions declared in the package's manifest, not whether they
            // were granted at runtime. An unknown package or one with no requested permissions
            // gives false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationPackage,
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (permission.equals(p)) return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // A window token is needed to hide the keyboard, so nothing happens when no view in the
        // activity has focus.
        if (inputManager != null && currentFocus != null)
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, 0);
        // The result is true when at least one activity can handle the intent. sendEmail uses it
        // to decide between the chooser and a toast.
        return list.size() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There must be an active network that is connected, not just one that is connecting or
        // present.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isSimCardInserted(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Every state other than ABSENT counts as inserted, including unknown, locked or not-ready
        // SIMs.
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean isSimCardSlotPresent(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // PHONE_TYPE_NONE means the device has no telephony radio, so this reports whether a SIM
        // can be used at all.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean isSystemApp = false;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                isSystemApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and reported as not a system app.
            e.printStackTrace();
        }
        return isSystemApp;
    }

    public static List<CountryCode> parseStringArray(int arrayResId, Context context) {
        String[] array = context.getResources().getStringArray(arrayResId);
        List<CountryCode> countryCodes = new ArrayList<>();
        String[] fields;
        for (String entry : array) {
            // The limit of 3 keeps any further colons inside the third field. Every entry needs at
            // least two colons, or fields[2] throws. The third field gets a '+' prefix and is
            // passed as the second constructor argument.
            fields = entry.split(":", 3);
            countryCodes.add(new CountryCode(fields[0], "+" + fields[2], fields[1]));
        }
        return countryCodes;
    }

    public static void registerUserEmail(Context context) {
        Timber.d("Trying to register user...");
        // The preference flag keeps the service from starting again once registration has been
        // recorded.
        if (!GeneralPreferencesHelper.getInstance(context).isUserRegistered()) {
            Timber.d("User not yet registered - registering + saving to shared prefs appropriate flag");
            Intent intent = new Intent(context, RegisterIntentService.class);
            // On Android 8.0 and later, ContextCompat starts the service as a foreground service,
            // which must then call startForeground within the platform's time limit.
            ContextCompat.startForegroundService(context, intent);
        }
    }

    public static String removeZeroBeforePhoneNumber(String stringPhone) {
        // The lookahead keeps the last character when the input is all zeros: "0049" becomes "49"
        // and "000" becomes "0".
        if (stringPhone.indexOf("0") == 0) stringPhone = stringPhone.replaceFirst("^0+(?!$)", "");
        return stringPhone;
    }

    public static void sendEmail(Context context, String[] emailAddress, String subject) {
        try {
            Intent mail = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL must be a String array of recipients, which is why emailAddress is
            // passed as an array.
            mail.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            if (subject != null) mail.putExtra(Intent.EXTRA_SUBJECT, subject);
            mail.setType("text/html");
            // If no activity can handle the send intent, a toast is shown instead of starting the
            // chooser.
            if (isIntentAvailable(context, mail)) {
                context.startActivity(Intent.createChooser(mail,
                        context.getResources().getString(R.string.choose_mail_client)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_email_client_installed),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException anf) {
            // A late ActivityNotFoundException is thrown again with the localized message, so
            // callers still have to catch it.
            throw new ActivityNotFoundException(context.getResources().getString(R.string.no_email_client_installed));
        }
    }

    public static void setDescriptiveText(TextView textView, String boldText, String descriptiveText, int textColor) {
        SpannableString text = new SpannableString(boldText.concat("\n").concat(descriptiveText));
        // Both spans start at boldText.length(), so they cover the newline and descriptiveText.
        // The second line is drawn at 80% size in textColor, while boldText keeps the view's own
        // style.
        text.setSpan(new RelativeSizeSpan(0.8f), boldText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(textColor), boldText.length(), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    public static void updateAppIconIfNeeded(Context context, AppInfo appInfo, Drawable drawable) {

        if (appInfo.appIcon instanceof BitmapDrawable) {
            // Only a bitmap icon wider than the reference drawable is scaled, down to that
            // drawable's intrinsic size without filtering. Smaller or equal icons stay as they
            // are.
            if (appInfo.appIcon.getIntrinsicWidth() > drawable.getIntrinsicWidth()) {
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) appInfo.appIcon).getBitmap(),
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        false);
                appInfo.appIcon = new BitmapDrawable(context.getResources(), bitmap);
            }
        } else {
            // Any icon that is not a BitmapDrawable is replaced outright by the given drawable.
            appInfo.appIcon = drawable;
        }
    }

}
