/*
 * Lists one vehicle's trips so the user can select them and then attest them, mark them work or
 * private, or view a totals summary. onCreate hands everything to loadTripData. It sets the
 * layout, reads the description, id and date from the intent extras and wires the views. It then
 * takes the shared store from AppState, refreshes it, and fills the list adapter and the row of
 * date shortcuts. Search filters that same store object in place and re-feeds the adapter on each
 * keystroke. Attest and trip-type changes run gateways on AsyncTask workers; onPostExecute updates
 * the matching WorkOrder objects, or closes the activity when the server's count differs from the
 * number of trips sent.
 */
package com.tortevio.unified.activities.vallevel;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;

import app.journal.adapters.EditTripListAdapter;
import app.api.AttestTripsGateway;
import app.api.UpdateTripTypesGateway;
import base.BaseActivity;
import data.TripData;
import app.model2.CountHolder;
import app.model2.Position;
import app.model2.WorkOrder;
import app.task.DataEvent;
import app.task.RequestListener;
import app.ui.MatchCounter;
import app.util.DateFormatter;
import app.util.DateNavigator;

import java.util.ArrayList;
import java.util.Date;

public class VehicleEditTripListActivity extends BaseActivity implements RequestListener { 

    /**
     * Set to the "VehicleId" extra, or -1 when extras exist but lack that key; stays 0 when the
     * intent has no extras.
     */
    protected long vehicleId;
    protected String vehicleDescription;
    protected TripData tripData;
    protected ListView tripListView;
    protected EditTripListAdapter tripAdapter;
    protected Button selectAllButton;
    /**
     * 0 means the next press of the select-all button selects everything, 1 means it clears the
     * selection.
     */
    protected int selectAllState;
    protected LinearLayout loadingLayout;
    /**
     * Parsed from the "Date" extra; when there are no extras or parsing yields null, loadTripData
     * falls back to the current time.
     */
    protected Date date;
    protected DateNavigator dateNavigator;
    protected EditText searchInput;
    RelativeLayout searchLayout;
    LinearLayout dateChooserLayout;
    /**
     * Stays null when the layout lacks the search input or the match-count view, so every use
     * checks for null first.
     */
    private MatchCounter searchHighlighter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	loadTripData();
	}

    /**
     * Runs at the end of initViews, after tripListView is found; the handlers read the list's
     * adapter to get the selected ids.
     */
    protected void bindActionButtons() {
		Button attestButton = (Button) findViewById(R.id.attestButton);
		attestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onAttestClick();
            }
        });

		Button summaryButton = (Button) findViewById(R.id.summaryButton);
		summaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showTripSummary();
            }
        });

		Button workButton = (Button) findViewById(R.id.workButton);
		workButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setTripTypeWork();
            }
        });

		Button privateButton = (Button) findViewById(R.id.privateButton);
		privateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setTripTypePrivate();
            }
        });
    }    
    
    protected void initSearch() {
		searchInput = (EditText) findViewById(R.id.inputSearch);
    	
    	initSearchHighlighter();
    	
        // Every text change, including the one hideSearch causes by clearing the field, re-filters
        // the shared store and rebinds the adapter.
        searchInput.addTextChangedListener(new TextWatcher()
        {
        	public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
        		// filter changes the shared TripData itself, so the adapter is handed the same
        		// object again and then told the data changed.
        		tripData.filter(s.toString());
        		tripAdapter.setEditMode(true);
        		tripAdapter.setData(tripData);
        		tripAdapter.notifyDataSetChanged();
        		if (searchHighlighter != null) {
        			// An empty query, for example after deleting the last character, hides the
        			// match counter instead of showing a count of matches.
        			if (s.length() < 1) {
        				searchHighlighter.hide();
        			} else {
        				searchHighlighter.setMatchCount(tripData.getMatchCount());
        			}
        		}
        	}

        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        	public void afterTextChanged(Editable s) {}
        });

		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		// The search bar starts hidden; toggleSearch shows it and hideSearch hides it again.
		searchLayout.setVisibility(View.GONE);

		ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);    	
    	searchButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	toggleSearch();
            }
        });  

		Button cancelSearchButton = (Button) findViewById(R.id.cancelSearch);
		cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	hideSearch();
            }
        });        
    }

    /**
     * Finds the views and wires their handlers; initSearch and bindActionButtons come last so the
     * list view and loading layout already exist when they run.
     */
    protected void initViews() {
		selectAllButton = (Button) findViewById(R.id.selectAllButton);
		selectAllState = 0;
		selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	toggleSelectAll();
            }
        });
		
		TextView vehicleNameLabel = (TextView) findViewById(R.id.vehicleNameLabel);
		vehicleNameLabel.setText(vehicleDescription);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
		// Kept invisible until a task or request reports that it has started.
		loadingLayout.setVisibility(View.INVISIBLE);

		dateChooserLayout = (LinearLayout) findViewById(R.id.dateChooserLayout);

		tripListView = (ListView) findViewById(R.id.editTripListView);
		 
		tripListView.setDividerHeight(0);
		// no scroll bar
		tripListView.setVerticalScrollBarEnabled(false);
		initSearch();
		bindActionButtons();
	}

    private void initSearchHighlighter() {
    	if (findViewById(R.id.inputSearch) != null && findViewById(R.id.matchesTextView) != null)	{
    		searchHighlighter = new MatchCounter((EditText) findViewById(R.id.inputSearch), 
    											(TextView) findViewById(R.id.matchesTextView), this);
    	}
	}

	protected void onAttestClick() {
		confirmAttest();
	}

	/**
	 * Called once from onCreate. The description defaults to "Unknown", but Bundle.getString
	 * returns null when extras exist without that key, replacing the default. The store must be
	 * refreshed before refreshTripList, which builds nothing when getSections is null.
	 */
	protected void loadTripData() {
    	setContentView(R.layout.edit_trip_list);
    	// Replaces the default uncaught-exception handler for every thread in the process, not
    	// only for this activity.
    	Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
    	vehicleDescription = "Unknown";

    	final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vehicleDescription = extras.getString("VehicleDescription");
			vehicleId = extras.getLong("VehicleId", -1L);
			date = DateFormatter.parseDate(extras.getString("Date")); 
		}

		if (date == null) {
			date = new Date();
		}
		dateNavigator = new DateNavigator(date);

		initViews();
		tripData = AppState.getDataStore();
		tripData.refresh();
		refreshTripList();
    }
    
    /**
     * Any request that ends through this callback is reported as server unavailable; success only
     * hides the spinner, with no message.
     */
    @Override
	public void onRequestEnded(DataEvent evt) {
		Toast.makeText(this, R.string.server_unavailable_message, Toast.LENGTH_SHORT).show();
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRequestSucceeded(DataEvent evt) {
		loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onRequestStarted(DataEvent evt) {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The caller must set selectedTrips before execute; the gateway receives that list and the
	 * result is compared with its size.
	 */
	private class AttestTripsTask extends AsyncTask<Void, Integer, Integer> {
		private ArrayList<Long> selectedTrips;
		private CountHolder attestResult;
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// 1 marks failure and 100 success; any exception from the gateway leaves 1, which
			// leads to the toast in onPostExecute.
			int taskResult = 1;
							  
	        try {
	            AttestTripsGateway gateway = new AttestTripsGateway(getApplicationContext(), selectedTrips);
                attestResult = gateway.execute();
                taskResult = 100;
                
			} catch (Exception e) {
			}
			return taskResult;
		}

		protected void onPostExecute(Integer result) {
        	loadingLayout.setVisibility(View.INVISIBLE);
        	
		      if (result == 100) {
		    	  //Update trips in tripData
		    	  try {
		    		  CountHolder r = attestResult;
		    		  if (r != null) {
		    			  // A count that differs from the number of ids sent closes the activity
		    			  // and flags AppState as having been in the background. For example, 3
		    			  // trips sent but 2 counted leaves local trips unchanged. A null result
		    			  // does nothing and shows no message.
		    			  if (r.getCount() != selectedTrips.size()) {
		    				  AppState.setWasInBackground(true);
		    	              finish();
		    			  } else {
		    				  // Success
		    				  for (Long id : selectedTrips) {
		    					 WorkOrder t = tripData.getTrip(id);
		    					 t.setApproved(true);
		    				  }
				    		  tripData.refresh();
				    		  refreshTripList();
		    			  }
		    		  }
		    	  } catch (Exception ex) {
		    	  }

		      } else {
		        Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
		      }
		}
		
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * tripType comes from the callers: 0 from setTripTypePrivate, 1 from setTripTypeWork. The
	 * gateway's Position result carries the count in its index.
	 */
	private class SetTripTypeTask extends AsyncTask<Void, Integer, Integer> {
		private ArrayList<Long> selectedTrips;
		private Position typeResult;
		private int tripType;
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			int taskResult = 1;
							  
	        try {
	            UpdateTripTypesGateway gateway = new UpdateTripTypesGateway(getApplicationContext(), selectedTrips, tripType);
                typeResult = gateway.updateTripTypes();
                taskResult = 100;
                
			} catch (Exception e) {
			}
			return taskResult;
		}

		protected void onPostExecute(Integer result) {
			loadingLayout.setVisibility(View.INVISIBLE);
        	
		      if (result == 100) {
		    	  //Update trips in tripData
		    	  try {
		    		  Position r = typeResult;
		    		  if (r != null) {
		    			  // Same check as attestation: an index that differs from the number of
		    			  // ids sent closes the activity without touching local trips.
		    			  if (r.getIndex() != selectedTrips.size()) {
		    				  AppState.setWasInBackground(true);
		    	              finish();
		    			  } else {
		    				  // Success
		    				  for (Long id : selectedTrips) {
		    					 WorkOrder t = tripData.getTrip(id);
		    					 // The type is stored through setPriority. Unlike attestation,
		    					 // only the adapter is notified; the store is not refreshed and
		    					 // the date shortcuts are not rebuilt.
		    					 t.setPriority(tripType);
		    				  }
		    				  ((EditTripListAdapter)tripListView.getAdapter()).notifyDataSetChanged();
		    			  }
		    		  }
		    	  } catch (Exception ex) {
		    	  }

		      } else {
		        Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
		      }
		}
		
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dialog shows the current selection count; OK calls attestSelectedTrips, which reads the
	 * selection again rather than using this count.
	 */
	private void confirmAttest() {

		int attestSize = ((EditTripListAdapter)tripListView.getAdapter()).getSelectedIds().size();
		String dialogMessage = getString(R.string.attestWarning, attestSize);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attest_title))
				.setMessage(dialogMessage)
				.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						attestSelectedTrips();
					}
				})

				.setNegativeButton(getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Nothing to do
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

    /**
     * Sums the selected trips: getQuantity as minutes, getDistance as distance and getDoneCount as
     * stops. For example, trips of 30 and 45 minutes give 75, passed to formatDuration.
     */
    private void showTripSummary() {
		if (tripListView != null) {
			ArrayList<Long> selectedTripIds = ((EditTripListAdapter)tripListView.getAdapter()).getSelectedIds();
			if (selectedTripIds.size() > 0) {
				float totalDistance = 0;
				int totalMinutes = 0;
				int totalStops = 0;
				for (int i = 0; i < selectedTripIds.size(); i++) {
					WorkOrder t = tripData.getTrip(selectedTripIds.get(i));
					totalMinutes += t.getQuantity();
					totalDistance += t.getDistance();
					totalStops += t.getDoneCount();
				}
				String timeType = DateFormatter.formatDuration(totalMinutes);
				// The stop total goes through the same formatDuration call as the minutes.
				String stopsValue = DateFormatter.formatDuration(totalStops);

				// %.2f rounds half-up using the default locale, so a total of 3.5 shows as "3.50"
				// followed by "km".
				final String s = getString(R.string.selected_trips) + " " + selectedTripIds.size() + "\n" + 
								 getString(R.string.trip_time_comma_title) + " " + timeType + "\n" + 
								 getString(R.string.trips_time_stop) + " " + stopsValue + "\n" + 
								 getString(R.string.distance_comma_title) + " " + String.format("%.2f",(totalDistance)) + "km";
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(s);
				builder.setTitle(getString(R.string.summary_of_trips));
				builder.setPositiveButton(getString(R.string.alert_dialog_ok), null);
				// Copies the whole summary text, not a selected part, to the clipboard as a
				// plain-text clip.
				builder.setNeutralButton(getString(R.string.select_text_to_copy),
						new DialogInterface.OnClickListener()	{
							public void onClick(DialogInterface dialog, int which) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Address", s);
								clipboard.setPrimaryClip(clip);
								Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
							}});

				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noSelectionMessage, Toast.LENGTH_SHORT).show();
			}
		}  
    }

	private void setTripTypePrivate() {
		if (tripListView != null) {
			ArrayList<Long> selectedTripIds = ((EditTripListAdapter)tripListView.getAdapter()).getSelectedIds();
			if (selectedTripIds.size() > 0) {
				SetTripTypeTask task = new SetTripTypeTask();
				task.selectedTrips = selectedTripIds;
				task.tripType = 0;
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noSelectionMessage, Toast.LENGTH_SHORT).show();
			}
		}        
    }

	private void setTripTypeWork() {
		if (tripListView != null) {
			ArrayList<Long> selectedTripIds = ((EditTripListAdapter)tripListView.getAdapter()).getSelectedIds();
			if (selectedTripIds.size() > 0) {
				SetTripTypeTask task = new SetTripTypeTask();
				task.selectedTrips = selectedTripIds;
				task.tripType = 1;
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noSelectionMessage, Toast.LENGTH_SHORT).show();
			}
		}        
    }
	
	/**
	 * Adds one equally weighted label per section, showing the day of the month. Tapping a label
	 * scrolls to that section's start in the adapter. The adapter must already be set, which
	 * refreshTripList ensures before calling this.
	 */
	private void populateDateChooser() {
		EditTripListAdapter adapter = (EditTripListAdapter)tripListView.getAdapter();
		TextView button = null;
		dateChooserLayout.removeAllViews();
		int i = 0;
		for (Pair section : tripData.getSections()) {
			button = new TextView(this);
			
			button.setText(DateFormatter.formatPattern((Date) section.first, "d"));
			button.setTextColor(Color.BLUE);

			button.setGravity(Gravity.CENTER);
			button.setTextSize(12);
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			// The offset is captured when the label is built, so labels go stale until the next
			// refreshTripList rebuilds them.
			final int offset = adapter.getSectionOffset(i);
			button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	tripListView.setSelection(offset);
	            }
	        });

			dateChooserLayout.addView(button);
			i++;
		} 
		
	} 
    
	/**
	 * Runs only from the confirm dialog's OK button; an empty selection shows a toast instead of
	 * starting a task.
	 */
	private void attestSelectedTrips() {
		if (tripListView != null) {
			ArrayList<Long> selectedTripIds = ((EditTripListAdapter)tripListView.getAdapter()).getSelectedIds();
			if (selectedTripIds.size() > 0) {
				AttestTripsTask task = new AttestTripsTask();
				task.selectedTrips = selectedTripIds;
				task.execute();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noSelectionMessage, Toast.LENGTH_SHORT).show();
			}
		}
	} 

    /**
     * setText("") triggers onTextChanged, which filters with an empty string and turns edit mode
     * on. setEditMode(false) must therefore come after it, or edit mode would stay on.
     */
    private void hideSearch() {
    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

    	searchInput.setText("");
    	
    	tripAdapter.setEditMode(false);
		tripAdapter.setData(tripData);
		tripAdapter.notifyDataSetChanged();

		searchLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the bar, focuses the input and asks for the soft keyboard; when the bar is already
     * visible it does what the cancel button does.
     */
    public void toggleSearch() {
    	if (searchLayout.getVisibility() == View.VISIBLE) {
    		hideSearch();
    	} else {
        	searchLayout.setVisibility(View.VISIBLE);
        	searchInput.requestFocus();
        	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	mgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    	}
    }
    
    /**
     * The button label always names the action its next press will take.
     */
    public void toggleSelectAll() {
		if (tripListView != null) {
			EditTripListAdapter adapter = (EditTripListAdapter)tripListView.getAdapter();
        	if (selectAllState == 0) {
        		adapter.selectAll();
        		selectAllButton.setText(R.string.deselectAll);
        	} else {
        		adapter.clearSelection();
               	selectAllButton.setText(R.string.selectAll);
        	}
        	// Flips between 0 and 1; tapping rows one by one does not change this state.
        	selectAllState = 1 - selectAllState;

    	}
    }

	/**
	 * Does nothing while getSections is null. The adapter is created once and then reused with new
	 * data; the date shortcuts are rebuilt every time.
	 */
	protected void refreshTripList() {
		if (tripData.getSections() != null) {
			tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			    {
			        EditTripListAdapter trips = ((EditTripListAdapter)tripListView.getAdapter()); 
			        
			        // A tap toggles selection by list position, so the adapter maps the position
			        // to a trip.
			        trips.toggleSelection(position);
			    }
			});
			if (tripAdapter != null) {
				tripAdapter.setData(tripData);
				tripAdapter.notifyDataSetChanged();
			} else {
				tripAdapter = new EditTripListAdapter(tripData, this);
				tripListView.setAdapter(tripAdapter);
			}
			populateDateChooser();
		}
	}
}
