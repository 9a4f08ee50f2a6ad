/*
 * Builds privacy-rated app lists. The installed non-system package names come from
 * IkarusInstalledAppsRetriever. For a given list of packages, each name is resolved to an AppInfo,
 * its icon is refreshed against a fallback logo, and the normalized IkarusPrivacyRating is
 * attached.
 */
package com.melnozo.mymobilesecurity.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.telnolin.android.privacycontrol.IkarusInstalledAppsRetriever;
import com.telnolin.android.privacycontrol.IkarusPrivacyRating;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivacyController {

	public static PrivacyController instance;

	public static PrivacyController getInstance() {
		if (instance == null) {
			instance = new PrivacyController();
		}
		return instance;
	}

	/**
	 * Packages for which Helper.getAppInfo returns null are dropped, so the result can be shorter
	 * than the input. If the rating lookup throws NameNotFoundException, the app is still added,
	 * keeping the rating it already had.
	 */
	public List<AppInfo> getAppInfosWithRating(Context context, List<String> nonSystemApps) {

		// Loaded once and passed as the fallback for every entry.
		Drawable app_logo = context.getResources().getDrawable(R.drawable.logo_green);

		List<AppInfo> appList = new ArrayList<AppInfo>();
		for (String packageName : nonSystemApps) {

			AppInfo appInfo = Helper.getAppInfo(context, packageName);

			if (appInfo != null) {
				// Ensure the icon is still used
				Helper.updateAppIconIfNeeded(context, appInfo, app_logo);
				// Update the rating
				try {
					appInfo.rating = new IkarusPrivacyRating(context, packageName).getNormalized();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// adding the appInfo to the list
				appList.add(appInfo);
			}

		}

		return appList;
	}

	/**
	 * Uses the application-wide context from BaseApp rather than one supplied by the caller.
	 */
	public Set<String> retreiveInstalledNonSystemApps() {

		return IkarusInstalledAppsRetriever.retrieveInstalledNonSystemApps(BaseApp.getCtx());

	}
}
