/*
 * Shows one machine, passed in as a parcelable extra, with its open and completed work orders and
 * its documents in an expandable list. Each resume, and each refresh while nothing is pending,
 * starts three requests: machine info for the last seven days, work orders, and the document list.
 * Their callbacks arrive through RequestListener; each records its result, sets a loaded flag and
 * lowers a pending-request counter that drives the loading indicator. Once info and work orders
 * are in, plus documents when AppState demands them, the adapter is built or refreshed, the first
 * group is expanded and an address lookup starts.
 */
package com.tortevio.unified.activities.machine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import c4.WorkOrderAdapter;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew;
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew;
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import n6.AddressLookupTask;
import app.task.DataEvent;
import n6.MachineInfoTask;
import n6.MachineStatusTask;
import app.task.RequestListener;
import n6.WorkOrdersTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.JournalNote;
import app.model2.MachineInfo;
import app.model2.ChartEntry;
import app.model2.WorkOrder2;

import json.DocumentListParser;
import json.TicketJsonMapper;

import results.DocumentListResult;

import base.BaseActivity;

import documents.DocumentOpener;

import app.util.NetworkUtils;
import app.util.DateFormatter;

public class MachineDetailActivity extends BaseActivity implements RequestListener {

	private ArrayList<WorkOrder2> openWorkOrders;
	private ArrayList<WorkOrder2> completedWorkOrders;

	private MachineStatusTask machineStatusTask;
	private DocumentListResult documentList;
	DocumentOpener documentOpener;

	ExpandableListView workOrderListView;

	private MachineInfo machine;

	private LinearLayout loadingLayout;

	WorkOrderAdapter adapter;

	/**
	 * These three loaded flags gate the adapter update in onRequestSucceeded, and machineRequired
	 * decides whether the document flag counts.
	 */
	boolean infoLoaded = false;
	boolean workOrdersLoaded = false;
	boolean machineLoaded = false;
	boolean machineRequired = false;

	/**
	 * Raised once per onRequestStarted and lowered on each success or end callback; the indicator
	 * hides only when the counter falls back to 0.
	 */
	private int pendingRequests = 0;

	private ArrayList<WorkOrder2> parseWorkOrders(JSONObject jsonObject) {
		ArrayList<WorkOrder2> workOrders = new ArrayList<WorkOrder2>();
		try {
			// A JSON null under d skips parsing and leaves the machine's earlier work orders in
			// place. A missing d throws and lands in the catch, with the same effect.
			if (!jsonObject.get("d").equals(null)) {
				JSONArray array = jsonObject.getJSONArray("d");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject2 = array.getJSONObject(i);
					WorkOrder2 workOrder = TicketJsonMapper.parseTicket(jsonObject2);
					workOrders.add(workOrder);
				}
				// Callers read the list back from the machine rather than from the return value.
				machine.setWorkOrders(workOrders);
			}
		}
		catch (JSONException e) {
			Log.e("___WorkOrder", e.getMessage());
		}

