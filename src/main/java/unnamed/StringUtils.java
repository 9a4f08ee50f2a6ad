/*
 * Normalizes phone numbers to E.164 through the platform's PhoneNumberUtils and falls back to the
 * input unchanged.
 */
package unnamed;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Brings phone numbers into one form so that the same number written differently compares equal.
 */
public final class StringUtils {

    /**
     * Returns the number in international E.164 form ("+436641234567"), a national number taking
     * the country code of the default locale. What cannot be read as a phone number (e.g. an
     * alphanumeric sender) is returned as it is.
     */
    public static String fixPhoneNumberForCountryCode(String phoneNumber) {
        // The country of the default locale decides how a number without a leading + is read, so
        // the same local number can give different results on devices set to different countries.
        String e164 = PhoneNumberUtils.formatNumberToE164(phoneNumber, Locale.getDefault().getCountry());
        return e164 != null ? e164 : phoneNumber;
    }
}
