/*
 * Shows a star rating bar with a rate button and a rate-later button, and reports the user's
 * choice to the host activity. onAttach checks the host and stores it as the callback, and
 * onCreateView looks up the three views. onActivityCreated runs after both and wires the buttons
 * to that callback.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.melnozo.mymobilesecurity.R;

public class RatingFragment extends BaseFragment {
    public Button rateButton;
    public Button rateLaterButton;
    public RatingBar ratingBar;
    public RatingCallback callback;

    public RatingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rating, null, false);
        rateButton = (Button) v.findViewById(R.id.rate_button);
        rateLaterButton = (Button) v.findViewById(R.id.rate_later_button);
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the value the bar holds at click time, for example 4.0 when four stars
                // are set.
                callback.onRateClicked(ratingBar.getRating());
            }
        });
        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelRate();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement RatingCallback fails here with a localized message naming
        // the activity and the interface, so callback is set before any button listener can use
        // it.
        if (activity instanceof RatingCallback) {
            callback = (RatingCallback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
                    activity.getLocalClassName(), RatingCallback.class.getName()));
        }
    }


    /**
     * Contract the host activity implements: one call carries the chosen star count, the other
     * signals that the user put rating off.
     */
    public interface RatingCallback {
        void onRateClicked(float numOfStars);
        void onCancelRate();
    }

}
