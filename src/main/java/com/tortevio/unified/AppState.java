/*
 * Holds the app's process-wide session and screen state in static fields reached through static
 * getters and setters. It also has helpers that read and write default shared preferences, show
 * toasts and dialogs, and send local broadcasts. Every field and method is static, so values last
 * until the process ends and start again from the field initializers. The sort-order setters write
 * through to preferences via saveIntPreference, using the application context from
 * ApplicationObserver. Device and user details come from a new SystemInfo on each call, and the
 * Context arguments on those wrappers go unused.
 */
package com.tortevio.unified;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortevio.vallevel.R;

import app.model2.ChartEntry;
import app.model2.ImageAttachment;
import app.model2.JournalEntry;
import app.model2.PhotoRecord;
import app.model2.ViewSettings;
import app.model2.WorkOrder;
import app.model2.WorkOrder2;

import app.util.DateNavigator;

import support.SystemInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import data.ApiClient;
import data.MachineMapResult;
import upload.SignatureUploader;
import data.TripData;
import com.tortevio.unified.data.model.SensorReading;
import com.tortevio.unified.data.model.Vehicle;
import p6.RentalTrip;
import trips.TripList;

public class AppState {
    private static ApiClient apiClient;
    private static boolean loading = false;
    /**
     * Starts at -1 and changes only when a setter runs in this process; the getters never read the
     * saved value back from preferences, so after a restart they return -1 until a setter is
     * called again.
     */
    private static int newSortCriteria = -1;
    private static int completedSortCriteria = -1;
    private static int inProgressSortCriteria = -1;
    private static int defaultTab = 1;
    /**
     * Reported by getUserName until setUserName replaces it.
     */
    private static String userName = "Unknown";
    private static WorkOrder2 userSession;
    private static String sessionKey;
    private static ViewSettings activeScreen = null;
    /**
     * Must hold PhotoRecord items, because removeTrip casts each element to PhotoRecord; setTrips
     * and getTrips use the raw ArrayList type, so nothing checks this when a list is assigned.
     */
    private static ArrayList<PhotoRecord> trips = new ArrayList<>();
    /**
     * addListener appends to whichever list setListeners last installed, not to a fresh one.
     */
    private static ArrayList<ImageAttachment> listeners = new ArrayList<>();
    private static List<Long> selectedTripIds;
    private static ChartEntry tripListener;
    private static WorkOrder filterState;
    private static boolean autoRefresh = true;
    private static boolean firstRun = true;
    private static boolean pendingRefresh = false;
    private static boolean wasInBackground = false;
    private static Location lastLocation;
    private static DateNavigator locationTracker;
    /**
     * Stays -1 until setLastUpdateTime is called.
     */
    private static long lastUpdateTime = -1;
    private static MachineMapResult offlineCache;
    private static boolean selectionMode = false;
    private static boolean machineRequired = false;
    private static JournalEntry controllerCache;
    private static SignatureUploader vehicleRepository;
    private static TripData dataStore;
    /** The temperature screens' vehicle handed from the vehicle list or map to the sensor trace, and its shown sensors. */
    private static Vehicle pushState;
    private static ArrayList<SensorReading> beaconList;

    /**
     * Creating an instance gives no separate copy of any value, since all state is static.
     */
    public AppState() {
    }

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static void setApiClient(ApiClient client) {
        apiClient = client;
    }

    public static TripData getDataStore() {
        return dataStore;
    }

    public static void setDataStore(TripData store) {
        dataStore = store;
    }

    public static String getDeviceId() {
        SystemInfo systemInfo = new SystemInfo();
        return systemInfo.getDeviceId();
    }

    /**
     * The context parameter is not used; each call builds a new SystemInfo and returns its
     * timestamp.
     */
    public static long getSyncTimestamp(Context context) {
        SystemInfo systemInfo = new SystemInfo();
        return systemInfo.getSyncTimestamp();
    }

