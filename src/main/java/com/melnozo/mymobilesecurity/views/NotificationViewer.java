/*
 * Builds and posts the app's status notifications on one low-importance channel, each opening a
 * screen when tapped. A process-wide instance holds the application context and the
 * NotificationManager, and registers the channel on construction and again before some builds.
 * Most show methods go through getNotificationBuilder and post under the shared
 * security_notification id, so each new status replaces the last one. The anti-theft setup,
 * licence and marketing notifications use their own ids and can appear beside it.
 */
package com.melnozo.mymobilesecurity.views;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telnolin.android.malwaredetection.ScanProgress;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftOptionsSettingActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;
import com.melnozo.mymobilesecurity.activity.DashboardActivity;
import com.melnozo.mymobilesecurity.activity.LicenseReminderActivity;
import com.melnozo.mymobilesecurity.activity.PushPopupActivity;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.intent.AntiTheftSettingIntent;

public class NotificationViewer {

	/**
	 * Created lazily by getInstance and reused afterwards; it holds only the application context,
	 * so keeping it does not keep an activity alive.
	 */
	public static NotificationViewer instance;

	public static NotificationViewer getInstance(Context context) {
		// Only the application context is passed on, so the cached instance never refers to
		// whichever component called first.
		if (instance == null) {
			instance = new NotificationViewer(context.getApplicationContext());
		}
		return instance;
	}

	public Context context;
	public NotificationManager notificationManager;
	public static final String CHANNEL_ID = "notification_channel";
	public NotificationCompat.Builder builder;

	/**
	 * Registers the channel at once so that any later post on CHANNEL_ID has a channel on Android
	 * O and above.
	 */
	public NotificationViewer(Context appContext) {
		context = appContext.getApplicationContext();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		createChannel();
	}

	/**
	 * Does nothing below Android O, where builders ignore the channel id. Calling it again with
	 * the same id does not add a second channel; the system keeps the existing one and only
	 * refreshes its name and description.
	 */
	public final void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getChannelName();
			String description = getContext().getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			channel.enableVibration(false);
			channel.setVibrationPattern(new long[]{0});
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Builds a throwaway instance only so its constructor registers the channel, then returns the
	 * id; the cached singleton is neither read nor set.
	 */
	public static String createNotificationChannelAndGetId(Context context) {
		new NotificationViewer(context);
		return CHANNEL_ID;
	}

	public final Context getContext() {
		return context;
	}

	public void cancelAll() {
		notificationManager.cancelAll();
	}

	/**
	 * Null or empty title, body and link become "" in the extras for the popup screen, while the
	 * builder receives title and body exactly as given.
	 */
	public void displayMarketingNotification(String title, String body, String link) {
		Intent intent = new Intent(getContext(), PushPopupActivity.class);
		intent.putExtra("title", !TextUtils.isEmpty(title) ? title : "");
		intent.putExtra("body", !TextUtils.isEmpty(body) ? body : "");
		intent.putExtra("link", TextUtils.isEmpty(link) ? "" : link);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Autogenerate unique notification id
		int notificationId = (int) System.currentTimeMillis();
		// The notification id as request code keeps each notification's pending intent apart;
		// FLAG_CANCEL_CURRENT makes the extras delivered always the ones set here.
		PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The channel is registered again right before building, so this post does not depend on
		// the constructor having run earlier in the process.
		createChannel();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.logo_green_nb);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setAutoCancel(true);

