/*
 * Application class that starts process-wide services and holds shared app state in static fields.
 * onCreate binds and starts the beacon manager, registers the crash reporter, registers plugins,
 * initializes push notifications and runs AppInitializer. Depending on stored preferences, it then
 * schedules a beacon registration 200 ms later. As a BootstrapNotifier it turns region enter and
 * exit callbacks into string identifiers for the beacon repository. The static fields (location,
 * trips, filter, session, sync and UI flags) are read and written through plain getters and
 * setters, and the sort choices are also persisted; static helpers format times, send local
 * broadcasts, open map directions, read package info and show toasts.
 */
package com.tortevio.unified;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.MainMenuActivity;
import com.tortevio.unified.activities.session.SessionStore;
import com.tortevio.unified.common.utils.DateUtils;
import com.tortevio.unified.common.utils.ReportCache;
import com.tortevio.unified.core.beacon.BeaconManager;
import com.tortevio.unified.core.repository.BeaconRepository;
import com.tortevio.unified.core.settings.Preferences;
import com.tortevio.unified.managers.crashtool.CrashReporter;
import com.tortevio.unified.managers.crashtool.CrashToolManager;
import com.tortevio.unified.managers.crashtool.CrashToolSetup;
import com.tortevio.unified.managers.pushnotification.PushNotificationManager;
import com.tortevio.unified.model.AppInitializer;
import com.tortevio.unified.model.entities.AppDatabase;
import com.tortevio.unified.model.entities.AppListener;
import com.tortevio.unified.model.entities.CachedSettings;
import com.tortevio.unified.model.entities.LocationCallback;
import com.tortevio.unified.model.entities.NotificationHandler;
import com.tortevio.unified.model.entities.PreferenceCache;
import com.tortevio.unified.model.entities.SensorReading;
import com.tortevio.unified.model.entities.SessionState;
import com.tortevio.unified.model.entities.Trip;
import com.tortevio.unified.model.entities.TripFilter;
import com.tortevio.unified.model.state.LocationListener;
import com.tortevio.unified.model.state.LocationTracker;
import com.tortevio.unified.model.state.ServiceStatus;
import com.tortevio.unified.model.state.SessionStatus;
import com.tortevio.unified.model.state.SyncManager;
import com.tortevio.unified.platform.setup.plugins.PluginRegistry;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Lazy;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.koin.java.KoinJavaComponent;

public class WorkOrderApp extends ApplicationObserver implements BootstrapNotifier
{
    /**
     * Koin's inject returns a Lazy, so each dependency is resolved only on the first getValue()
     * call, not when the application object is constructed.
     */
    private Lazy<BeaconRepository> beaconRepository = KoinJavaComponent.inject(BeaconRepository.class);
    private Lazy<Preferences> preferences = KoinJavaComponent.inject(Preferences.class);
    private Lazy<PushNotificationManager> pushNotifier = KoinJavaComponent.inject(PushNotificationManager.class);

    /**
     * Assigned in initBeaconManager during onCreate and stays null before then, so static readers
     * must not run earlier.
     */
    public static BeaconManager beaconManager;
    public static CrashReporter crashReporter;

    private static Location currentLocation;
    private static boolean beaconsEnabled = true;
    /**
     * The sort criteria start at -1 until a setter stores a value; each setter also persists its
     * value.
     */
    private static int newSortCriteria = -1;

    private static String connectionStatus = "Unknown";

    private static SessionState sessionState;
    private static LatLng homeLocation;

    /**
     * Stays null until setBeaconList is called; no list is created here, unlike listeners and
     * trips.
     */
    private static ArrayList<SensorReading> beaconList;

