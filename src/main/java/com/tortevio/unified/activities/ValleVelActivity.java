/*
 * Builds the vehicle module's tab screen, whose tabs depend on network availability at creation
 * time. When online there is a single tab with the trip list. When offline there are three: a
 * vehicle map, a vehicle list and a menu tab. Choosing the menu tab returns the host to tab 0 and
 * starts MainMenuActivity. Choosing any other tab recolours the indicators through applyTabColors,
 * which grays all of them and then marks the current one gold.
 */
package com.tortevio.unified.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.vallevel.VehicleListActivity;
import com.tortevio.unified.activities.vallevel.VehicleMapActivity;
import com.tortevio.unified.activities.vallevel.VehicleTripListActivity;
import com.tortevio.unified.AppState;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import base.BaseTabActivity;

import kotlin.Lazy;

import java.util.Stack;

import org.koin.java.KoinJavaComponent;

import app.analytics.AnalyticsApi;

public class ValleVelActivity extends BaseTabActivity {
	/**
	 * Koin creates the AnalyticsApi lazily, on the first getValue call.
	 */
	private Lazy<AnalyticsApi> analytics = KoinJavaComponent.inject(AnalyticsApi.class);

	private Stack<Integer> tabHistory = new Stack<Integer>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_layout);

		// Logged once per onCreate, so recreation logs again.
		analytics.getValue().logModuleUsage("ValleVel");

		setupTabs();
	}

	/**
	 * The annotation only tells lint to treat this method as targeting that API level; it does not
	 * guard calls at runtime.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupTabs() {
		final TabHost tabHost = getTabHost();

		// Connectivity is checked once at creation; the tab set is not rebuilt if the network
		// state changes later.
		if (AppState.isNetworkAvailable(getApplicationContext())) {
			// Trip List Tab
			TabHost.TabSpec listspec = tabHost.newTabSpec("Tab_List");
			listspec.setIndicator(getResources().getString(R.string.trips_tab),
					getResources().getDrawable(R.drawable.list_tab_selected));
			// Online, the trip list is the only tab, so there is no menu tab to switch to.
			Intent listIntent = new Intent(this, VehicleTripListActivity.class);
			listspec.setContent(listIntent);
			tabHost.addTab(listspec);
		} else {
			// Vehicle Map Tab
			TabHost.TabSpec mapspec = tabHost.newTabSpec("Tab_Map");
			mapspec.setIndicator(getResources().getString(R.string.map_tab),
					getResources().getDrawable(R.drawable.map_tab_selected));
			Intent mapintent = new Intent(this, VehicleMapActivity.class);
			mapspec.setContent(mapintent);
			tabHost.addTab(mapspec);

			// Vehicle List Tab
			TabHost.TabSpec vehlistspec = tabHost.newTabSpec("Tab_List");
			vehlistspec.setIndicator(getResources().getString(R.string.vehicles_header_title),
					getResources().getDrawable(R.drawable.list_tab_selected));
			Intent vehlistintent = new Intent(this, VehicleListActivity.class);
			vehlistspec.setContent(vehlistintent);
			tabHost.addTab(vehlistspec);

			// Main Menu Tab
			TabHost.TabSpec menuspec = tabHost.newTabSpec("Main_menu");
			menuspec.setIndicator(getResources().getString(R.string.menu),
					getResources().getDrawable(R.drawable.menu));
			Intent menuIntent = new Intent(this, MainMenuActivity.class);
			menuspec.setContent(menuIntent);
			tabHost.addTab(menuspec);
		}

		// Tab 0 is the trip list when online and the map when offline; the listener is attached
		// afterwards, so this does not trigger it.
		tabHost.setCurrentTab(0);
		applyTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Only the offline layout has a "Main_menu" tab. Setting tab 0 fires this listener
				// again with "Tab_Map", and that call recolours the tabs.
				if (tabId.equals("Main_menu")) {
					tabHost.setCurrentTab(0);
					Intent intent = new Intent(getApplicationContext(),
							MainMenuActivity.class);
					startActivity(intent);
				} else {
					applyTabColors(tabHost, getResources());
				}
			}
		});

	}

	/**
	 * Every indicator must contain a TextView with id android.R.id.title and an ImageView with id
	 * android.R.id.icon. Children are indexed in the order the tabs were added, which matches
	 * getCurrentTab.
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
		// Applied after the loop so the gold overrides the gray. Offline with the map current,
		// index 0 ends gold and indexes 1 and 2 gray; online the single tab is gold.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
