/*
 * Builds a two-tab screen where the first tab embeds the document list and the second acts as a
 * shortcut to the main menu rather than a page of its own. Picking the menu tab sends the host
 * back to tab 0 and starts MainMenuActivity as a separate activity. Picking any other tab
 * recolours the indicators. applyTabColors paints each indicator white with a gray title and icon,
 * then recolours the current tab gold, so it has to run after every change of the current tab.
 */
package com.tortevio.unified.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.document.DocumentListActivity;
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import app.analytics.AnalyticsApi;

public class DocumentsActivity extends TabActivity {
	/**
	 * Koin resolves the AnalyticsApi only on the first getValue call, which happens in onCreate.
	 */
	private Lazy<AnalyticsApi> analytics = KoinJavaComponent.inject(AnalyticsApi.class);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_layout);

		// Runs on each onCreate, so a recreated activity logs the module use again.
		analytics.getValue().logModuleUsage("Documents");

		TabHost tabHost = getTabHost();

		// Documents Tab
		TabHost.TabSpec dataSpec = tabHost.newTabSpec("Tab_Documents");
		// setting Title and Icon for the Tab
		dataSpec.setIndicator(getResources().getString(R.string.documents),
				getResources().getDrawable(R.drawable.list_tab_selected));
		// The tab content is an embedded activity that the TabHost starts, not a view.
		Intent dataIntent = new Intent(this, DocumentListActivity.class);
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

		// Tab 0 is selected and coloured before the listener is attached, so this initial
		// selection cannot launch the main menu.
		tabHost.setCurrentTab(0);
		applyTabColors(tabHost, getResources());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The tag must match the one given to newTabSpec for the menu tab.
				// setCurrentTab(0) fires this listener again with "Tab_Documents", and that second
				// call recolours the indicators.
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
	 * Expects every indicator to hold a TextView with id android.R.id.title and an ImageView with
	 * id android.R.id.icon. Child positions in the TabWidget match the indexes returned by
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
		// This runs after the loop so gold overrides the gray just set; with two tabs and current
		// tab 0, child 0 ends gold and child 1 stays gray.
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