    private static CachedSettings cachedSettings;
    /**
     * A single mutable list shared across the process; addListener appends to it and setListeners
     * swaps in a different list object.
     */
    private static ArrayList<AppListener> listeners = new ArrayList<>();
    private static ReportCache reportCache;
    private static TripFilter filter;
    private static ServiceStatus serviceStatus;
    /**
     * getTrips returns this same list object, not a copy, so callers and removeTripById work on
     * shared data.
     */
    private static ArrayList<Trip> trips = new ArrayList<>();
    private static SyncManager syncManager;
    public static MainMenuActivity mainMenu;
    private static PreferenceCache preferenceCache;
    private static List<Long> tripIds;
    private static AppDatabase database;
    /**
     * -1 marks that no sync time has been stored yet.
     */
    private static long lastSyncTime = -1L;
    private static NotificationHandler notificationHandler;
    private static SessionStatus sessionStatus;
    private static String appVersion;
    private static LocationListener locationListener;
    private static WorkOrderApp instance;
    private static boolean isOnline;
    private static boolean isSyncing = false, isLoading = false;
    private static int completedSortCriteria = -1, inProgressSortCriteria = -1;
    /**
     * The selected tab starts at 1 rather than 0.
     */
    private static int selectedTab = 1;
    private static boolean isEnabled = true;
    private static LocationTracker locationTracker;
    private static boolean isBackgrounded = false;
    private static LocationCallback locationCallback = null;

    public WorkOrderApp()
    {
        // Setting the instance in the constructor makes getInstance and getAppContext usable as
        // soon as the Application object exists, before onCreate runs.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install must run right after the base context is attached, so classes in
        // secondary dex files can load before onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The instance is set again here, so getAppContext returns this object for AppInitializer
        // and the later steps.
        instance = this;

        // The beacon manager, crash reporter and plugins are set up before the push manager and
        // AppInitializer run.
        initBeaconManager();
        initCrashReporter();
        initPlugins();

        pushNotifier.getValue().initialize();

        AppInitializer.setup(getAppContext());

        SessionStore sessionStore = new SessionStore();
        // A logged-in session makes the app write false through setValue before needsSetup is read
        // just below.
        if (sessionStore.isLoggedIn())
        {
            preferences.getValue().setValue(false);
        }

        if (preferences.getValue().needsSetup())
        {
            try
            {
                // The no-argument Handler binds to the looper of the calling thread, here the main
                // thread in onCreate. The repository call therefore runs on the main thread about
                // 200 ms later, after onCreate has returned.
                new Handler().postDelayed(this::startBeaconMonitoring, 200);
            }
            catch (IllegalStateException e)
            {
                // Only an IllegalStateException thrown while posting is caught and logged.
                // Failures inside startBeaconMonitoring happen later on the handler and are not
                // caught here.
                Log.e("BeaconManager", "Failed to start beacons monitoring: " + e);
            }
        }
    }

    private void initCrashReporter()
    {
        // The reporter is kept in a public static field, so other classes can reach it after
        // onCreate.
        crashReporter = CrashToolManager.getInstance();
        crashReporter.register(this);
        // The configuration comes from CrashToolSetup.DEFAULTS applied to this context, and
        // register has already been called with the same application.
        crashReporter.configure(CrashToolSetup.DEFAULTS.configure(this));
    }

    public static CachedSettings getCachedSettings() {
        return cachedSettings;
    }

    private void initBeaconManager()
    {
        beaconManager = BeaconManager.getInstance();
        // The manager is bound to this application before ranging starts.
        beaconManager.bind(this);
        beaconManager.startRanging();
    }

    private void initPlugins()
    {
        new PluginRegistry().register(this);
    }

    private void startBeaconMonitoring()
    {
        // Registers one fixed identifier string with the repository and passes null for the other
        // two arguments.
        beaconRepository.getValue().registerBeacon("54656C6C-6951-2069-4265-61636f6E5451", null, null);
    }

    @Override
    public void i(Region region)
    {
        // The first region value is converted with toString() without a null check. The second and
        // third values become null strings when absent, so the repository gets the same three-slot
        // shape on enter and exit.
        String id1 = region.b().toString();
        String id2 = region.c() != null ? region.c().toString() : null;
        String id3 = region.d() != null ? region.d().toString() : null;
        beaconRepository.getValue().onRegionEntered(id1, id2, id3);
    }