		return workOrders;
	}

	private void splitWorkOrders(ArrayList<WorkOrder2> workOrders) {
		openWorkOrders = new ArrayList<WorkOrder2>();
		completedWorkOrders = new ArrayList<WorkOrder2>();
		for (int i = 0; i < workOrders.size(); i++) {
			WorkOrder2 workOrder = workOrders.get(i);
			// Statuses 10 and 50 go to the open list and 80 to the completed list; any other
			// status appears in neither.
			switch (workOrder.getStatus()) {
			case 10:
			case 50:
				openWorkOrders.add(workOrder);
				break;
			case 80:
				completedWorkOrders.add(workOrder);
				break;
			}
		}
	}

	private void setupRefreshButton() {
		ImageButton refreshTripsButton = (ImageButton) findViewById(R.id.refreshVehicleListButton);
		refreshTripsButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);
		refreshTripsButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshTripsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh is ignored while any request is still pending, so rounds of loads do not
				// overlap.
				if (pendingRequests == 0) {
					reloadData();
				}
			}
		});
		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		loadingLayout.setVisibility(View.GONE);
	}

	private String currentTimestamp() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private String weekAgoTimestamp() {
		Calendar calendar = Calendar.getInstance();
		// This goes seven calendar days back from now, in the same format as currentTimestamp; the
		// two values bound the machine info request.
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		Date date = calendar.getTime();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private void fetchDocuments() {
		// Cleared before the request so that a true value from an earlier round cannot release the
		// adapter update early.
		machineLoaded = false;
		if (NetworkUtils.isConnected(getApplicationContext())) {
			// An unfinished earlier task is cancelled and its share of the counter is given back
			// here, since a new task replaces it.
			if ((machineStatusTask != null) && (machineStatusTask.getStatus() != AsyncTask.Status.FINISHED)) {
				machineStatusTask.cancel(true);
				hideLoading();
			}
			machineStatusTask = new MachineStatusTask(this);

			machineStatusTask.setMachineId(machine.getId());
			machineStatusTask.execute();
		}
		else {
			AppState.showNoConnectionToast(this);
		}
	}

	private void fetchMachineStatus() {
		if (NetworkUtils.isConnected(this)) {
			MachineInfoTask machineInfoTask = new MachineInfoTask(this, this);
			machineInfoTask.setMachineId(machine.getId());
			machineInfoTask.setFromDate(weekAgoTimestamp());
			machineInfoTask.setToDate(currentTimestamp());
			machineInfoTask.execute();
		}
		else {
			AppState.showNoConnectionToast(this);
		}
	}

	private void fetchWorkOrders() {
		workOrdersLoaded = false;
		if (NetworkUtils.isConnected(this)) {
			WorkOrdersTask workOrderTask = new WorkOrdersTask(this, this);
			workOrderTask.setMachineId(machine.getId());
			workOrderTask.execute();
		}
		else {
			AppState.showNoConnectionToast(this);
		}
	}

	private void hideLoading() {
		--pendingRequests;
		if (pendingRequests == 0) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		++pendingRequests;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestStarted(DataEvent task) {
		showLoading();
	}

	/**
	 * Clears the info and work-order flags itself; fetchDocuments clears the document flag. When
	 * offline, each fetch shows its own no-connection toast.
	 */
	public void reloadData() {
		infoLoaded = false;
		workOrdersLoaded = false;
		fetchMachineStatus();
		fetchWorkOrders();
		fetchDocuments();
	}

	public void openMachineMap() {
		ChartEntry vehicle = new ChartEntry();
		vehicle.setId(machine.getId());
		// Latitude goes into the average field and longitude into value, and the entry is stored
		// in AppState before the map opens.
		vehicle.setAverage(machine.getLatitude());
		vehicle.setValue(machine.getLongitude());
		vehicle.setLabel(machine.getName());
		vehicle.setDate(DateFormatter.parseDate(machine.getLastCommunication()));

		AppState.setTripListener(vehicle);

		Intent intent = new Intent(this, MachineMapActivity.class);
		startActivity(intent);
	}

	public void applyFilter(String filter) {
		adapter.setFilter(filter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestSucceeded(DataEvent task) {
		if (task instanceof MachineInfoTask) {
			MachineInfoTask machineInfoTask = (MachineInfoTask) task;
			JSONObject result = machineInfoTask.getResult();
			try {
				machine.updateFromJson(result);
				infoLoaded = true;
			}
			catch (JSONException e) {
				Toast.makeText(this, R.string.server_unavailable_message, Toast.LENGTH_SHORT).show();
			}
		}
		else if (task instanceof WorkOrdersTask) {
			WorkOrdersTask workOrdersTask = (WorkOrdersTask) task;
			JSONObject jsonObject = workOrdersTask.getResult();

			parseWorkOrders(jsonObject);
			splitWorkOrders(machine.getWorkOrders());
			workOrdersLoaded = true;
		}
		else if (task instanceof MachineStatusTask) {
			MachineStatusTask doumentsTask = (MachineStatusTask) task;
			DocumentListResult parsedDocuments = DocumentListParser.parse(doumentsTask.getResult());
			if (parsedDocuments != null) {
				documentList = parsedDocuments;
			}
			machineLoaded = true;
		}

		// With machineRequired false, the list appears as soon as info and work orders have both
		// succeeded, using whatever document list is held, possibly the empty one made in
		// onCreate. With machineRequired true, the documents must have arrived as well. Each later
		// success in the same round passes this check again and refreshes the adapter once more.
		if (infoLoaded && workOrdersLoaded && ((machineLoaded && machineRequired) || !machineRequired)) {
			if (adapter == null) {
				// documentList is never null here: it starts as an empty result and is only
				// replaced by a non-null parse.
				adapter = new WorkOrderAdapter(this, openWorkOrders, completedWorkOrders, documentList.getDocuments(), machine);
				workOrderListView.setAdapter(adapter);
			}
			else {
				adapter.update(openWorkOrders, completedWorkOrders, documentList.getDocuments());
				adapter.notifyDataSetChanged();
			}

			workOrderListView.expandGroup(0);
			lookupAddress(machine.getLatitude(), machine.getLongitude());
		}

		// Runs for every task type, matching the increment made in onRequestStarted.
		hideLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_detail_activity);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		// Read once per creation, so a change to the AppState setting takes effect only in a new
		// instance.
		if (AppState.isMachineRequired()) {
			machineRequired = true;
		}
		else {
			machineRequired = false;
		}

		setupRefreshButton();

		// This must follow setupRefreshButton, because that call assigns loadingLayout.
		documentOpener = new DocumentOpener(this, loadingLayout);
		documentList = new DocumentListResult();

		workOrderListView = (ExpandableListView) findViewById(R.id.workOrderExpandableListView);

		workOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				// Group 0 has no click action. Groups 1, 2 and 3 index into the open work orders,
				// the completed work orders and the documents by child position.
				if (groupPosition == 1) {
					final WorkOrder2 workOrder = openWorkOrders.get(childPosition);
					AppState.setUserSession(workOrder);

					Intent intent = null;
					// Status 50 opens the in-progress screen and every other open status opens the
					// new screen. The chosen order is handed over through AppState rather than the
					// intent.
					if (workOrder.getStatus() == 50) {
						intent = new Intent(getApplicationContext(), WODetailInProgressActivityNew.class);
					}
					else {
						intent = new Intent(getApplicationContext(), WODetailNewActivityNew.class);
					}
					startActivity(intent);
				}
				if (groupPosition == 2) {
					final WorkOrder2 workOrder = completedWorkOrders.get(childPosition);
					AppState.setUserSession(workOrder);
					Intent intent = new Intent(getApplicationContext(), WODetailCompletedActivityNew.class);
					startActivity(intent);
				}
				if (groupPosition == 3) {

					final JournalNote document = documentList.getDocuments().get(childPosition);
					documentOpener.open(document);
				}
				return true;
			}
		});

		Bundle extras = getIntent().getExtras();
		// Set here in onCreate but first used by the fetches in onResume, which the lifecycle runs
		// afterwards.
		machine = (MachineInfo) extras.getParcelable("Machine");

		getApplication();
	}

	@Override
	public void onResume() {
		// Loading happens on every resume, including the first, because onCreate starts no
		// requests.
		reloadData();
		super.onResume();
	}

	public void copyAddress() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getString(R.string.address_title));
		stringBuilder.append(": ");
		// This depends on the adapter, so it works only after the first successful load.
		stringBuilder.append(adapter.getAddress());
		stringBuilder.append("\n");

		stringBuilder.append(getString(R.string.details_latitude_title));
		// Four decimal places in the default locale, so 45.123456 becomes 45.1235.
		stringBuilder.append(String.format("%.04f", machine.getLatitude()));
		stringBuilder.append("\n");
		stringBuilder.append(getString(R.string.details_longitude_title));
		stringBuilder.append(String.format("%.04f", machine.getLongitude()));

		// Older platforms have only the text clipboard; newer ones take a plain-text clip labelled
		// Address.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(stringBuilder);

			Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Address", stringBuilder);
			clipboard.setPrimaryClip(clip);

			Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestEnded(DataEvent task) {
		if (task instanceof MachineInfoTask) {
			Toast.makeText(this, R.string.server_unavailable_message, Toast.LENGTH_SHORT).show();
		}
		else if (task instanceof WorkOrdersTask) {
			Toast.makeText(this, R.string.server_unavailable_message, Toast.LENGTH_SHORT).show();
		}
		else if (task instanceof MachineStatusTask) {
			Toast.makeText(this, R.string.server_unavailable_message, Toast.LENGTH_SHORT).show();
		}
		// Lowers the counter for this task as well, keeping the indicator in step.
		hideLoading();
	}

	void lookupAddress(double latitude, double longitude) {
		Location location = new Location("machine location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		// The lookup runs only when the platform reports that a geocoder is present.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
			new AddressLookupTask(this).execute(location);
		}
	}
}
