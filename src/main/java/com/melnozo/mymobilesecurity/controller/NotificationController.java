/*
 * Turns security-state and antivirus events into status-bar notifications through one shared
 * NotificationViewer. The constructor registers this object with the database controller and the
 * antivirus controller so the Otto @Subscribe handlers receive their events, and it then
 * immediately shows the notification for the current state. Each handler either shows one specific
 * notification directly or rebuilds the whole picture through refreshNotificationStatus, which
 * maps the SecurityState to a single notification. Every handler, and refreshNotificationStatus
 * itself, checks shouldShowNotification first; the infection, scan and safe-surf paths also
 * require an existing virus database.
 */
package com.melnozo.mymobilesecurity.controller;

import android.content.Context;
import android.text.TextUtils;

import com.melnozo.mymobilesecurity.events.MMSDatabaseCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateErrorEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateStartEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdatingEvent;
import com.melnozo.mymobilesecurity.events.MMSInfectionFoundEvent;
import com.melnozo.mymobilesecurity.events.MMSInfectionRemovedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanInterruptedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanSafeEvent;
import com.melnozo.mymobilesecurity.events.MMSScanningEvent;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.views.NotificationViewer;
import com.squareup.otto.Subscribe;

public class NotificationController {

	/**
	 * Lazily created by getInstance; being public and non-final, it can also be replaced or
	 * cleared from outside.
	 */
	public static NotificationController instance;
	/**
	 * Holds the application context when the object is created through getInstance.
	 */
	public final Context context;
	public final NotificationViewer notificationViewer;
	public AntiVirusDatabaseController databaseController;
	public GeneralPreferencesHelper preferencesHelper;

	/**
	 * The viewer, the preferences helper and databaseController must all be assigned before the
	 * final refreshNotificationStatus call, because that method reads all three.
	 */
	public NotificationController(Context context) {
		this.context = context;
		notificationViewer = NotificationViewer.getInstance(context);
		preferencesHelper = GeneralPreferencesHelper.getInstance(this.context);

		databaseController = AntiVirusDatabaseController.getInstance(this.context);
		// From this point on, the @Subscribe methods below receive events from both controllers.
		databaseController.register(this);
		AntiVirusController antivirusController = AntiVirusController.getInstance(context);
		antivirusController.register(this);
		refreshNotificationStatus();

	}