    @Override
    public void o(Region region)
    {
        // Same conversion as for region entry, but the identifiers go to the repository's exit
        // handler.
        String id1 = region.b().toString();
        String id2 = region.c() != null ? region.c().toString() : null;
        String id3 = region.d() != null ? region.d().toString() : null;
        beaconRepository.getValue().onRegionExited(id1, id2, id3);
    }

    @Override
    public void n(int state, Region region)
    {
    }

    public static ArrayList<AppListener> getListeners() {
        return listeners;
    }

    public static TripFilter getFilter() {
        return filter;
    }

    public static LocationListener getLocationListener()
    {
        return locationListener;
    }

    public static void setLocationListener(LocationListener locationListener)
    {
        WorkOrderApp.locationListener = locationListener;
    }

    public static Location getCurrentLocation()
    {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location)
    {
        currentLocation = location;
    }

    public static ArrayList<SensorReading> getBeaconList()
    {
        return beaconList;
    }

    public static void setBeaconList(ArrayList<SensorReading> beaconList)
    {
        WorkOrderApp.beaconList = beaconList;
    }

    public static ReportCache getReportCache() {
        return reportCache;
    }

    public static int getSelectedTab() {
        return selectedTab;
    }

    public static void setSelectedTab(int selectedTab) {
        WorkOrderApp.selectedTab = selectedTab;
    }

