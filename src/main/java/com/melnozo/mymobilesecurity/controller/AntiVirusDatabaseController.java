package com.melnozo.mymobilesecurity.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateProgress;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdaterListener;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.IkarusMalwareDetectionNotInitializedException;
import com.telnolin.android.malwaredetection.IkarusMalwareProtectionNoDatabaseException;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.events.MMSDatabaseCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateErrorEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateStartEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdatingEvent;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LogPreferencesHelper;
import com.melnozo.mymobilesecurity.service.DatabaseUpdateDailyService;
import com.melnozo.mymobilesecurity.service.DatabaseUpdateDelayService;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import timber.log.Timber;

/**
 * Relays Ikarus database update callbacks to an Otto bus and keeps two repeating alarms: a daily
 * update alarm and a 30 minute retry alarm used after failures.
 */
public class AntiVirusDatabaseController implements IkarusDatabaseUpdaterListener {
	/**
	 * All three periods are in milliseconds: 30 minutes is 1,800,000 ms.
	 */
	public static final long CHECK_ATTEMPT_UPDATE = 1000 * 60 * 30;//30 min
	/**
	 * 3 days is 259,200,000 ms, the longest gap allowed since the last successful update.
	 */
	public static final long CHECK_FOR_UPDATE_DELAY = 1000 * 60 * 60 * 24 * 3;//3 * 24 Hours -> update delay
	/**
	 * 86,400,000 minus 1,000 gives 86,399,000 ms.
	 */
	public static final long CHECK_FOR_DAILY_UPDATE = 1000 * 60 * 60 * 24 - 1000L;//24 Hours minus one second
	public static AntiVirusDatabaseController instance;
	public static boolean listenerRegistered;
	public Context context;
	public LogPreferencesHelper logPreferences;
	public GeneralPreferencesHelper generalPreferences;
	public Bus bus;
	public AntivirusPreferencesHelper antivirusPreferences;
	public AntiVirusController antiVirusController;
	public long bytesDownloaded = 0;
	public long bytesToBeDownloaded = 0;

	public AntiVirusDatabaseController(Context context) {
		this.context = context;
		this.generalPreferences = GeneralPreferencesHelper.getInstance(context);
		this.logPreferences = LogPreferencesHelper.getInstance(this.context);
		this.antiVirusController = AntiVirusController.getInstance(this.context);
		this.antivirusPreferences = AntivirusPreferencesHelper.getInstance(this.context);
		// ThreadEnforcer.ANY lets events be posted from whatever thread delivers the updater
		// callbacks.
		this.bus = new Bus(ThreadEnforcer.ANY);
		this.bus.register(this);
	}

	public static double getBytesDowloaded() {
		return IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesDownloadSoFar();
	}

	public static double getBytesToBeDownloaded() {
		return IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesToBeDownloaded();
	}

