/*
 * Hosts the machines module as a three-tab screen: a map tab and a list tab, each backed by its
 * own activity, and a menu tab that never stays selected. onCreate logs the module use through the
 * injected analytics service, adds the tabs in that order and selects the map. Tab changes
 * recolour the tab strip through updateTabColors, while picking the menu tab jumps back to the map
 * and launches the main menu on top instead.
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

import kotlin.Lazy;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.machine.MachineListActivity;
import com.tortevio.unified.activities.machine.MachineMapActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import org.koin.java.KoinJavaComponent;

import base.BaseTabActivity;

import app.analytics.AnalyticsApi;

public class MachineStatusActivity extends BaseTabActivity {
	/**
	 * Koin resolves this only on the first getValue call, which happens in onCreate.
	 */
	private Lazy<AnalyticsApi> session = KoinJavaComponent.inject(AnalyticsApi.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machines_layout);

		session.getValue().logModuleUsage("Machines");

		// Tab indexes follow the order of the addTab calls below: 0 is the map, 1 the list and 2
		// the menu, and both setCurrentTab(0) calls rely on that.
		final TabHost tabHost = getTabHost();
		TabHost.TabSpec mapSpec = tabHost.newTabSpec("Tab_Map");
		mapSpec.setIndicator(getResources().getString(R.string.map_tab), getResources().getDrawable(R.drawable.map_tab_selected));
		Intent intent = new Intent(this, MachineMapActivity.class);
		mapSpec.setContent(intent);
		tabHost.addTab(mapSpec);
		TabHost.TabSpec listSpec = tabHost.newTabSpec("Tab_List");
		listSpec.setIndicator(getResources().getString(R.string.machines_header_title), getResources().getDrawable(R.drawable.list_tab_selected));
		intent = new Intent(this, MachineListActivity.class);
		listSpec.setContent(intent);
		tabHost.addTab(listSpec);
		TabHost.TabSpec menuSpec = tabHost.newTabSpec("Main_menu");
		menuSpec.setIndicator(getResources().getString(R.string.menu), getResources().getDrawable(R.drawable.menu));
		intent = new Intent(this, MainMenuActivity.class);
		menuSpec.setContent(intent);
		tabHost.addTab(menuSpec);
		tabHost.setCurrentTab(0);
		// This runs once by hand because the listener is attached afterwards and so misses the
		// initial selection.
		updateTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String heyaTab) {
				// Switching back to tab 0 fires this listener again with the map tag, which takes
				// the else branch and recolours the strip, so the menu tab is never left
				// highlighted.
				if (heyaTab.equals("Main_menu")) {
					tabHost.setCurrentTab(0);
					Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
					startActivity(intent);
				} else
					updateTabColors(tabHost, getResources());
			}
		});
	}

	/**
	 * Paints every tab white with a gray title and icon, then repaints only the current tab's
	 * title and icon gold. The reset has to come first, or the previously selected tab would stay
	 * gold. It expects each indicator to contain views with the platform title and icon ids.
	 */
	public static void updateTabColors(TabHost tabHost, Resources resource) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			tv.setTextColor(resource.getColor(R.color.Gray));
			icon.setColorFilter(resource.getColor(R.color.Gray), PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
		ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.icon);
		tv.setTextColor(resource.getColor(R.color.StandardGoldColor));
		icon.setColorFilter(resource.getColor(R.color.StandardGoldColor), PorterDuff.Mode.SRC_IN);
	}
}
