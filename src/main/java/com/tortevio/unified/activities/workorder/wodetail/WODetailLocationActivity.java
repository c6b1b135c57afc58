/*
 * Lets the user place, move or remove a single map pin for the session work order and hands the
 * chosen address back through AppState. A pin comes from the device position, from geocoding the
 * typed address or from dragging the marker, and each path ends in setLocation. setLocation stores
 * the coordinates, redraws the marker when asked and reverse-geocodes them into resolvedAddress.
 * The shared location field treats latitude 0 and longitude 0 as meaning no pin, and pinStatus,
 * the button visibility and restoreLocation's start-up choice all derive from that.
 * restoreLocation needs the map, so it runs from onMapReady on first start and from onStart
 * afterwards.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.flags.LocationFinder;
import app.model2.WorkOrder2;
import app.task.DataEvent;
import app.task.GeocodeAddressTask;
import app.task.RequestListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import base.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WODetailLocationActivity extends BaseActivity implements RequestListener,
        GoogleMap.OnMarkerDragListener, OnMapReadyCallback
{
    private TextView titleTextView;
    private TextView infoTextView;
    private ImageView dragImageView;
    private Drawable pinDrawable;
    private Button doneButton;
    private Button dropPinButton;
    private Button removePinButton;
    private Button updatePositionButton;
    private WorkOrder2 workOrder;

    /**
     * 1 while a pin is set and 0 otherwise; setLocation derives it from the coordinates and
     * updatePinUi reads it to choose which pin button is shown.
     */
    private int pinStatus = 0;
    private GoogleMap map;
    private LinearLayout loadingLayout;
    private EditText addressEditText;
    /**
     * Mirrors the address field's text through the TextWatcher, so every setText on
     * addressEditText also overwrites it.
     */
    private String addressText = "";
    /**
     * Address found by reverseGeocode for the current pin; it is empty when there is no pin or the
     * geocoder matched nothing, and saveAndFinish compares it with addressText.
     */
    private String resolvedAddress = "";

    /**
     * Pin position shared by every method here; latitude and longitude both 0 means no pin, which
     * is the state a new Location starts in and the one removePin restores.
     */
    private android.location.Location location = new android.location.Location("LocationProvider");

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.setOnMarkerDragListener(this);
        
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);

        // The map now exists, so the pin restore can run; on first start onStart skipped it
        // because map was still null.
        restoreLocation();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // unused
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // unused
    }
    
    @Override
    public void onRequestStarted(DataEvent event) {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestSucceeded(DataEvent event) {
        loadingLayout.setVisibility(View.INVISIBLE);
        // Only geocoding results move the pin here, and the found point is centred on the map just
        // like a device fix.
        if (event instanceof GeocodeAddressTask) {
            GeocodeAddressTask geocodeAddressTask = (GeocodeAddressTask) event;

            setLocation(geocodeAddressTask.getLatitude(), geocodeAddressTask.getLongitude(), true);
        }
    }

    /**
     * Hides the spinner and shows the coordinate-lookup failure toast; the pin and address are
     * left as they were.
     */
    @Override
    public void onRequestEnded(DataEvent event) {
        loadingLayout.setVisibility(View.INVISIBLE);
        Toast.makeText(getApplicationContext(), R.string.cant_lookup_coordinates_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for drag updates with centerMap false, so the marker is not redrawn and the camera does
     * not jump, while the address is still re-resolved on every call.
     */
    public void setPinLocation(double lat, double lng) {
        setLocation(lat, lng, false);
    }
    
    /**
     * Asks for the map only once; onMapReady later fills map and performs the first restore.
     */
    public void initMap() {
        if (map == null) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
            mapFrag.getMapAsync(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_detail_location_activity);
        // Replaces the process-wide default handler for uncaught exceptions with a
        // CrashReportHandler bound to this activity, covering threads that set no handler of their
        // own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        initViews();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 5001 asks before a new geocode replaces an existing pin; only Yes starts the
        // lookup.
        if (id == 5001)  {
            return new AlertDialog.Builder(this)
                .setTitle(R.string.alert_warning_title)
                .setMessage(R.string.replace_coordinates_message)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        geocodeAddress();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(5001);
                    }
                }).create();
        } 
        else if (id == 5002)  {
            // Dialog 5002 lets the user choose between the typed address and the reverse-geocoded
            // one; either answer finishes the activity through returnResult.
            return new AlertDialog.Builder(this)
                .setTitle(R.string.alert_warning_title)
                .setMessage(String.format(getString(R.string.replace_address_message_format), addressText, resolvedAddress))
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        returnResult(resolvedAddress);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        returnResult(addressText);
                    }
                }).create();
        } 
        else {
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initMap();
        updatePinUi();

        // Reloads the work order on every start, so its name, address and editable flag are
        // current before the views and restoreLocation use them.
        workOrder = AppState.getUserSession();
        refreshTitle();
        setAddressText(workOrder.getAddress());
        // Copies the work order's stored coordinates only while no pin is held, so a pin placed
        // earlier in this instance survives a stop and restart.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            location.setLatitude(workOrder.getLatitude());
            location.setLongitude(workOrder.getLongitude());
        }
        updateButtonStates();

        // On first start map is still null and onMapReady performs the restore instead.
        if (map != null) {
            restoreLocation();
        }
    }

    private void updatePosition() {
        requestCurrentLocation();
    }

    private void refreshTitle() {
        titleTextView.setText(workOrder.getName());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        infoTextView = (TextView) findViewById(R.id.info_text_view);
        dragImageView = (ImageView) findViewById(R.id.drag);
        dragImageView.setVisibility(View.GONE);

        pinDrawable = getResources().getDrawable(R.drawable.pin);
        pinDrawable.setBounds(0, 0, pinDrawable.getIntrinsicWidth(), pinDrawable.getIntrinsicHeight());
        doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                saveAndFinish();
            }
        });

        dropPinButton = (Button) findViewById(R.id.drop_pin_button);
        dropPinButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dropPin();
            }
        });

        removePinButton = (Button) findViewById(R.id.remove_pin_button);
        removePinButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                removePin();
            }
        });

        updatePositionButton = (Button) findViewById(R.id.update_position_button);
        updatePositionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                updatePosition();
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);

        addressEditText = (EditText) findViewById(R.id.address_edit_text);

        addressEditText.setOnEditorActionListener(new AddressEditorActionListener());
        // Keeps addressText equal to the field text on every edit, including the setText calls
        // made by setAddressText, reverseGeocode and removePin.
        addressEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressText = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            public void afterTextChanged(Editable s) {
                ;
            }
        });
    }

    /**
     * Handles the keyboard Done action on the address field: a non-empty address is geocoded
     * straight away when no pin exists, while an existing pin first raises dialog 5001. It returns
     * true only for Done on that field, so other actions keep their default handling.
     */
    private class AddressEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (textView == addressEditText) {
                    hideKeyboard();
                    if (!addressText.equals("")) {
                        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                            geocodeAddress();
                        } else {
                            showDialog(5001);
                        }
                    }

                    handled = true;
                }
            }
            return handled;
        }
    }

    /**
     * Chooses which address to return: with nothing resolved, the typed text (possibly empty) is
     * returned directly; with a resolved address that differs from the typed one, dialog 5002
     * asks; otherwise the matching text is returned. Example: a pin resolves to "5 Main Street "
     * and the user then edits the field to "5 Main St", which takes the dialog branch.
     */
    private void saveAndFinish() {
        hideKeyboard();
        if (addressText.equals("") && resolvedAddress.equals("")) {
            returnResult("");
        }
        else if (!addressText.equals("") && resolvedAddress.equals("")) {
            returnResult(addressText);
        } else if (!addressText.equals(resolvedAddress)) {
            showDialog(5002);
        } else {
            returnResult(addressText);
        }
    }

    private void dropPin() {
        hideKeyboard();
        requestCurrentLocation();
    }

    /**
     * Publishes the chosen address and the current pin through AppState, then finishes with result
     * code 1 and an empty intent, so the caller gets no data in the intent itself.
     */
    private void returnResult(String resultString) {
        AppState.setSessionKey(resultString);
        AppState.setLastLocation(location);
        Intent intent = new Intent();

        setResult(1, intent);
        finish();
    }

    /**
     * Turns the pin into one line of text: it takes at most one Geocoder match and joins all of
     * its address lines, each followed by a space, so the text ends in a space. No match gives an
     * empty resolvedAddress, and an IOException leaves every address field unchanged.
     */
    private void reverseGeocode() {
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        String addressName = "";
        List<Address> addresses;

        try {
        	addresses = geocoder.getFromLocation(
            				location.getLatitude(),
            				location.getLongitude(),
            				1);

            if (addresses.size() > 0) {
                // getMaxAddressLineIndex() is the last valid index, so it is included
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                	addressName += addresses.get(0).getAddressLine(i) + " ";
                }
            }
            // Writing the same text to resolvedAddress and addressText makes them equal, so
            // saveAndFinish returns without asking unless the user edits the field afterwards.
            resolvedAddress = addressName;
            addressEditText.setText(resolvedAddress);
            setAddressText(resolvedAddress);
            // Second refresh after the one in setLocation, now that infoTextView can show the
            // resolved address.
            updatePinUi();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs asynchronously with this activity as listener, so the result arrives in
     * onRequestSucceeded (pin set and centred) or in onRequestEnded, which shows the
     * lookup-failure toast.
     */
    private void geocodeAddress() {
        GeocodeAddressTask geocodeAddressTask = new GeocodeAddressTask(this);

        geocodeAddressTask.setAddress(addressText);
        geocodeAddressTask.execute();
    }

    /**
     * Asks LocationFinder for a position; every outcome hides the loading layout, a fix becomes a
     * centred pin, and denied permission or a disabled provider each show their own
     * location-services notice.
     */
    private void requestCurrentLocation() {
        LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
            
            @Override
            public void onLocation(android.location.Location location) {
                loadingLayout.setVisibility(View.INVISIBLE);
                setLocation(location.getLatitude(), location.getLongitude(), true);
            }

            @Override
            public void onPermissionDenied() {
                loadingLayout.setVisibility(View.INVISIBLE);
                AppState.showLocationServicesDisabledToast(WODetailLocationActivity.this);
            }

            @Override
            public void onProviderDisabled2() {
                loadingLayout.setVisibility(View.INVISIBLE);
                AppState.showLocationServicesDisabledMessage(WODetailLocationActivity.this);
            }
        };
        LocationFinder locationFinder = new LocationFinder(this);
        locationFinder.requestLocation(locationCallback);
    }

    /**
     * Clears the marker and resets the coordinates to the 0,0 no-pin value; clearing the field
     * also empties addressText through the TextWatcher, so a later save returns an empty address.
     */
    private void removePin() {
        hideKeyboard();
        map.clear();
        pinStatus = 0;
        location.setLatitude(0);
        location.setLongitude(0);

        resolvedAddress = "";
        addressEditText.setText(resolvedAddress);
        updatePinUi();
    }

    /**
     * Central pin update used by dragging, geocoding and the device position: it stores the
     * coordinates and recomputes pinStatus, where 0,0 counts as no pin. When centerMap is true it
     * also redraws the draggable marker with the work order's status icon, name and summary and
     * then moves the camera. It always ends in reverseGeocode, so resolvedAddress and the address
     * field follow the pin.
     */
    private void setLocation(double latDegrees, double lonDegrees, boolean centerMap) {
        // For degree inputs these min and max calls return the input unchanged, e.g.
        // Math.min(8.1E07, 48.2) is 48.2 and Math.max(-8.1E07, 48.2) is 48.2, so both corners
        // built below equal the pin position.
        double minLatitude = Math.min(8.1E07, latDegrees);
        double maxLatitude = Math.max(-8.1E07, latDegrees);
        double minLongitude = Math.min(1.91E08, lonDegrees);
        double maxLongitude = Math.max(-1.91E08, lonDegrees);

        location.setLatitude(latDegrees);
        location.setLongitude(lonDegrees);
        
        pinStatus = (location.getLatitude() == 0 && location.getLongitude() == 0) ? 0 : 1;
        updatePinUi();

        if (centerMap) {
            /*
             * Create custom icon using work order details
             */
            Bitmap workOrderBitmap = BitmapFactory.decodeResource(AppState.getAppContext().getResources(), 
                                     workOrder.getStatusIcon());
            // Clearing first keeps exactly one marker on the map.
            map.clear();
            map.addMarker(
                    new MarkerOptions()
                        .draggable(true)
                        .position(new LatLng(latDegrees, lonDegrees))
                        .title(workOrder.getName())
                        .snippet(workOrder.getSummary())
                        .icon(BitmapDescriptorFactory.fromBitmap(workOrderBitmap))
                    );

            /*
             * Fit pin into the viewport of the map
             */
            LatLng lowerLeftLatLong = new LatLng(minLatitude, minLongitude);
            LatLng upperRightLatLong = new LatLng(maxLatitude, maxLongitude);
            final LatLngBounds bounds;
            // Equal corners would give a zero-size box, so the else branch widens latitude by 3 in
            // each direction; a pin at 48.2, 16.4 gives bounds from 45.2, 16.4 to 51.2, 16.4.
            if (!lowerLeftLatLong.equals(upperRightLatLong)) {
                bounds = new LatLngBounds(lowerLeftLatLong, upperRightLatLong);
            }
            else {
                bounds = new LatLngBounds(new LatLng(minLatitude - 3.0, minLongitude), 
                        new LatLng(maxLatitude + 3.0, maxLongitude));
            }

            // Fits the bounds with 50 px padding on the first camera change after the move below,
            // then unregisters itself so later pans and zooms by the user are not undone.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    map.setOnCameraChangeListener(null);
                }
            });

            // This move to the pin is the camera change that fires the one-shot listener above.
            map.moveCamera(
                    CameraUpdateFactory.newLatLng(
                            new LatLng(
                                    location.getLatitude(), 
                                    location.getLongitude())
                        )
                 );
        }
        
        reverseGeocode();
    }

    private void setAddressText(String address) {
        addressText = address;
        addressEditText.setText(addressText);
    }

    /**
     * Picks the initial pin source. For an editable order without a pin it uses the device
     * position when the address is empty (showing the update button), and geocodes the address
     * otherwise; an existing pin is simply redrawn. A read-only order only draws an existing pin
     * and never looks one up.
     */
    private void restoreLocation() {
        if (workOrder.isEditable()) {
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                if (addressText.equals("")) {
                    updatePositionButton.setVisibility(View.VISIBLE);
                    requestCurrentLocation();
                } else {
                    updatePositionButton.setVisibility(View.INVISIBLE);
                    geocodeAddress();
                }
            } else {
                updatePositionButton.setVisibility(View.INVISIBLE);
                setLocation(location.getLatitude(), location.getLongitude(), true);
            }
        } else {
            updatePositionButton.setVisibility(View.INVISIBLE);
            if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                setLocation(location.getLatitude(), location.getLongitude(), true);
            }
        }
    }

    /**
     * Read-only work orders lock the address field and both pin buttons and hide Done.
     */
    private void updateButtonStates() {
        addressEditText.setEnabled(workOrder.isEditable());
        removePinButton.setEnabled(workOrder.isEditable());
        dropPinButton.setEnabled(workOrder.isEditable());

        if (workOrder.isEditable()) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * With no pin it shows the drop button and an empty info line; otherwise it shows the remove
     * button and resolvedAddress.
     */
    private void updatePinUi() {
        if (pinStatus == 0) {
            infoTextView.setText("");
            dropPinButton.setVisibility(View.VISIBLE);
            removePinButton.setVisibility(View.INVISIBLE);
        } else {
            infoTextView.setText(resolvedAddress);
            dropPinButton.setVisibility(View.INVISIBLE);
            removePinButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Called repeatedly during a drag; each call stores the marker's current position as the
        // pin.
        LatLng pos = marker.getPosition();

        setPinLocation(pos.latitude, pos.longitude);
    }
}