	/**
	 * Passes the application context so the long-lived singleton does not keep the caller's
	 * context.
	 */
	public static NotificationController getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationController(context.getApplicationContext());
		}
		return instance;
	}

	public void displayLicenseToExpire() {
		notificationViewer.showLicenceToExpire();

	}

	/**
	 * Unlike the event handlers, this does not check the notification preference.
	 */
	public void displayMarketingNotification(String title, String message, String link) {

		notificationViewer.displayMarketingNotification(title, message, link);

	}

	/**
	 * Enabling re-derives the current-state notification, which still honours the preference;
	 * disabling cancels everything the viewer has shown.
	 */
	public void enableNotification(boolean enabled) {
		if (enabled) {
			refreshNotificationStatus();
		} else {
			notificationViewer.cancelAll();
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Re-derives the state after a removal, but only when a database exists.
	 */
	@Subscribe
	public void onInfectionRemoved(MMSInfectionRemovedEvent event) {
		if (databaseController.hasDatabase() && preferencesHelper.shouldShowNotification()) {
			refreshNotificationStatus();
		}

	}

	/**
	 * Reads the current SecurityState and shows the notification mapped to it; when the preference
	 * is off, nothing is shown or logged. Some cases also need a database: for example,
	 * VIRUS_SCAN_PROGRESS with no database shows nothing but is still logged.
	 */
	public void refreshNotificationStatus() {

		SecurityState state = SecurityStateStrategy.getSecurityState(getContext());

		// local notifications
		if (preferencesHelper.shouldShowNotification()) {
			switch (state) {
			case ANTI_THEFT_OFF:
				notificationViewer.showAntiTheftOffNotification();
				break;
			case VIRUS_REAL_TIME_OFF:
				notificationViewer.showRealTimeOffNotification();
				break;
			case VIRUS_INFECTION_FOUND:
				// no database => no infection
				if (databaseController.hasDatabase()) {
					notificationViewer.showMalwareDetectedNotification();
				}
				break;			
			case VIRUS_SAFE_SURF_OFF:
				// no database => no SAFE SURF
				if (databaseController.hasDatabase()) {
					notificationViewer.showSafeSurfOffNotification();
				}
				break;
			case VIRUS_SCAN_REQUIRED:
				notificationViewer.showRunInitialScanNotification();
				break;
			case VIRUS_DATABASE_DOWNLOAD_REQUIRED:
				// Shows the notice when an update is due or when no database exists at all; a
				// present and current database yields no notification.
				if (databaseController.shouldUpdateDatabase() || !databaseController.hasDatabase()) {
					notificationViewer.showDatabaseDownloadRequiredNotification();
				}
				break;
			case VIRUS_SCAN_PROGRESS:
				// no database => no scan
				if (databaseController.hasDatabase()) {
					notificationViewer.showScanProgressNotification();
				}
				break;
			case VIRUS_SCAN_COMPLETE:
				notificationViewer.showScanCompletedWithoutMalwareNotification();
				break;
			case VIRUS_SCAN_STOP:
				notificationViewer.showScanStoppedNotification();
				break;
			// Any state not listed above reaches this branch, and it shows the safe notice only
			// when isSafe holds.
			default:
				if (AntiVirusDatabaseController.isSafe()) {
					notificationViewer.showDeviceIsSafeNotification();
				}
				break;
			}

			// Logs the state name after the NOTIFICATION_SHOW prefix, even when the chosen case
			// showed nothing.
			LogController.log((String) TextUtils.concat(LogController.NOTIFICATION_SHOW, state.toString()));
		}
	}

	/**
	 * MMSScanSafeEvent has two subscribers in this class, this one and
	 * showScanCompletedWithoutMalwareNotification, and Otto calls both for each posted event.
	 */
	@Subscribe
	public void
			scanSafeCompleted(MMSScanSafeEvent event) {
		if (databaseController.hasDatabase() && preferencesHelper.shouldShowNotification()) {
			refreshNotificationStatus();
		}
	}

	@Subscribe
	public void showDatabaseCompletedDelayCompleted(MMSDatabaseCompletedDelayCompletedEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			refreshNotificationStatus();
		}
	}

	@Subscribe
	public void showDatabaseCompletedNotification(MMSDatabaseUpdateCompletedEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			// Successful results show the completed notice, failure results show
			// download-required, and any other result falls back to a full refresh.
			switch (event.getDatabaseUpdateResult()) {
			case DATABASE_UPDATED:
			case DATABASE_WAS_UP_TO_DATE:
				notificationViewer.showDatabaseCompletedNotification();
				break;
			case CANCELLED:
			case DOWNLOAD_ERROR:
			case INTERNAL_ERROR:
			case LOCAL_FILE_ERROR:
				notificationViewer.showDatabaseDownloadRequiredNotification();
				break;
			default:
				refreshNotificationStatus();
				break;
			}
		}

	}

	@Subscribe
	public void showDatabaseUpdateErrorNotification(MMSDatabaseUpdateErrorEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			refreshNotificationStatus();
		}
	}

	@Subscribe
	public void showDatabaseUpdateProgressNotification(MMSDatabaseUpdatingEvent event) {
		// Progress is shown only for updates started from the UI, and only while isSafe and
		// isUpdating both hold. The byte count comes from the static getter, not from the event's
		// progress object.
		if (preferencesHelper.shouldShowNotification() && AntiVirusDatabaseController.isStartedFromUI(event.getDatabaseUpdateEvent())) {
			if (AntiVirusDatabaseController.isSafe() && databaseController.isUpdating()) {
				notificationViewer.showDatabaseUpdateProgressNotification(AntiVirusDatabaseController.getBytesDowloaded());
			}
		}

	}

	@Subscribe
	public void showDatabaseUpdateStartedNotification(MMSDatabaseUpdateStartEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			if (AntiVirusDatabaseController.isSafe()) {
				notificationViewer.showDatabaseUpdateStartedNotification();
			}
		}
	}

	/**
	 * Shows the malware notice directly, without re-deriving the state.
	 */
	@Subscribe
	public void showInfectionFound(MMSInfectionFoundEvent event) {
		if (databaseController.hasDatabase() && preferencesHelper.shouldShowNotification()) {
			notificationViewer.showMalwareDetectedNotification();
		}
	}

	@Subscribe
	public void showScanCompletedDelayCompleted(MMSScanCompletedDelayCompletedEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			refreshNotificationStatus();
		}
	}

	/**
	 * This second subscriber for MMSScanSafeEvent requires isSafe but does not check hasDatabase.
	 */
	@Subscribe
	public void showScanCompletedWithoutMalwareNotification(MMSScanSafeEvent event) {
		if (preferencesHelper.shouldShowNotification() && AntiVirusDatabaseController.isSafe()) {
			notificationViewer.showScanCompletedWithoutMalwareNotification();
		}
	}

	@Subscribe
	public void showScanInProgress(MMSScanningEvent event) {
		if (databaseController.hasDatabase() && preferencesHelper.shouldShowNotification()) {
			notificationViewer.showScanProgressNotification();
		}
	}

	/**
	 * Shown whether or not a database exists.
	 */
	@Subscribe
	public void showScanStoppedNotification(MMSScanInterruptedEvent event) {
		if (preferencesHelper.shouldShowNotification()) {
			notificationViewer.showScanStoppedNotification();
		}
	}


}