	/**
	 * Creates the shared controller once and runs initialize only then; the context passed on
	 * later calls is ignored.
	 */
	public static AntiVirusDatabaseController getInstance(Context context) {
		if (instance == null) {
			instance = new AntiVirusDatabaseController(context);
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Reports unsafe when detection is not initialized, and safe only when no unignored infection
	 * is counted.
	 */
	public static boolean isSafe() {
		try {
			return IkarusMalwareDetection.getUnignoredInfectionCount() <= 0;
		} catch (IkarusMalwareDetectionNotInitializedException e) {
			return false;
		}
	}

	/**
	 * If the event is an update originated from UI
	 *
	 * @param databaseUpdateEvent database update event
	 * @return true if it was originated from UI
	 */
	public static boolean isStartedFromUI(DatabaseUpdateEvent databaseUpdateEvent) {
		// The client data is the Task given to IkarusDatabaseUpdater.start, so a null event or any
		// value other than UI gives false.
		return databaseUpdateEvent != null
				&& databaseUpdateEvent.getClientData() != null
				&& Task.UI == databaseUpdateEvent.getClientData();
	}

	public static Bus getBus(AntiVirusDatabaseController antiVirusDatabaseController) {
		return antiVirusDatabaseController.bus;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this needs a Looper thread. The
	 * delayed event follows 20 s after the completed event.
	 */
	public final void postDelayedCompletedEvent() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AntiVirusDatabaseController.getBus(AntiVirusDatabaseController.this)
						.post(new MMSDatabaseCompletedDelayCompletedEvent());
			}
		}, 20000L);
	}

	/**
	 * Gets the daily database update intent.
	 *
	 * @return the daily database update intent
	 */
	public PendingIntent getDailyDatabaseUpdateIntent() {
		// Each alarm intent has its own request code so the daily and retry intents never replace
		// each other.
		Intent intent = new Intent(context, DatabaseUpdateDailyService.class);
		return PendingIntent.getService(context, R.id.virus_database_update_daily_scheduler,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Gets the progress of the current database update in percent
	 *
	 * @return percent downloaded so far, at most 100
	 */
	public int getDatabaseUpdateProgressPercent() {
		// Returns 0 when no update is running.
		if (IkarusDatabaseUpdater.getCurrentUpdateProgress() == null) {
			return 0;
		}
		bytesDownloaded = IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesDownloadSoFar();
		bytesToBeDownloaded = IkarusDatabaseUpdater.getCurrentUpdateProgress()
				.getBytesToBeDownloaded();
		// Example: 3,000,000 of 12,000,000 bytes gives 25. A total of 0 gives Infinity, clamped to
		// 100, or NaN for 0 of 0, which intValue turns into 0.
		Double percent = (double) bytesDownloaded * 100 / (double) bytesToBeDownloaded;
		if (percent >= 100) {
			return 100;
		}
		return percent.intValue();
	}

	/**
	 * Gets the delay database update intent.
	 *
	 * @return the delay database update intent
	 */
	public PendingIntent getDelayDatabaseUpdateIntent() {
		Intent intent = new Intent(context, DatabaseUpdateDelayService.class);
		return PendingIntent.getService(context, R.id.virus_database_update_delay_scheduler,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Gets the MB downloaded
	 *
	 * @return the mb downloaded
	 */
	public float getMegaDownloaded() {
		// Uses the byte count cached by the last progress-percent call: 5,242,880 bytes gives 5.0.
		return (bytesDownloaded / 1024f) / 1024f;
	}

	/**
	 * Check if there's database
	 *
	 * @return true if there's a database returns false otherwise
	 */
	public boolean hasDatabase() {
		// Either exception counts as having no database.
		try {
			return IkarusMalwareDetection.hasDatabase();
		} catch (IkarusMalwareProtectionNoDatabaseException e) {
			e.printStackTrace();
		} catch (IkarusMalwareDetectionNotInitializedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Initialize antivirus.
	 */
	public void initialize() {
		// The static flag keeps the listener registered at most once per process. Without an
		// accepted EULA nothing is registered, and a later call tries again.
		if (!listenerRegistered) {
			//Only register if EULA is accepted
			if (LicensePreferencesHelper.getInstance(context).isEULAAccepted()) {
				IkarusDatabaseUpdater.registerListener(this);
				listenerRegistered = true;
			}
		}
		// check if there's database
		if (!hasDatabase()) {
			// no database: reset the last update time
			generalPreferences.setDatabaseUpdateTime(0);
		}

	}

	/**
	 * Returns true if time to check for update was exceeded
	 *
	 * @return true if it was exceeded false otherwise
	 */
	public boolean isUpdateTimeExceeded() {
		// After the update time is reset to 0 this is always true, because the current time is far
		// past 3 days.
		long lastUpdateTime = generalPreferences.getLastDatabaseUpdate();
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastUpdateTime) > CHECK_FOR_UPDATE_DELAY) {//if it is later than 3days
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if there's an update in progress
	 *
	 * @return true if it is updating otherwise
	 */
	public boolean isUpdating() {
		// An update counts as running only once some bytes have arrived, so one that started but
		// has no data yet reads as idle.
		boolean isUpdating = false;
		try {
			//IkarusDatabaseUpdater.getCurrentUpdateProgress should not be null but it is
			DatabaseUpdateProgress databaseUpdateProgress =
					IkarusDatabaseUpdater.getCurrentUpdateProgress();
			if (databaseUpdateProgress != null) {
				if (databaseUpdateProgress.getBytesDownloadedSoFar() > 0) {
					isUpdating = true;
				}
			}
		} catch (IkarusMalwareDetectionNotInitializedException e) {

		} catch (NullPointerException e) {

		}
		return isUpdating;
	}

	/**
	 * Called when downloading database update is completed
	 *
	 * @param databaseUpdateResult result of database update download
	 * @param databaseUpdateEvent  database update event
	 */
	@Override
	public void onDatabaseUpdateCompleted(DatabaseUpdateResult databaseUpdateResult,
										  DatabaseUpdateEvent databaseUpdateEvent) {
		switch (databaseUpdateResult) {
			case DATABASE_UPDATED:
				//No break needed. We treat as 'DATABASE AS UP TO DATE' so the next update
				//can be scheduled
			case DATABASE_WAS_UP_TO_DATE:
				long updateTime = System.currentTimeMillis();

				logPreferences.dbUpdateCompleted(updateTime);

				//enable real time scanning and maliciouslinksblock
				if (antivirusPreferences.isFirstDatabaseUpdate()) {
					antiVirusController.setRealTimeProtection(true);
					antiVirusController.setMaliciousLinksBlockingEnabled(true);
					antivirusPreferences.setFirstDatabaseUpdate(false);
				}

				if (LicenseController.getInstance(context).allowPremiumFeatures()
						&& !antivirusPreferences.isFirstDatabaseUpdate()) {
					// After a success, a pending retry alarm is cancelled. Otherwise the daily
					// alarm is started, which does nothing if either alarm flag is already set.
					if (antivirusPreferences.isDelayAlarmStarted()) {
						instance.stopScheduleAlarm(getDelayDatabaseUpdateIntent());
						antivirusPreferences.setDelayUpdateStart(false);
					} else {
						startDatabaseUpdate(false);
					}
				}
				generalPreferences.setDatabaseUpdateTime(updateTime);
				antivirusPreferences.setDatabaseUpdateFailed(false);

				//As the update comes from a periodic scheduler
				//we will consider that the silent update ended
				//when a successful update has  been made until later notice
				//this way if the is updating option will send false

				antivirusPreferences.setSilentUpdate(false);
				if (!antivirusPreferences.isSilentUpdate()) {
					bus.post(new MMSDatabaseUpdateCompletedEvent(updateTime,
							databaseUpdateResult, databaseUpdateEvent));
					postDelayedCompletedEvent();
				}
				break;
			// On failure the first retry alarm fires right away and then every 30 minutes. Retries
			// stop, and the failure is recorded, only once 3 days have passed since the last
			// success.
			default:
				//do not save anything
				if (!antivirusPreferences.isSilentUpdate()) {
					bus.post(new MMSDatabaseUpdateErrorEvent(System.currentTimeMillis(),
							databaseUpdateEvent));
				}
				LogController.log("Database update error!");

				if (LicenseController.getInstance(context).allowPremiumFeatures()
						&& !antivirusPreferences.isFirstDatabaseUpdate()) {
					if (!antivirusPreferences.isDelayAlarmStarted()) {
						startScheduleAlarm(getDelayDatabaseUpdateIntent(), System.currentTimeMillis(),
								CHECK_ATTEMPT_UPDATE);
						antivirusPreferences.setDelayUpdateStart(true);
					} else {
						if (isUpdateTimeExceeded()) {
							stopScheduleAlarm(getDelayDatabaseUpdateIntent());
							antivirusPreferences.setDelayUpdateStart(false);
							antivirusPreferences.setDatabaseUpdateFailed(true);
						}
					}
				}
				NotificationController.getInstance(context).refreshNotificationStatus();
				break;
		}
		if (isStartedFromUI(databaseUpdateEvent)) {
			Analytics.getInstance().logEvent("BeProtected", "Manual_DB_Update", "");
		} else {
			Analytics.getInstance().logEvent("BeProtected", "Automatic_DB_Update", "");
		}
		// The rescan runs after every result, including failures.
		if (AntivirusPreferencesHelper.getInstance(context).shouldRedoScanAfterDatabaseUpdate()) {
			AntiVirusController antiVirusController = AntiVirusController.getInstance(context);
			antiVirusController.initialize();
			antiVirusController.startScan();
		}
	}

	/**
	 * Called during database update download
	 */
	@Override
	public void onDatabaseUpdateProgress(final DatabaseUpdateEvent databaseUpdateEvent) {
		if (!antivirusPreferences.isSilentUpdate()) {
			bus.post(new MMSDatabaseUpdatingEvent(System.currentTimeMillis(), databaseUpdateEvent,
					IkarusDatabaseUpdater.getCurrentUpdateProgress()));
		}
		// Assumes the updater still reports progress while this callback runs.
		LogController.log((String) TextUtils.concat(LogController.DOWNLOADING_DB_WITH,
				String.valueOf(IkarusDatabaseUpdater.getCurrentUpdateProgress()
						.getBytesDownloadSoFar()), " bytes so far"));
	}

	/**
	 * Called when database update started
	 */
	@Override
	public void onDatabaseUpdateStarted(final DatabaseUpdateEvent databaseUpdateEvent) {
		logPreferences.dbUpdateStarted();

		AntiVirusController antiVirusController = AntiVirusController.getInstance(context);
		antiVirusController.initialize();

		// A running scan is stopped for the duration of the update, and the pause is recorded in
		// preferences.
		if (antiVirusController.isScanning()) {
			AntivirusPreferencesHelper.getInstance(context)
					.setPauseScanForDatabaseUpdate(true);
			antiVirusController.stopScan();
		}

		if (!antivirusPreferences.isSilentUpdate()) {
			bus.post(new MMSDatabaseUpdateStartEvent(System.currentTimeMillis(), databaseUpdateEvent));
		}

		LogController.log(LogController.START_DOWNLOAD_DB);
	}

	/**
	 * Permission not available.
	 */
	@Override
	public void onPermissionNotAvailable(final String permission) {
		Timber.d("Permission not available: %s", permission);
	}

	/**
	 * Register object to bus
	 *
	 * @param object Object to be registered to the Bus
	 */
	public void register(Object object) {
		bus.register(object);
	}

	/**
	 * Defines whether to run an update or not
	 *
	 * @return true if the database should run false otherwise
	 */
	public boolean shouldUpdateDatabase() {
		LogController.log("HAS DATABASE:" + hasDatabase());
		// Side effect: the update is marked silent when the last success is less than 3 days old.
		// All five conditions must hold, so a previous failure and a started daily alarm are both
		// required.
		antivirusPreferences.setSilentUpdate(!isUpdateTimeExceeded());
		return LicenseController.getInstance(context).allowPremiumFeatures()
				&& isUpdateTimeExceeded()
				&& !antivirusPreferences.isDelayAlarmStarted()
				&& antivirusPreferences.isDailyAlarmStarted()
				&& antivirusPreferences.hasDatabaseUpdateFailed();
	}

	/**
	 * Starts the database update.
	 */
	public void startDatabaseUpdate(boolean firstDatabaseUpdate) {
		// Schedules only when neither alarm is active. The first update triggers immediately, and
		// otherwise the first run is 86,399,000 ms from now.
		if (!antivirusPreferences.isDailyAlarmStarted()
				&& !antivirusPreferences.isDelayAlarmStarted()) {
			long triggerTime;
			long currentTime;
			PendingIntent dailyUpdate;

			dailyUpdate = getInstance(context).getDailyDatabaseUpdateIntent();
			currentTime = System.currentTimeMillis();
			triggerTime = firstDatabaseUpdate ? currentTime :
					currentTime + CHECK_FOR_DAILY_UPDATE;

			instance.startScheduleAlarm(dailyUpdate,
					triggerTime, CHECK_FOR_DAILY_UPDATE);

			antivirusPreferences.setDailyUpdateStart(true);
			antivirusPreferences.setDelayUpdateStart(false);

		}
	}

	/**
	 * Starts the schedule alarm to update the database.
	 *
	 * @param interval            Interval to start the schedule
	 * @param pendingIntent       The pending intent that will be called when the alarm
	 *                            is triggered.
	 * @param scheduleCheckUpdate Check for daily update.
	 */
	public void startScheduleAlarm(PendingIntent pendingIntent, long
			scheduleCheckUpdate, long interval) {
		// Cancelling first leaves a single schedule per intent. RTC_WAKEUP wakes the device at the
		// wall-clock trigger time.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, scheduleCheckUpdate, interval, pendingIntent);
	}

	/**
	 * Stops the database update.
	 */
	public void stopDatabaseUpdate() {
		// Cancels both alarms and clears both flags, so startDatabaseUpdate can schedule again.
		PendingIntent dailyUpdate;
		PendingIntent delayUpdate;

		dailyUpdate = getDailyDatabaseUpdateIntent();
		delayUpdate = getDelayDatabaseUpdateIntent();

		stopScheduleAlarm(dailyUpdate);
		stopScheduleAlarm(delayUpdate);

		antivirusPreferences.setDailyUpdateStart(false);
		antivirusPreferences.setDelayUpdateStart(false);
	}

	/**
	 * Stops the schedule alarm that downloads the database.
	 *
	 * @param pendingIntent The pending intent that will be called when the alarm is triggered.
	 */
	public void stopScheduleAlarm(PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Unregister object from bus
	 *
	 * @param object Object to be unregistered to the Bus
	 */
	public void unregister(Object object) {
		bus.unregister(object);
	}

	/**
	 * A UI request always starts. A background request needs premium features and a last update at
	 * least 3 days old. Exactly 3 days passes this check, but isUpdateTimeExceeded is then false,
	 * so the update runs silently.
	 */
	public void updateDatabase(Task task) {
		Context context = this.context;
		// CHECK IF ITS UPDATING
		if (isUpdating()) {
			return;
		}

		long lastUpdateTime = generalPreferences.getLastDatabaseUpdate();
		if (Task.UI == task) {
			IkarusDatabaseUpdater.start(context, context.getString(R.string.product_id), Task.UI);
		} else if (Task.BACKGROUND == task
				&& LicenseController.getInstance(context).allowPremiumFeatures() &&
				lastUpdateTime <= (System.currentTimeMillis() - CHECK_FOR_UPDATE_DELAY)) {
			antivirusPreferences.setSilentUpdate(!isUpdateTimeExceeded());
			IkarusDatabaseUpdater.start(context, context.getString(R.string.product_id),
					Task.BACKGROUND);
		}
	}

	/**
	 * Starts a background update with none of the checks in updateDatabase.
	 */
	public void updateDatabaseInBackground() {
		IkarusDatabaseUpdater.start(context, context.getString(R.string.product_id), Task.BACKGROUND);
	}

	public enum Task {
		BACKGROUND, UI
	}
}
