/*
 * Shows a four-page tutorial in a ViewPager, with a line indicator bound to it. The Done button is
 * made visible only when the last page, index 3, is selected. When Done is pressed, the
 * "CallingActivity" extra decides the exit. If it names HelpActivity the screen only finishes. Any
 * other value opens RegisterActivity first. initViews must run before the adapter and the
 * indicator are wired, since both use the views it finds.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.TutorialsFragmentFour;
import com.melnozo.mymobilesecurity.fragment.TutorialsFragmentOne;
import com.melnozo.mymobilesecurity.fragment.TutorialsFragmentThree;
import com.melnozo.mymobilesecurity.fragment.TutorialsFragmentTwo;
import com.viewpagerindicator.LinePageIndicator;

public class TutorialActivity extends BaseActivity {

    /**
     * View references filled by initViews after setContentView; null until then.
     */
    public ViewPager viewPager;
    public LinePageIndicator pageIndicator;
    public Button doneButton;
    public String callingActivityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Bundle extras = getIntent().getExtras();

        // The caller's class name, compared case-insensitively with HelpActivity's name when Done
        // is pressed.
        callingActivityName = extras.getString("CallingActivity");

        initViews();

        // The adapter attaches itself to the pager
        new TutorialPagerAdapter(this, viewPager);

        // Bound after the adapter is attached so the indicator reflects the adapter's four pages.
        pageIndicator.setViewPager(viewPager);
        // The listener goes on the indicator, which is bound to the pager and forwards its page
        // events.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of getCount's four pages; INVISIBLE keeps the button's
                // layout space so the page doesn't shift.
                if (position == 3) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callingActivityName.equalsIgnoreCase(HelpActivity.class.getName())) {
                    finish();
                } else {
                    Intent registerIntent = new Intent(TutorialActivity.this, RegisterActivity.class);
                    startActivity(registerIntent);
                    finish();
                }
            }
        });
    }

    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        doneButton = (Button) findViewById(R.id.button_tutorial_done);
    }

    /**
     * A state pager adapter that builds a new fragment for each position; its constructor installs
     * it on the given pager.
     */
    public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(AppCompatActivity activity, ViewPager viewPager) {
            super(activity.getSupportFragmentManager());
            viewPager.setAdapter(this);
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TutorialsFragmentOne();
                case 1:
                    return new TutorialsFragmentTwo();
                case 2:
                    return new TutorialsFragmentThree();
                case 3:
                    return new TutorialsFragmentFour();
            }
            // getCount of 4 limits the pager to positions 0–3, each matched by a case above.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

}
