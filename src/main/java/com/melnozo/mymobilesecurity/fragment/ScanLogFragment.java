/*
 * The three log pages are created once, together with this fragment, and matched by index to their
 * title strings. onCreateView only captures the pager and the tab indicator. onActivityCreated
 * gives the pager an adapter built on the activity's fragment manager, then binds the indicator to
 * that pager so it can read the page titles. The page change listener does nothing.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnozo.mymobilesecurity.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Shows the protection, threat and operation logs in tabs
 */
public class ScanLogFragment extends BaseFragment {

	/**
	 * These two arrays must stay the same length and order: index i gives page i and its tab
	 * title.
	 */
	private final Fragment[] fragments = { new ProtectionLogFragment(), new ThreatLogFragment(),
			new OperationLogsFragment() };

	private final int[] titleResIds = { R.string.protection_log_frg_title, R.string.threat_log_frg_title,
			R.string.operation_log_frg_title };

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set view pager adapter
		viewPager.setAdapter(new LogPagerAdapter(getActivity().getSupportFragmentManager()));
		// Set view pager to tab indicator
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int status) {

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout attributes on its root element are
		// not turned into layout params.
		View view = inflater.inflate(R.layout.fragment_log, null, false);
		viewPager = (ViewPager) view.findViewById(R.id.pager_view);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator_view);
		return view;
	}

	/**
	 * Serves the same fragment instances on every request, with each page's title looked up by
	 * position.
	 */
	private class LogPagerAdapter extends FragmentPagerAdapter {

		public LogPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the instance stored in the array and not a new fragment.
			return fragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titleResIds[position]);
		}

	}

}
