/*
 * Lets the user start a new work order by choosing a template, then a customer. onCreate binds the
 * views and starts a background download whose listener is this activity: onRequestStarted shows
 * the spinner, onRequestSucceeded stores the result and rebuilds the list, and onRequestEnded
 * hides the spinner again. Choosing a row stores the template (or null for the leading "no
 * template" row) as the active screen and opens a customer picker. The picker's result closes this
 * screen and opens the creation screen with the chosen project, machine and the incoming create
 * status.
 */
package com.tortevio.unified.activities.workorder.wotemplate;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.companies.SelectProjectNavigator;
import app.model2.ViewSettings;
import app.task.DataEvent;
import app.task.RequestListener;
import task.TemplateDownloadTask;
import app.journal.adapters.TemplateListAdapter;
import app.ticket.ProjectSummary;
import app.util.NetworkUtils;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew;

import base.BaseActivity;

import java.util.ArrayList;

import options.OptionSet;
import results.UserTemplatesResult;

public class WOTemplateListActivity extends BaseActivity implements RequestListener {

	/**
	 * Read from the launching intent under "WOCreateStatusKey" (0 if absent) and sent unchanged
	 * under the same key to the creation screen.
	 */
	private int createStatus;

	private ListView templateListView;
	private LinearLayout loadingIndicatorLayout;

	// Variables
	private TemplateDownloadTask templateLoadTask;
	/**
	 * Starts as an empty result so the field is not null before the first download finishes;
	 * onRequestSucceeded replaces it.
	 */
	private UserTemplatesResult templates = new UserTemplatesResult();

	// Views
	private void initViews() {
		templateListView = (ListView) findViewById(R.id.template_list_view);
		templateListView.setDividerHeight(0);

		ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		// CLEAR mode blanks whatever the background draws, so only the tinted icon is visible.
		refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshTemplates();
			}
		});

		loadingIndicatorLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		// Kept hidden until a download reports that it has started.
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
	}

	// Load Templates
	private void loadTemplates() {
		// Load templates from the server if connected
		if (NetworkUtils.isConnected(getApplicationContext())) {
			// Stop ongoing loading
			if (templateLoadTask != null && templateLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
				// A refresh while a download is still running cancels the old task, so only the
				// newest one is kept in the field.
				templateLoadTask.cancel(true);
			}

			// Start loading for templates
			templateLoadTask = new TemplateDownloadTask(this);
			// An AsyncTask can be executed only once, so each load builds a new task.
			templateLoadTask.execute();
		}
		// No connection to the network
		else {
			// When offline, no request is made and the list keeps whatever it already showed.
			showNoConnection();
		}
	}

	private void refreshTemplates() {
		loadTemplates();
	}

	// UI Elements
	private void showNoConnection() {
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
		AppState.showNoConnectionToast(this);
	}

	private void showCustomerPicker() {
		SelectProjectNavigator.Companion.start(
			this,
			getString(R.string.work_order_customers),
			getString(R.string.work_order_select_customer_description),
			false, false, true
		);
	}

	// Navigation
	private void selectTemplate(ViewSettings template) {
		AppState.setActiveScreen(template);
		showCustomerPicker();
	}

	// Table
	private void setupTemplateList() {
		templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the placeholder row added in setupTemplateList, so null is stored
				// instead of that placeholder object.
				if (position == 0) {
					selectTemplate(null);
				} else {
					selectTemplate((ViewSettings) adapterView.getItemAtPosition(position));
				}
			}
		});
		Log.i("___WorkOrder", "");
		ArrayList<ViewSettings> templateSettings = templates.getTemplates();
		ViewSettings noneTemplate = new ViewSettings();
		noneTemplate.setTitle(getResources().getString(R.string.no_template));
		noneTemplate.setOptions(new OptionSet());
		// Putting the placeholder at index 0 moves each downloaded template down one row, which
		// the click handler relies on.
		templateSettings.add(0, noneTemplate);

		TemplateListAdapter adapter = new TemplateListAdapter(templateSettings, this);
		templateListView.setAdapter(adapter);
	}

	// Data Events
	@Override
	public void onRequestEnded(DataEvent event) {
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRequestSucceeded(DataEvent event) {
		TemplateDownloadTask task = (TemplateDownloadTask) event;
		templates = task.getResult();

		setupTemplateList();
		loadingIndicatorLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRequestStarted(DataEvent event) {
		loadingIndicatorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request and result code pair carries a chosen customer; any other result is
		// ignored.
		if (requestCode == 8001 && resultCode == 8002) {
			ProjectSummary summary = SelectProjectNavigator.Companion.getTicketProject(data);
			// Finishing first keeps this screen off the back stack; the activity actually closes
			// only after this callback returns, so the next screen still starts.
			finish();

			openWorkOrderDetail(summary);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list_activity);
		initViews();
		createStatus = getIntent().getIntExtra("WOCreateStatusKey", 0);

		loadTemplates();
	}

	// This method is called after the user finishes selecting a customer
	protected void openWorkOrderDetail(ProjectSummary selectedProject) {
		Intent intent = new Intent(this, WODetailCreateActivityNew.class);
		// App State
		intent.putExtra("WOCreateStatusKey", createStatus);

		// Data
		intent.putExtra("ProjectIdKey", Long.valueOf(selectedProject.getProjectId()));
		intent.putExtra("ProjectNameKey", selectedProject.getProjectName());
		// getMachineId() is unboxed with intValue(), so a null machine id throws
		// NullPointerException; both ids travel as Long extras.
		intent.putExtra("MachineIdKey", Long.valueOf(selectedProject.getMachineId().intValue()));
		startActivity(intent);
    }
}