		// The time-based id gives each marketing message its own slot, so it never replaces the
		// security status notification.
		notificationManager.notify(notificationId, builder.build());
	}

	public String getChannelName() {
		return getContext().getString(R.string.notification_channel_name);
	}

	/**
	 * Returns the notification without posting it; no content intent is set and auto-cancel is
	 * off.
	 */
	public Notification getForegroundServiceNotification() {
		createChannel();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID);
		builder.setSmallIcon(R.drawable.logo_green_nb);
		builder.setContentTitle(getContext().getString(R.string.antivirus_real_time_protection));
		builder.setContentText(null);
		builder.setAutoCancel(false);
		builder.setChannelId(CHANNEL_ID);

		return builder.build();
	}

	/**
	 * When createNewNotification is false and a builder already exists, the shared builder is
	 * reused, so anything only set on it earlier, such as a progress bar, stays in place. Each
	 * call overwrites the intent, ongoing flag, icon, title, text and channel. Request code 0 with
	 * FLAG_CANCEL_CURRENT means a new PendingIntent for the same activity cancels the one made
	 * before it.
	 */
	public NotificationCompat.Builder getNotificationBuilder(int logo, String title, String body, boolean createNewNotification,
																					Class activity, boolean ongoing) {
		if (builder == null || createNewNotification) {
			builder = new NotificationCompat.Builder(this.context, CHANNEL_ID);
		}

		Intent intent = new Intent(getContext(), activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingIntent);

		builder.setOngoing(ongoing); // makes notification undismissable if this is set to true
		builder.setSmallIcon(logo);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setChannelId(CHANNEL_ID);
		return builder;
	}

	/**
	 * The content intent set by getNotificationBuilder is replaced here. With an anti-theft
	 * password set, a tap opens the anti-theft settings with layout_style 1; otherwise it opens
	 * registration.
	 */
	public void showAntiTheftOffNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_red_nb,
				getContext().getString(R.string.notify_anti_theft_off), null, true, AntiTheftOptionsSettingActivity.class, false);

		if (AntiTheftController.getInstance(getContext()).hasPassword()) {
			Intent intent = new AntiTheftSettingIntent(getContext());
			intent.putExtra("layout_style", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
		} else {
			Intent intent = new Intent(getContext(), RegisterActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
		}

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	/**
	 * Posted under its own id and marked ongoing, so it stays beside the security status until it
	 * is cancelled.
	 */
	public void showAntiTheftSetupNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_red_nb,
				getContext().getString(R.string.setup_device_new_update_title),
				getContext().getString(R.string.setup_device_new_update_subtitle),
				true, RegisterActivity.class, true);

		builder.setOngoing(true);

		notificationManager.notify(R.id.setup_security_notification, builder.build());
	}

	public void showDatabaseCompletedNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
				getContext().getString(R.string.update_database_success),
				null, true, DashboardActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	public void showDatabaseDownloadRequiredNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_orange_nb,
				getContext().getString(R.string.download_database_title),
				getContext().getString(R.string.download_database_text, getContext().getString(R.string.brand_name)),
				true, DashboardActivity.class, true);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	/**
	 * The value is the percentage of the expected download size, for example 2,500,000 of
	 * 10,000,000 bytes gives 25.0 and a bar at 25 of 100. A total of zero gives a non-finite
	 * double, and intValue turns it into Integer.MAX_VALUE, or 0 for NaN. Passing false reuses the
	 * shared builder, so repeated updates change one notification instead of rebuilding it.
	 */
	public void showDatabaseUpdateProgressNotification(double progress) {
		double totalDownloadSize = AntiVirusDatabaseController.getBytesToBeDownloaded();
		Double value = (progress * 100) / totalDownloadSize;

		// database download in progress
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
				getContext().getString(R.string.download_database_title),
				getContext().getString(R.string.download_database_downloading),
				false, DashboardActivity.class, true);

		builder.setProgress(100, value.intValue(), false);
		notificationManager.notify(R.id.security_notification, builder.build());
	}

	/**
	 * Reuses the shared builder, so the null body clears the previous text, but a progress bar set
	 * by an earlier call stays.
	 */
	public void showDatabaseUpdateStartedNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
				getContext().getString(R.string.download_database_title),
				null, false, DashboardActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	public void showDeviceIsSafeNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
				getContext().getString(R.string.device_safe),
				null, true, DashboardActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}
	/**
	 * Uses its own builder rather than the shared one and posts under license_notification, so it
	 * does not replace the security status; auto-cancel is not set.
	 */
	public void showLicenceToExpire() {
		Intent intent = new Intent(context, LicenseReminderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
				.setSmallIcon(R.drawable.logo_orange_nb)
				.setContentTitle(context.getString(R.string.license_expire_notification_title))
				.setContentIntent(pendingIntent);
		notificationManager.notify(R.id.license_notification, builder.build());
	}

	/**
	 * Ongoing, so it stays until another status is posted under the same id or it is cancelled.
	 */
	public void showMalwareDetectedNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_red_nb,
				getContext().getString(R.string.scan_report_unsafe_message),
				null, true, ScanReportActivity.class, true);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	public void showRealTimeOffNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_red_nb,
				getContext().getString(R.string.notify_real_time_off),
				null, true, AntiVirusScanOptionActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	/**
	 * Ongoing, so it stays until a later status replaces it under the same id.
	 */
	public void showRunInitialScanNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_orange_nb,
				getContext().getString(R.string.run_initial_scan),
				null, true, DashboardActivity.class, true);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	public void showSafeSurfOffNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_orange_nb,
				getContext().getString(R.string.notify_safe_surf_off),
				null, true, AntiVirusScanOptionActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	public void showScanCompletedWithoutMalwareNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
				getContext().getString(R.string.scan_report_safe_message),
				null, true, DashboardActivity.class, false);

		notificationManager.notify(R.id.security_notification, builder.build());
	}

	/**
	 * Nothing is posted while no scan progress is available. The bar uses the scan's own maximum,
	 * for example 40 scanned out of 200 fills a fifth of it, and passing false keeps updating the
	 * shared builder.
	 */
	public void showScanProgressNotification() {
		ScanProgress progress = AntiVirusController.getCurrentScanProgress();
		if (progress != null) {
			// scan in progress
			NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_green_nb,
					getContext().getString(R.string.scan_button),
					getContext().getString(R.string.scan_in_progress),
					false, DashboardActivity.class, true);

			builder.setProgress(progress.getMax(), progress.getScannedCount(), false);
			notificationManager.notify(R.id.security_notification, builder.build());
		}
	}

	/**
	 * Ongoing, so the cancelled-scan message stays until the next status replaces it.
	 */
	public void showScanStoppedNotification() {
		NotificationCompat.Builder builder = getNotificationBuilder(R.drawable.logo_orange_nb,
				getContext().getString(R.string.scan_user_canceled_text),
				null, true, DashboardActivity.class, true);

		notificationManager.notify(R.id.security_notification, builder.build());
	}
}
