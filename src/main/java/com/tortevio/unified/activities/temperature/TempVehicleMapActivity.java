/*
 * Shows temperature vehicles on a Google map and opens an info balloon for the tapped vehicle,
 * listing its sensor readings. onCreate sets up the views and requests the map asynchronously;
 * loading first starts in onMapReady, after MapController exists, and the refresh button reloads
 * later. VehicleMapTask fetches a VehicleDataSet in the background, then on the UI thread stores
 * it and passes it to MapController.showItems with the current selection. MapController reports
 * taps through onItemClicked and onMapClick, which set or clear selectedVehicle and the balloon.
 * The balloon's buttons open the sensor traces, close it, or ask for the user's location to start
 * directions to the selected vehicle.
 */
package com.tortevio.unified.activities.temperature;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.tortevio.vallevel.R;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;
import base.BaseActivity;
import com.tortevio.unified.activities.PermissionPromptActivity;
import com.tortevio.unified.activities.vallevel.VehicleMapActivity;
import com.tortevio.unified.data.model.SensorReading;
import com.tortevio.unified.data.model.Vehicle;
import com.tortevio.unified.data.model.VehicleDataSet;
import com.tortevio.unified.requests.VehicleListLoader;
import app.util.DateFormatter;
import app.util.NetworkUtils;
import app.flags.LocationFinder;
import app.flags.LocationFinder.LocationCallback;
import map.MapController;
import map.MapListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TempVehicleMapActivity extends BaseActivity implements MapListener, OnMapReadyCallback {

    
    private GoogleMap googleMap;
    
    /**
     * Replaced on each reload, since an AsyncTask instance can run only once.
     */
    VehicleMapTask loadTask;
    
    /**
     * True from onPreExecute until onPostExecute finishes, that is, while a download is in flight.
     */
    boolean loading;
    /**
     * Passed to showItems on the first marker update only, then set to false for every later
     * update.
     */
    private boolean firstRender = true;
    
    RelativeLayout balloonShape;
    private RelativeLayout balloonLayout;
    LinearLayout sensorsLayout;
    private TextView balloonVehicleNameText;
    private TextView balloonSpeedText;
    private TextView balloonLastCommText;

    private TextView statusText;
    private LinearLayout loadingIndicator;

    private VehicleDataSet vehicleData;
    /**
     * Target of the balloon, the sensor trace button and directions; cleared when the balloon is
     * closed or the map is tapped.
     */
    Vehicle selectedVehicle;

    private MapController mapHelper;
    
    
    /**
     * Adds one text row for a reading to the balloon and returns the height it will need, so
     * showBalloon can size the balloon before layout. A reading of type 2 shows only its value;
     * other types put prefix, unit and a space first, so prefix P, unit U and value V read "Label:
     * PU V".
     */
    private int addSensorRow(SensorReading reading) {
    	
    	String val = "";
    	if (reading.getType()!=2)
        	val = reading.getPrefix() + reading.getUnit() + " ";
        val = val + reading.getValue();
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(this);
        textView.setText(reading.getLabel() + ":  " + val);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.Black));
        // The row's view id comes from the reading id narrowed to int.
        textView.setId((int) reading.getId());
        textView.setLayoutParams(params);
        sensorsLayout.addView(textView);

        
        int alarmType = reading.getType();
        // Types 3 and 4 get an endless one-second animator whose alpha stays at 1, so it only
        // serves as a timer. Each repeat flips the text between black and red.
        if (alarmType==3 || alarmType==4) {
        	textView.clearAnimation();

        	ValueAnimator alphaAnimator = ObjectAnimator.ofInt(textView, "alpha",1, 1);
    	    alphaAnimator.setDuration(1000);
    	    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
    	    alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
    	    alphaAnimator.addListener(new Animator.AnimatorListener() {
    	    	boolean redActive = false;
    						
    	    	@Override
				public void onAnimationEnd(Animator animation) {
				}
    					
    	    	@Override
				public void onAnimationCancel(Animator animation) {
				}
    					
    	    	@Override
				public void onAnimationRepeat(Animator animation) {
    	    		alphaAnimator.setStartDelay(1000);
    	    					
    	    		if (redActive)
    	    			textView.setTextColor(getResources().getColor(R.color.Black));
    	    		else
    	    			textView.setTextColor(getResources().getColor(R.color.Red));
    	    					
    	    		redActive = !redActive;
				}
    						
    	    	@Override
				public void onAnimationStart(Animator animation) {
				}
    					
    	    });
    	    alphaAnimator.start();
    	    // Kept in the view's tag so cancelSensorAnimators can find and stop it before the row
    	    // is removed or the activity is destroyed.
    	    textView.setTag(alphaAnimator);
        }
    	        	        
        // Calculate the height the text view will need
        int widthMeasureSpec, heightMeasureSpec;
        Display display = ((WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        // Older platforms without Display.getSize fall back to getWidth for the screen width.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
               Point size = new Point();
               display.getSize(size);
               width = size.x;
        } else {
               width = display.getWidth();  // Deprecated
        }
    	// The row is measured against the full display width at most, with free height, so wrapped
    	// labels report their real multi-line height.
    	widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
    	heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	textView.measure(widthMeasureSpec, heightMeasureSpec);
        
        return textView.getMeasuredHeight();
    }
    
    
    
    /**
     * Binds the toolbar and balloon views; the balloon starts hidden and is shown only by
     * showBalloon.
     */
    private void initViews() {

        ImageButton settingsButton = findViewById(R.id.btnSettings);
		settingsButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		settingsButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reads the current map type, so it is offered only after onMapReady
				// has stored the map.
				if (googleMap!=null)
					showDialog(1001);
			}
		});

		ImageButton refreshButton = findViewById(R.id.btnRefresh);
		refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadVehicles();
			}
		});

		loadingIndicator = findViewById(R.id.loading_indicator_layout);
		loadingIndicator.setVisibility(View.INVISIBLE);

		balloonLayout = findViewById(R.id.baloonLayout);
		balloonLayout.setVisibility(View.INVISIBLE);
		balloonShape = balloonLayout.findViewById(R.id.baloon_shape);
		sensorsLayout = balloonLayout.findViewById(R.id.sensors_layout);
		balloonVehicleNameText = findViewById(R.id.baloonVehicleNameTextView);
		balloonSpeedText = findViewById(R.id.baloonSpeedTextView);
		balloonLastCommText = findViewById(R.id.baloonLastCommunicationTextView);

		ImageButton closeButton = findViewById(R.id.baloonCloseButton);
		closeButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBalloon();
				selectedVehicle = null;
			}
		});

        ImageButton showTripsButton = findViewById(R.id.baloonShowTripsButton);
        showTripsButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		showTripsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The push state is set before the balloon is hidden and the selection cleared, so
                // the trace screen still gets the vehicle.
                openSensorTrace();
				hideBalloon();
				selectedVehicle = null;
			}
		});

        ImageButton carButton = findViewById(R.id.baloonCarButton);
        carButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
		carButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locateVehicle();
			}
		});

		statusText = findViewById(R.id.downloadingStatusTextView);
    }
    
    
    /**
     * Without a network the status line turns red and no task starts. An unfinished task is
     * cancelled before a new one is created and started.
     */
    private void reloadVehicles() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			
	    	if (loadTask.getStatus()!=Status.FINISHED)
	    		loadTask.cancel(true);
			loadTask = new VehicleMapTask();
			loadTask.execute();
			
		} else {
			// There's no connection
			showConnectionError();
		}
	}


	private void hideBalloon() {
		balloonLayout.setVisibility(View.INVISIBLE);
	}
	
	
	private void showLastUpdated(Date lastUpdate) {
    	
    	loadingIndicator.setVisibility(View.INVISIBLE);
    	statusText.setTextColor(Color.WHITE);
    	
    	if (lastUpdate==null) {
    		statusText.setText(R.string.noDataStatus);
    	} else {
    		
    		SimpleDateFormat dateFormat;
    		if (DateFormatter.isToday(lastUpdate))
    			dateFormat = new SimpleDateFormat("HH':'mm", Locale.getDefault());
    		else
    			dateFormat = new SimpleDateFormat("d'/'MM'/'yy", Locale.getDefault());
    		
            statusText.setText(getString(R.string.downloadedStatus) + ":  " + dateFormat.format(lastUpdate));
    	}
    	
    }
    
    
    private void showLoadingStatus() {
    	
    	if (vehicleData==null || vehicleData.getVehicles().size()<=0)
    		loadingIndicator.setVisibility(View.VISIBLE);
    	
    	statusText.setText(R.string.downloadingStatus);
    	statusText.setTextColor(Color.WHITE);
    }
    
    
    private void showConnectionError() {
    	
    	loadingIndicator.setVisibility(View.INVISIBLE);
    	statusText.setText(R.string.noConnectionStatus);
    	statusText.setTextColor(Color.RED);
    	
    }
    

    /**
     * loadedData is held in the task and copied to vehicleData only on the UI thread in
     * onPostExecute, so markers and balloon lookups never see data from a half-finished load.
     */
    private class VehicleMapTask extends AsyncTask<Void, Integer, Integer> {
		private VehicleDataSet loadedData;

		@Override
		protected void onPreExecute() {
			loading = true;
			showLoadingStatus();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				
				VehicleListLoader loader = new VehicleListLoader(getApplicationContext());
				loadedData = loader.loadVehicleData();
				
				return 100;
				
			} catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result==100) {
				try {
					
					// Markers are updated before the time is shown; any exception here replaces
					// the time with the no-data status.
					vehicleData = loadedData;

					// The update time is shown only after the markers were updated.
					if (vehicleData.getVehicles()!=null)
						updateMapMarkers();
					// Shows the current time; unlike the list screen it does not store it in
					// preferences.
					showLastUpdated(new Date());

				} catch (Exception e) {
					showLastUpdated(null);
				}				
			}
			else {
				// The refresh failed
				showLastUpdated(null);
				Toast.makeText(getApplicationContext(), R.string.isServerUnavailable, Toast.LENGTH_SHORT).show();
			}
		
			loading = false;
    	}

	};
	

	/**
	 * Fills the balloon and sets its height. Example: at density 2.0 the base is 160 px, and two
	 * rows measured at 40 px each make 240 px.
	 */
	private void showBalloon(Vehicle vehicle) {
		
		balloonVehicleNameText.setText(vehicle.getName());
		balloonSpeedText.setText(getResources().getString(R.string.speed) + ": " + vehicle.getSpeed() + " km/h"); 
		balloonLastCommText.setText(getResources().getString(R.string.updated) + ": " + DateFormatter.formatDate(vehicle.getLastCommunication(), "d' 'MMMM' 'yyyy' 'HH':'mm"));
		balloonLayout.setVisibility(View.VISIBLE);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The base is 80 dp in pixels. At 1.5 it is 120 px, and at 2.0
		// it is 160 px.
		int heightToSet = (int)(metrics.density * 80);
		
		
		ArrayList<SensorReading> readings = vehicle.getSensorReadings();
		
		// Make sure any existing readings are cleared before adding new ones
		cancelSensorAnimators();
		sensorsLayout.removeAllViews();
		
		for (int i=0; i<readings.size(); i++) {
			int rowHeight = addSensorRow(readings.get(i));
			heightToSet = heightToSet + rowHeight;
		}
		
		ViewGroup.LayoutParams shapeParams = balloonShape.getLayoutParams();
		shapeParams.height = heightToSet;
		balloonShape.setLayoutParams(shapeParams);
		

	}


	private void cancelSensorAnimators() {
		for (int i=0; i<sensorsLayout.getChildCount(); i++) {
			Object tag = sensorsLayout.getChildAt(i).getTag();
			if (tag instanceof Animator)
				((Animator) tag).cancel();
		}
	}


	private void updateMapMarkers() {
		
		// Does nothing with no data, so the markers on the map stay as they were.
		if (vehicleData==null || vehicleData.getVehicles().size()<=0)
			return;
		
		// The selection is passed along so MapController can take it into account when redrawing.
		mapHelper.showItems(vehicleData.getVehicles(), selectedVehicle, firstRender);
		firstRender = false;
	}

    
    
	@Override
	public void onMapClick() {
		
		hideBalloon();
		selectedVehicle = null;
		
	}


	@Override
	public void onItemClicked(long vehicleId) {
		
		selectVehicleById(vehicleId);

	}
	
	
    public void selectVehicleById(long vehicleId) {
		// Returns null while data is loading, because loadVehicles clears vehicleData, so taps
		// during a reload open no balloon.
		selectedVehicle = vehicleData!=null ? vehicleData.getVehicleById(vehicleId) : null;
		if (selectedVehicle!=null)
			showBalloon(selectedVehicle);
	}
    
    
    
    
    /**
     * Matches the startActivityForResult call to its onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 123;
    
    
    /**
     * Without fine location permission, asks for it in PermissionPromptActivity; onActivityResult
     * calls back here once it is granted. With permission, hides the balloon and requests a
     * position, and every callback hides the indicator again. selectedVehicle is not cleared, so
     * it is still the destination when the position arrives.
     */
    public void locateVehicle() {

        if (!AppState.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
			Intent permissionIntent = new Intent(this, PermissionPromptActivity.class);
			permissionIntent.putExtra("kPermissionIdKey", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
			startActivityForResult(permissionIntent, REQUEST_CODE_LOCATION_PERMISSION);
        } else {
        	
    		hideBalloon();
    		loadingIndicator.setVisibility(View.VISIBLE);

            LocationFinder locationFinder = new LocationFinder(this);
            locationFinder.requestLocation(new LocationCallback() {
				
				@Override
				public void onProviderDisabled2() {
					loadingIndicator.setVisibility(View.INVISIBLE);
					AppState.showLocationServicesDisabledMessage(TempVehicleMapActivity.this);
				}
				
				@Override
				public void onPermissionDenied() {
					loadingIndicator.setVisibility(View.INVISIBLE);
					AppState.showLocationServicesDisabledToast(TempVehicleMapActivity.this);
				}
				
				@Override
				public void onLocation(Location location) {
					loadingIndicator.setVisibility(View.INVISIBLE);
		    		
		    		if (selectedVehicle!=null) {
			    		double destlat = selectedVehicle.getLatitude();
			    		double destlon = selectedVehicle.getLongitude();
		    		
			    		// Directions run from the device's position to the vehicle's stored
			    		// coordinates.
			    		VehicleMapActivity.openDirections(TempVehicleMapActivity.this, location.getLatitude(), location.getLongitude(), destlat, destlon);
		    		}
				}
			});
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Retries only when the prompt returned RESULT_OK and the permission check now passes.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (resultCode == Activity.RESULT_OK)
                if (AppState.hasPermission("android.permission.ACCESS_FINE_LOCATION"))
                    locateVehicle();
        }

    }
    
    
    
    void loadVehicles() {
    	// Clearing the data first makes showLoadingStatus show the full indicator.
    	vehicleData = null;
    	reloadVehicles();
    }
    
    
    public void initMap() {
		// Try to obtain the map from the SupportMapFragment
		if (googleMap==null) {
			FragmentManager fm = getSupportFragmentManager();
			SupportMapFragment supportMapFragment = (SupportMapFragment)fm.findFragmentById(R.id.vehiclesMapView);
			// The map arrives later through onMapReady, not in this call.
			supportMapFragment.getMapAsync(this);
		}
	}
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.temp_vehicle_map);
        
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

    	loadTask = new VehicleMapTask();

		initViews();

		initMap();
    }
    
    
	@Override
    protected Dialog onCreateDialog(int id) {
		
		if (id==1001) {
			
			// Choice 0 is satellite and 1 is normal; any type other than satellite preselects 1.
			int initialSelection = googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1;

		    return new AlertDialog.Builder(this)
	            .setTitle(R.string.map_settings_title)
	            .setSingleChoiceItems(R.array.select_map_view_items, initialSelection, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                	if (which==0)
	                		googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	                	else if (which==1)
	                		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	                	
	                	// Each choice applies the map type at once and closes the dialog, with no
	                	// confirm step.
	                	dismissDialog(1001);
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            })
	            .create();
	        
	    }
		else
			return null;
    }
    
    
    
    private void openSensorTrace() {

    	// Set the push state so the sensor traces activity can open the correct vehicle
    	AppState.setPushState(selectedVehicle);
    	
    	// Open the sensor traces activity
    	Intent intent = new Intent(this, TempSensorsTraceActivity.class);
		startActivity(intent);
    }

    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
    
    @Override
    public void onResume() {
    	super.onResume();
	}


	@Override
	protected void onDestroy() {
		// Stops any endless blinking animators still attached to balloon rows.
		cancelSensorAnimators();
		super.onDestroy();
	}


	/**
	 * Builds MapController here because it needs the map. A vehicle passed in through push state
	 * is centred and shown in the balloon at once, before the first download finishes.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		this.googleMap = googleMap;
		
		mapHelper = new MapController(this, googleMap, this);
		
		Vehicle pushedVehicle = AppState.getPushState();
		if (pushedVehicle!=null) {
			selectedVehicle = pushedVehicle;
			googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pushedVehicle.getLocation()));
			showBalloon(selectedVehicle);
		}

		loadVehicles();
		
	}
	
}