    public static boolean hasPermission(String permission)
    {
        // Uses the application instance as the context, so it returns true only when the
        // permission is PERMISSION_GRANTED. It throws if called before the application object
        // exists.
        return (WorkOrderApp.getAppContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static ArrayList getTrips()
    {
        // Returns the shared list uncast, so callers get a raw ArrayList and must cast the
        // elements themselves.
        return trips;
    }

    public static void setTrips(ArrayList docs) {
        // Swaps the list reference, so code still holding the list from an earlier getTrips call
        // keeps seeing the old list.
        WorkOrderApp.trips = docs;
    }

    public static boolean isOnline()
    {
        return isOnline;
    }

    public static void setOnline(boolean online) {
        WorkOrderApp.isOnline = online;
    }

    public static AppDatabase getDatabase()
    {
        return database;
    }

    public static void setDatabase(AppDatabase database)
    {
        WorkOrderApp.database = database;
    }

    public static WorkOrderApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static int getNewSortCriteria() {
        return newSortCriteria;
    }

    public static void setNewSortCriteria(int sortNewTripsCriteria)
    {
        // The new value is stored in memory first and then saved with PreferenceUtils under its
        // own key, so both stay in step. The completed and in-progress setters below follow the
        // same pattern with their own keys.
        newSortCriteria = sortNewTripsCriteria;
        PreferenceUtils.saveInt("wo_new_sort_criteria_key", newSortCriteria, getAppContext());
    }

    public static int getCompletedSortCriteria() {
        return completedSortCriteria;
    }

    public static void setCompletedSortCriteria(int sortCompletedTripsCriteria)
    {
        completedSortCriteria = sortCompletedTripsCriteria;
        PreferenceUtils.saveInt("wo_completed_sort_criteria_key", completedSortCriteria, getAppContext());
    }

    public static int getInProgressSortCriteria() {
        return inProgressSortCriteria;
    }

    public static void setInProgressSortCriteria(int sortInProgressTripsCriteria)
    {
        inProgressSortCriteria = sortInProgressTripsCriteria;
        PreferenceUtils.saveInt("wo_in_progress_sort_criteria_key", inProgressSortCriteria, getAppContext());
    }

    public static void setTempAlarmSortCriteria(int sortTempAlarmsCriteria)
    {
        // Unlike the other sort setters, this one keeps no static field and only persists the
        // value.
        PreferenceUtils.saveInt("temp_alarm_sort_criteria_key", sortTempAlarmsCriteria, getAppContext());
    }

    public static void setListeners(ArrayList list)
    {
        // Replaces the whole listener list; any listeners added to the previous list are not
        // carried over.
        listeners = list;
    }

    public static void setFilter(TripFilter f)
    {
        filter = f;
    }

    public static LatLng getHomeLocation()
    {
        return homeLocation;
    }

    public static void setSyncing(boolean b)
    {
        isSyncing = b;
    }

    public static void setFirstRun(boolean b)
    {
        // Writes the same flag that isEnabled() reads.
        isEnabled = b;
    }

    public static boolean isEnabled()
    {
        return isEnabled;
    }

    public static void setNotificationHandler(NotificationHandler handler)
    {
        notificationHandler = handler;
    }

    public static NotificationHandler getNotificationHandler() { return notificationHandler; }

    public static SessionState getSessionState()
    {
        return sessionState;
    }

    public static void setSessionState(SessionState state)
    {
        sessionState = state;
    }

    public static SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    public static void setSessionStatus(SessionStatus status) {
        sessionStatus = status;
    }

    public static String getConnectionStatus() {
        return connectionStatus;
    }

    public static void setConnectionStatus(String connectionStatus) {
        WorkOrderApp.connectionStatus = connectionStatus;
    }

    public static void setLocationTracker(LocationTracker lt)
    {
        locationTracker = lt;
    }

    public static LocationTracker getLocationTracker()
    {
        return locationTracker;
    }

    public static void setCachedSettings(CachedSettings settings) {
        WorkOrderApp.cachedSettings = settings;
    }

    public static void setPreferenceCache(PreferenceCache c)
    {
        preferenceCache = c;
    }

    public static PreferenceCache getPreferenceCache()
    {
        return preferenceCache;
    }

    public static void setSyncManager(SyncManager sm)
    {
        syncManager = sm;
    }

    public static SyncManager getSyncManager()
    {
        return syncManager;
    }

    public static void setReportCache(ReportCache cache) {
        WorkOrderApp.reportCache = cache;
    }

    public static void reloadData()
    {
        // Delegates to the instance method, so the application object must already exist or this
        // throws a NullPointerException.
        getInstance().onReloadData();
    }

    public static void refreshSession()
    {
        getInstance().onRefreshSession();
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setLastSyncTime(long lastSyncTime)
    {
        WorkOrderApp.lastSyncTime = lastSyncTime;
    }

    public static List<Long> getTripIds() {
        return tripIds;
    }

    public static void setTripIds(List<Long> tripIds) {
        WorkOrderApp.tripIds = tripIds;
    }

    public static void setLoading(boolean b)
    {
        isLoading = b;
    }

    public static boolean isSyncing()
    {
        return isSyncing;
    }

    public static boolean isLoading()
    {
        return isLoading;
    }

    public static boolean isBackgrounded()
    {
        return isBackgrounded;
    }

    public static void setBackgrounded(boolean b)
    {
        isBackgrounded = b;
    }

    public static LocationCallback getLocationCallback()
    {
        return locationCallback;
    }

    public static void setLocationCallback(LocationCallback cb) { locationCallback = cb; }

    public static void setServiceStatus(ServiceStatus status) {
        serviceStatus = status;
    }

    public static ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public static void setAppVersion(String appVersion) {
        WorkOrderApp.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static Activity getCurrentActivity()
    {
        // Delegates to the static accessor on ApplicationObserver; this class keeps no activity
        // reference of its own.
        return ApplicationObserver.getCurrentActivity();
    }

    public static void addListener(AppListener listener)
    {
        // Appends without checking, so adding the same listener twice stores it twice.
        listeners.add(listener);
    }

    public static void onNoopStringSetting(String noop)
    {
    }

    public static void handleBackground()
    {
        ApplicationObserver.handleBackground();
    }

    public static void refreshState()
    {
        ApplicationObserver.refreshState();
    }

    public static boolean isBeaconsEnabled() {
        return beaconsEnabled;
    }

    public static void setBeaconsEnabled(boolean b) {
        beaconsEnabled = b;
    }

    public static void removeTripById(long id)
    {
        // Scans from the front and removes only the first trip whose id matches. It breaks right
        // after remove, so the index shift caused by the removal never affects the loop. An empty
        // list or an id that is not found leaves the list unchanged.
        for (int i = 0; i < trips.size(); i++)
        {
            Trip t = trips.get(i);

            if (t.getId() == id)
            {
                trips.remove(t);
                break;
            }
        }
    }

    public static void onNoopFlagSetting(boolean flag)
    {
    }

    public static void broadcastSelectionChanged(Context context, long tripId, boolean isSelected)
    {
        // Both broadcast helpers use the action "NotificationIntentFilterKey" and tell their
        // payloads apart with the "NotificationTypeKey" extra. Receivers must register for that
        // action and then switch on the type.
        Intent intent = new Intent("NotificationIntentFilterKey");
        intent.putExtra("NotificationTypeKey", "IsSelectedNotification");
        intent.putExtra("TripIdKey", tripId);
        intent.putExtra("IsSelectedKey", isSelected);
        // LocalBroadcastManager delivers only within this process, to receivers registered with
        // it; system-wide receivers never see these intents.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastNewWOCount(Context context, int woCount)
    {
        Intent intent = new Intent("NotificationIntentFilterKey");
        intent.putExtra("NotificationTypeKey", "UpdateNewWOCountNotification");
        // The count is sent as an int extra, so receivers must read it with getIntExtra.
        intent.putExtra("NewWOCountKey", woCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static String formatLastDownloaded(Date downloaded, Context context)
    {
        // A null date yields only the no-data string, without the downloaded label or a time.
        if (downloaded == null)
        {
            return context.getString(R.string.no_data_status);
        }

        String formattedDate;

        // Today's downloads show only hours and minutes in 24-hour form, for example 9:05 in the
        // morning becomes "09:05". Older downloads show the day without padding, the month as two
        // digits and a two-digit year, separated by slashes.
        if (DateUtils.isToday(downloaded))
        {
            formattedDate = DateUtils.format(downloaded, "HH':'mm");
        }
        else
        {
            formattedDate = DateUtils.format(downloaded, "d'/'MM'/'yy");
        }

        // The result is the localized label, a colon, two spaces, then the formatted time or date.
        return context.getString(R.string.downloaded_status) + ":  " + formattedDate;
    }

    public static void openDirections(Context context, double sourceLat, double sourceLng, double destLat, double destLng)
    {
        // Builds a maps URL with saddr and daddr as "lat,lng" pairs made by string concatenation.
        // For example, a source of 1.5, 2.25 gives "saddr=1.5,2.25".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "saddr="+sourceLat+","+sourceLng+"&daddr="+destLat+","+destLng));
        // Pinning the package sends the intent only to the Google Maps app and not to a browser or
        // another handler.
        intent.setPackage("com.google.android.apps.maps");

        // If no installed activity can handle the intent, the method does nothing instead of
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static String getAppPackageName(Context context)
    {
        PackageInfo packageInfo = null;

        try
        {
            // Looks up this app's own package with flags 0, so only the basic PackageInfo fields
            // are filled in.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Returns an empty string when the lookup failed and packageInfo stayed null.
        return (packageInfo == null) ? "" : packageInfo.packageName;
    }

    public static String getVersionName(Context context)
    {
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Same lookup as getAppPackageName, but returns versionName; falls back to an empty string
        // if the lookup fails.
        return (packageInfo == null) ? "" : packageInfo.versionName;
    }

    public static void showLocationServicesDisabledToast(Context context)
    {
        // Each toast helper shows a short-duration message from a string resource through the
        // given context.
        Toast toast = Toast.makeText(context, R.string.location_services_disabled_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showNoConnectionToast(Context context)
    {
        Toast toast = Toast.makeText(context, R.string.no_connection_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showServerUnavailableToast(Context context)
    {
        Toast toast = Toast.makeText(context, R.string.server_unavailable_message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLocationServicesDisabledMessage(Context context)
    {
        // Shows the same resource and duration as showLocationServicesDisabledToast.
        Toast toast = Toast.makeText(context, R.string.location_services_disabled_message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
