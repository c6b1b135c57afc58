/*
 * Builds the work order screen with four tabs: new orders, orders in progress, completed orders
 * and a menu tab that never stays selected. Each list tab embeds its own activity, started by the
 * TabHost. Choosing the menu tab switches back to the inbox tab and starts MainMenuActivity
 * separately; choosing any other tab recolours the indicators. applyTabColors sets every indicator
 * to white with a gray title and icon, then marks the current one gold, so it must run after each
 * selection change.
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
import com.tortevio.unified.activities.workorder.wolist.WOListCompletedActivity;
import com.tortevio.unified.activities.workorder.wolist.WOListInProgressActivity;
import com.tortevio.unified.activities.workorder.wolist.WOListNewActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import base.BaseTabActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import app.analytics.AnalyticsApi;

public class WorkOrderActivity extends BaseTabActivity {
	/**
	 * Koin resolves the AnalyticsApi only when getValue is first called, in onCreate.
	 */
	private Lazy<AnalyticsApi> analytics = KoinJavaComponent.inject(AnalyticsApi.class);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_order_layout);

		// Runs on every creation, including recreation, so the module use can be logged more than
		// once.
		analytics.getValue().logModuleUsage("WorkOrder");

		TabHost tabHost = getTabHost();

		// Work Order List Tab
		TabHost.TabSpec createdTab = tabHost.newTabSpec("Tab_Inbox");
		// Setting Title and Icon for the Tab
		createdTab.setIndicator(getResources().getString(R.string.inbox_tab),
				getResources().getDrawable(R.drawable.inbox_tab));
		// The inbox tab is added first, so it is index 0, the tab the menu listener returns to.
		Intent createdIntent = new Intent(this, WOListNewActivity.class);
		createdTab.setContent(createdIntent);
		tabHost.addTab(createdTab);

		// The tabs are added in the order inbox, my work, completed, menu, and that order fixes
		// their indexes 0 to 3 for getCurrentTab and applyTabColors.
		TabHost.TabSpec todoTab = tabHost.newTabSpec("Tab_MyWork");
		// Setting Title and Icon for the Tab
		todoTab.setIndicator(getResources().getString(R.string.my_work_tab),
				getResources().getDrawable(R.drawable.todo_tab));
		Intent todoIntent = new Intent(this, WOListInProgressActivity.class);
		todoTab.setContent(todoIntent);
		tabHost.addTab(todoTab);

		// Completed orders get their own tab, backed by WOListCompletedActivity.
		TabHost.TabSpec completeTab = tabHost.newTabSpec("Tab_Completed");
		// Setting Title and Icon for the Tab
		completeTab.setIndicator(
				getResources().getString(R.string.completed_tab),
				getResources().getDrawable(R.drawable.tick_tab));
		Intent completedIntent = new Intent(this, WOListCompletedActivity.class);
		completeTab.setContent(completedIntent);
		tabHost.addTab(completeTab);

		// Main Menu Tab
		TabHost.TabSpec menuspec = tabHost.newTabSpec("Main_menu");
		// setting Title and Icon for the Tab
		menuspec.setIndicator(getResources().getString(R.string.menu),
				getResources().getDrawable(R.drawable.menu));
		Intent menuIntent = new Intent(this, MainMenuActivity.class);
		menuspec.setContent(menuIntent);
		tabHost.addTab(menuspec);

		// The inbox is selected and coloured before the listener is attached, so startup cannot
		// open the main menu.
		tabHost.setCurrentTab(0);
		applyTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Must equal the tag passed to newTabSpec for the menu tab. After setCurrentTab(0)
				// the listener fires again with "Tab_Inbox", which recolours the indicators. From
				// the inbox itself the index does not change, so this second call is skipped.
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
	 * Each indicator must hold a TextView with id android.R.id.title and an ImageView with id
	 * android.R.id.icon. TabWidget child positions follow the order in which the tabs were added.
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
		// Runs after the gray pass; with "Tab_MyWork" current, index 1 ends gold while indexes 0,
		// 2 and 3 stay gray.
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