    public static Date getFilingListDownloadedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value, the default is the current time, so a read reports the list as
        // downloaded just now rather than never; a call at 10:00 on an empty store returns 10:00.
        Long prefsValue = prefs.getLong("time_filing_list_downloaded_date_key", new Date().getTime());
        return new Date(prefsValue.longValue());
    }

    public static void setFilingListDownloadedDate(Date date, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time_filing_list_downloaded_date_key", date.getTime());
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    public static Date getVehiclesListDownloadedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same now-by-default rule as the filing list date when the key has never been written.
        Long prefsValue = prefs.getLong("vehicles_list_downloaded_date_key", new Date().getTime());
        return new Date(prefsValue.longValue());
    }

    public static void setVehiclesListDownloadedDate(Date date, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("vehicles_list_downloaded_date_key", date.getTime());
        editor.commit();
    }

    public static Date getVehiclesOnMapDownloadedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same now-by-default rule as the other download dates.
        Long prefsValue = prefs.getLong("vehicles_on_map_downloaded_date_key", new Date().getTime());
        return new Date(prefsValue.longValue());
    }

    public static void setVehiclesOnMapDownloadedDate(Date date, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("vehicles_on_map_downloaded_date_key", date.getTime());
        editor.commit();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package; flags 0 asks for no extra details.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Gives the empty string when the lookup failed and packageInfo stayed null.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static String getStringPreference(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null means the key was never saved; values written by saveIntPreference come back as
        // decimal strings that the caller must parse.
        return prefs.getString(key, null);
    }

    public static void saveIntPreference(String key, int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string, not an int, so reading this key with getInt would throw
        // ClassCastException; for example, 2 is stored as "2".
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static SignatureUploader getVehicleRepository() {
        return vehicleRepository;
    }

    public static void setVehicleRepository(SignatureUploader repository) {
        vehicleRepository = repository;
    }

    /** The legacy rental trips (activities/myjournal/mydjsettings/rentalcar): the trips listed, the one shown, the report form's trip. */
    private static TripList meldeLorList;
    private static RentalTrip selectedMeldeLor;
    private static RentalTrip meldeLor;

    public static TripList getMeldeLorList() {
        return meldeLorList;
    }

    public static void setMeldeLorList(TripList list) {
        meldeLorList = list;
    }

    public static RentalTrip getSelectedMeldeLor() {
        return selectedMeldeLor;
    }

    public static void setSelectedMeldeLor(RentalTrip trip) {
        selectedMeldeLor = trip;
    }

    public static void setMeldeLor(RentalTrip trip) {
        meldeLor = trip;
    }

    public static void showSaveFailedAlert(Context context) {
        // Needs a context that can host a window, such as an Activity; the null listener on OK
        // just dismisses the dialog.
        new android.app.AlertDialog.Builder(context)
                .setMessage(R.string.savingTripFailed)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    public static Date getControllersDownloadedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same now-by-default rule as the other download dates.
        Long prefsValue = prefs.getLong("controllers_downloaded_date_key", new Date().getTime());
        return new Date(prefsValue.longValue());
    }

    public static void setControllersDownloadedDate(Date date, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("controllers_downloaded_date_key", date.getTime());
        editor.commit();
    }

    public static boolean hasPermission(String permission) {
        // Uses the application context rather than a caller's, so this works without a Context
        // argument only once ApplicationObserver has one.
        Context context = getAppContext();
        // checkCallingOrSelfPermission checks the calling process while an incoming IPC call is
        // being handled, and this app otherwise.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isWasInBackground() {
        return wasInBackground;
    }

    public static void setWasInBackground(boolean wasInBackground) {
        AppState.wasInBackground = wasInBackground;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    public static void setFirstRun(boolean firstRun) {
        AppState.firstRun = firstRun;
    }

    public static String getPackageName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Same lookup as getAppVersionName, but returns the package name, or the empty string on
        // failure.
        return packageInfo == null ? "" : packageInfo.packageName;
    }

    public static boolean isNetworkAvailable(Context context) {
        return new SystemInfo().isNetworkAvailable();
    }

    public static String getLoggedInUser(Context context) {
        return new SystemInfo().getUserName();
    }

    public static String getAccountId(Context context) {
        return new SystemInfo().getAccountId();
    }


    // New Work Order sorting
    public static int getNewSortCriteria() {
        return newSortCriteria;
    }

    public static void setNewSortCriteria(int aValue) {
        // The in-memory value changes first, then is saved under its own key as a string; the save
        // relies on getAppContext.
        newSortCriteria = aValue;
        // save sort criteria into user's preferences
        saveIntPreference("wo_new_sort_criteria_key", newSortCriteria, getAppContext());
    }

    // Completed Work Order sorting
    public static int getCompletedSortCriteria() {
        return completedSortCriteria;
    }

    public static void setCompletedSortCriteria(int aValue) {
        // Same write-through as the new work order order, under its own key.
        completedSortCriteria = aValue;
        // save sort criteria into user's preferences
        saveIntPreference("wo_completed_sort_criteria_key", completedSortCriteria, getAppContext());
    }

    // In Progress Work Order sorting
    public static int getInProgressSortCriteria() {
        return inProgressSortCriteria;
    }

    public static void setInProgressSortCriteria(int aValue) {
        // Same write-through as the other work order sort setters.
        inProgressSortCriteria = aValue;
        // save sort criteria into user's preferences
        saveIntPreference("wo_in_progress_sort_criteria_key", inProgressSortCriteria, getAppContext());
    }

    public static void setTempAlarmSortCriteria(int sortTempAlarmsCriteria) {
        // Only saved to preferences; no field keeps this value, so it can be read back only from
        // preferences, for example through getStringPreference, as a string.
        saveIntPreference("temp_alarm_sort_criteria_key", sortTempAlarmsCriteria, getAppContext());
    }

    public static Vehicle getPushState() {
        return pushState;
    }

    public static void setPushState(Vehicle vehicle) {
        pushState = vehicle;
    }

    public static ArrayList<SensorReading> getBeaconList() {
        return beaconList;
    }

    public static void setBeaconList(ArrayList<SensorReading> sensors) {
        beaconList = sensors;
    }

    public static int getDefaultTab() {
        return defaultTab;
    }

    public static void setDefaultTab(int aValue) {
        defaultTab = aValue;
    }

    public static WorkOrder2 getUserSession() {
        return userSession;
    }

    public static void setUserSession(WorkOrder2 session) {
        userSession = session;
    }

    public static void setSessionKey(String aKey) {
        sessionKey = aKey;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    public static ViewSettings getActiveScreen() {
        return activeScreen;
    }

    public static void setActiveScreen(ViewSettings newScreen) {
        activeScreen = newScreen;
    }

    public static void setTrips(ArrayList trips) {
        // Replaces the shared reference; code still holding the old list no longer sees changes
        // made through AppState.
        AppState.trips = trips;
    }

    public static ArrayList getTrips() {
        // Returns the live list itself, so changes a caller makes to it change the shared state.
        return trips;
    }

    public static void removeTrip(long tripId) {
        // Removes only the first trip whose id matches, then stops; leaving the loop right after
        // the removal keeps it from running over indices that shifted. If no id matches, the list
        // is unchanged. For ids [4, 7, 7] and tripId 7, the result is [4, 7].
        for (int i = 0; i < trips.size(); i++) {
            PhotoRecord trip = trips.get(i);
            if (trip.getId() == tripId) {
                trips.remove(trip);
                break;
            }
        }
    }

    public static void setListeners(ArrayList listeners) {
        AppState.listeners = listeners;
    }

    public static void addListener(ImageAttachment listener) {
        listeners.add(listener);
    }

    public static ArrayList<ImageAttachment> getListeners() {
        return listeners;
    }

    public static void broadcastTripSelection(Context context, long tripId, boolean isSelected) {
        // Every notification here uses this action; receivers tell them apart by the
        // NotificationTypeKey extra.
        Intent intent = new Intent("NotificationIntentFilterKey");
        intent.putExtra("NotificationTypeKey", "IsSelectedNotification");
        intent.putExtra("TripIdKey", tripId);
        intent.putExtra("IsSelectedKey", isSelected);
        // LocalBroadcastManager delivers only to receivers registered in this app's process, and
        // not to other apps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastWorkOrderCount(Context context, int newWOCount) {
        // Same action as the trip selection broadcast; the type extra marks this as a new work
        // order count update.
        Intent intent = new Intent("NotificationIntentFilterKey");
        intent.putExtra("NotificationTypeKey", "UpdateNewWOCountNotification");
        intent.putExtra("NewWOCountKey", newWOCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setTripListener(ChartEntry view) {
        tripListener = view;
    }

    public static ChartEntry getTripListener() {
        return tripListener;
    }

    public static boolean isAutoRefresh() {
        return autoRefresh;
    }

    public static void setAutoRefresh(boolean autoRefresh) {
        AppState.autoRefresh = autoRefresh;
    }

    public static void setPendingRefresh(boolean pendingRefresh) {
        AppState.pendingRefresh = pendingRefresh;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean loading) {
        AppState.loading = loading;
    }

    public static void setFilterState(WorkOrder filterState) {
        AppState.filterState = filterState;
    }

    public static WorkOrder getFilterState() {
        return filterState;
    }

    public static Context getAppContext() {
        // Code here that takes no Context, such as hasPermission and the sort setters, depends on
        // this returning a usable context.
        return ApplicationObserver.Companion.getAppContext();
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        AppState.lastUpdateTime = lastUpdateTime;
    }

    public static MachineMapResult getOfflineCache() {
        return offlineCache;
    }

    public static void setOfflineCache(MachineMapResult cache) {
        offlineCache = cache;
    }

    /** Whether the machine list hands the tapped machine back to its caller; nothing in the tree asks for that. */
    public static boolean isSelectionMode() {
        return selectionMode;
    }

    /** Whether the machine status screen waits for the machine's documents too; nothing in the tree asks for that. */
    public static boolean isMachineRequired() {
        return machineRequired;
    }

    public static JournalEntry getControllerCache() {
        return controllerCache;
    }

    public static void setControllerCache(JournalEntry cache) {
        controllerCache = cache;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    public static DateNavigator getLocationTracker() {
        return locationTracker;
    }

    public static void setLocationTracker(DateNavigator tracker) {
        locationTracker = tracker;
    }

    public static List<Long> getSelectedTripIds() {
        return selectedTripIds;
    }

    public static void setSelectedTripIds(List<Long> ids) {
        selectedTripIds = ids;
    }

    public static void showNoConnectionToast(Context context) {
        // The toast is short and needs no Activity, so any context works.
        Toast toast = Toast.makeText(context, R.string.no_connection_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showServerUnavailableToast(Context context) {
        Toast toast = Toast.makeText(context, R.string.server_unavailable_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLocationServicesDisabledMessage(Context context) {
        Toast toast = Toast.makeText(context, R.string.location_services_disabled_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLocationServicesDisabledToast(Context context) {
        // Delegates to showLocationServicesDisabledMessage, so both names show the same short
        // toast.
        AppState.showLocationServicesDisabledMessage(context);
    }
}
