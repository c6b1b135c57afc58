/*
 * Builds a three-tab screen that hosts a map and a list of temperature-tracked vehicles as child
 * activities, plus a menu tab that acts like a button. applyTabColors paints every tab gray and
 * then paints the current tab's title and icon gold. It runs once after the tabs are added and
 * again on each tab change. Choosing the menu tab switches back to tab 0 and starts the main menu
 * as its own activity, so the menu tab does not stay selected.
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
import com.tortevio.unified.activities.temperature.TempVehicleListActivity;
import com.tortevio.unified.activities.temperature.TempVehicleMapActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import base.BaseTabActivity;

public class TemperatureActivity extends BaseTabActivity {

	/**
	 * Static and public so it can be called with any TabHost. It expects each tab indicator view
	 * to contain the platform title and icon children; otherwise tv or img is null and the calls
	 * throw.
	 */
	public static void applyTabColors(TabHost tabHost, Resources resources) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE); // unselected
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			ImageView img = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);

			tv.setTextColor(resources.getColor(R.color.Gray));
			img.setColorFilter(resources.getColor(R.color.Gray), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		// Runs after the loop so the current tab overrides the gray it was just given.
		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
		ImageView img = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.icon);

		tv.setTextColor(resources.getColor(R.color.StandardGoldColor));
		img.setColorFilter(resources.getColor(R.color.StandardGoldColor), android.graphics.PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_layout);

		org.koin.java.KoinJavaComponent.<app.analytics.AnalyticsApi>get(app.analytics.AnalyticsApi.class).logScreen("Temperature");

		final TabHost tabHost = getTabHost();
		TabHost.TabSpec mTab = tabHost.newTabSpec("Tab_Map");
		mTab.setIndicator(getResources().getString(R.string.map_tab), getResources().getDrawable(R.drawable.map_tab_selected));
		mTab.setContent(new Intent(this, TempVehicleMapActivity.class));
		tabHost.addTab(mTab);

		TabHost.TabSpec oTab = tabHost.newTabSpec("Tab_List");
		oTab.setIndicator(getResources().getString(R.string.temperature), getResources().getDrawable(R.drawable.list_tab_selected));
		oTab.setContent(new Intent(this, TempVehicleListActivity.class));
		tabHost.addTab(oTab);

		TabHost.TabSpec sTab = tabHost.newTabSpec("Main_menu");
		sTab.setIndicator(getResources().getString(R.string.menu), getResources().getDrawable(R.drawable.menu));
		sTab.setContent(new Intent(this, MainMenuActivity.class));
		tabHost.addTab(sTab);

		// The current tab must be set before applyTabColors so that the right tab (tab 0, the map)
		// is highlighted.
		tabHost.setCurrentTab(0);
		applyTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals("Main_menu")) {

					// setCurrentTab(0) fires onTabChanged again with "Tab_Map", and that call
					// takes the else branch and recolors the tabs.
					tabHost.setCurrentTab(0);
					Intent settings = new Intent(getApplicationContext(), MainMenuActivity.class);
					startActivity(settings);
				} else {
					applyTabColors(tabHost, getResources());
				}
			}
		});
	}

}
