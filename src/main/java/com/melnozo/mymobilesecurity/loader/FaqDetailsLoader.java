/*
 * Fetches the FAQ on a background thread by handing the request and the general preferences to the
 * license controller's network API, which makes the choice between the server and the stored copy.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.FaqRequest;
import com.melnozo.mymobilesecurity.model.FaqResponse;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

/**
 * Loads the FAQ: from the server when its date is newer than the stored copy, else the stored copy.
 */
public class FaqDetailsLoader extends AsyncTaskLoader<FaqResponse> {
    public FaqRequest faqRequest;

    public FaqDetailsLoader(Context context, FaqRequest faqRequest) {
        super(context);
        this.faqRequest = faqRequest;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public FaqResponse loadInBackground() {
        Context context = getContext();
        // The preferences helper travels with the request, so the date comparison and storing
        // happen inside the network API; the loader returns its result unchanged.
        return LicenseController.getInstance(context).mNetworkApi.getFaqs(faqRequest, GeneralPreferencesHelper.getInstance(context));
    }
}
