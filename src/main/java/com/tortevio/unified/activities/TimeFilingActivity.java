/*
 * Builds a two-tab time filing screen. The first tab embeds TimeFilingDataActivity, and the second
 * is a menu tab that never stays selected. Choosing the menu tab returns the host to tab 0 and
 * launches MainMenuActivity separately; choosing another tab recolours the indicators.
 * applyTabColors resets every indicator to white with gray text and icon, then gives the current
 * tab gold, so it has to follow each change of selection.
 */
package com.tortevio.unified.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.timefiling.TimeFilingDataActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import base.BaseTabActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import app.analytics.AnalyticsApi;

public class TimeFilingActivity extends BaseTabActivity {
	/**
	 * Koin defers creating the AnalyticsApi until getValue is first called.
	 */
	private Lazy<AnalyticsApi> analytics = KoinJavaComponent.inject(AnalyticsApi.class);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_filing_layout);

		// This label is logged on every creation of the activity, including recreation.
		analytics.getValue().logModuleUsage("TimeFilling");

		TabHost tabHost = getTabHost();

		// Time Filing Data Tab
		TabHost.TabSpec dataSpec = tabHost.newTabSpec("Tab_Data");
		dataSpec.setIndicator(getResources().getString(R.string.tf_header_title),
				getResources().getDrawable(R.drawable.list_tab_selected));
		// The data tab hosts a whole activity started by the TabHost.
		Intent dataIntent = new Intent(this, TimeFilingDataActivity.class);
		dataSpec.setContent(dataIntent);
		tabHost.addTab(dataSpec);

		// Main Menu Tab
		TabHost.TabSpec menuspec = tabHost.newTabSpec("Main_menu");
		// setting Title and Icon for the Tab
		menuspec.setIndicator(getResources().getString(R.string.menu),
				getResources().getDrawable(R.drawable.menu));
		Intent menuIntent = new Intent(this, MainMenuActivity.class);
		menuspec.setContent(menuIntent);
		tabHost.addTab(menuspec);

		// Selecting and colouring tab 0 before the listener exists keeps startup from opening the
		// main menu.
		tabHost.setCurrentTab(0);
		applyTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Must match the tag used in newTabSpec for the menu tab. Setting tab 0 calls this
				// listener again with "Tab_Data", and that call recolours the tabs.
				if (tabId.equals("Main_menu")) {
					tabHost.setCurrentTab(0);
					Intent intent = new Intent(getApplicationContext(),
							MainMenuActivity.class);
					startActivity(intent);
				} else
					applyTabColors(tabHost, getResources());
			}
		});

	}

	/**
	 * Each indicator must contain a TextView with id android.R.id.title and an ImageView with id
	 * android.R.id.icon. The same index serves both the TabWidget children and getCurrentTab.
	 */
	public static void applyTabColors(TabHost tabHost, Resources resources) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.WHITE); // unselected

			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			ImageView img = (ImageView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.icon);

			tv.setTextColor(resources.getColor(R.color.Gray));
			img.setColorFilter(resources.getColor(R.color.Gray),
					PorterDuff.Mode.SRC_IN);
		}
		// Runs after the gray pass so only the current tab ends gold; with tab 0 current, index 0
		// is gold and index 1 gray.
		TextView tv = (TextView) tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab())
				.findViewById(android.R.id.title);
		ImageView img = (ImageView) tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab())
				.findViewById(android.R.id.icon);

		tv.setTextColor(resources.getColor(R.color.StandardGoldColor));
		img.setColorFilter(resources.getColor(R.color.StandardGoldColor),
				PorterDuff.Mode.SRC_IN);
	}
}
