package com.melnozo.mymobilesecurity.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnozo.mymobilesecurity.R;

/**
 * Expandable text view to display answer and title. Only the title is displayed initially,
 * and on expanding the answer is displayed.
 */
public class ExpandableView extends RelativeLayout {

    // UI elements
    public TextView titleView;
    public TextView detailView;
    public View detailContainer;

    // Default values
    public boolean collapsed = true;
    public String titleText;
    public String answerText;

    public ExpandableView(Context context) {
        super(context);

        initViews();
    }

    public ExpandableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews();
    }

    public ExpandableView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        initViews();
    }

    /**
     * Initializing the expandable view including the layout and listeners.
     */
    public final void initViews() {
        // Inflate the layout and add it to this view
        View expendableView = LayoutInflater.from(getContext()).inflate(R.layout.expendable_view, null, false);

        addView(expendableView);

        // Returns false so the touch event is not consumed by this listener.
        expendableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                return false;
            }
        });

        // findViewById searches the children of this layout, so the inflated view must already be
        // added above.
        titleView = (TextView) findViewById(R.id.title_view);
        // No setter has run during construction, so titleText is still null and the title starts
        // empty until setTitleText is called.
        titleView.setText(getTitleText());
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,  ContextCompat.getDrawable(getContext(), R.drawable.dropdow_icon), null);
        titleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    // Only the last finger's up event toggles, so one tap expands or collapses
                    // exactly once. Down, move and other fingers' up events are ignored.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // Update the expendable view according to current status
                        if (isCollapse()) {
                            showDetail();
                            // The arrow always shows the action the next tap will perform.
                            getTitleView(ExpandableView.this).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.expandless_arrow_icon), null);
                        } else {
                            hideDetail();
                            getTitleView(ExpandableView.this).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.dropdow_icon), null);
                        }
                    }

                // Returning true for every event, including ACTION_DOWN, claims the gesture so the
                // matching up event is delivered here.
                return true;
            }
        });

        detailView = (TextView) findViewById(R.id.detail_view);
        detailView.setText(getAnswerText());
        detailContainer = findViewById(R.id.detail_container);
        detailView.requestFocus();
    }

    /**
     * @return the answer text.
     */
    public String getAnswerText() {
        return answerText;
    }

    /**
     * @return the title text.
     */
    public String getTitleText() {
        return titleText;
    }

    /**
     * Hiding the expendable view.
     */
    public void hideDetail() {
        // The collapsed flag must stay in step with the container's visibility, because isCollapse
        // reads the flag, not the view.
        detailContainer.setVisibility(View.GONE);
        collapsed = true;
        invalidate();
    }

    /**
     * @return a boolean indicating if the view is collapsed.
     */
    public boolean isCollapse() {
        return collapsed;
    }

    /**
     * Updating the concrete answer.
     * @param answerText - String | New answer text.
     */
    public void setAnswerText(String answerText) {
        this.answerText = answerText;
        // detailView exists only after initViews, which every constructor calls.
        detailView.setText(answerText);
    }

    /**
     * Updating the concrete title.
     * @param titleText - String | New title text.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        // titleText must not be null. Each " - " separator becomes a line break, so "Scan - daily"
        // is shown as "Scan" over "daily".
        String[] titleParts = titleText.split(" - ");
        SpannableString spannableString = new SpannableString(TextUtils.join("\n", titleParts));

        // calculate start and end position for reduced font size
        int start = titleParts[0].length();
        int end = spannableString.length();

        spannableString.setSpan(new RelativeSizeSpan(0.9f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    /**
     * Showing the expandable view.
     */
    public void showDetail() {
        detailContainer.setVisibility(View.VISIBLE);
        collapsed = false;
        invalidate();
    }

    /**
     * @return the title view of the given expandable view.
     */
    public static TextView getTitleView(ExpandableView expandableView) {
        return expandableView.titleView;
    }
}
