/*
 * Serves as the process-wide Application: onCreate starts Koin, then pulls each collaborator
 * lazily from the Koin scope and runs one setup step per service in a fixed order. It ends by
 * registering for process foreground and background events and for activity lifecycle callbacks.
 * The companion keeps a static reference to the instance and a weak reference to the latest
 * activity. Code without a Context can use these to reach the application or the current screen,
 * or to launch the splash, login and terms screens. Process start and stop drive the
 * SessionCoordinator through start and disposeAll.
 */
@file:OptIn(KoinInternalApi::class)

package com.tortevio.unified

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.tortevio.unified.mvvm.splash.SplashActivity

import app.auth2.AuthenticationDataContainer
import app.auth3.AuthRepository
import app.beacon2.BeaconScanner
import app.errorreporting.CrashReporter
import app.errorreporting.SessionIdProvider
import app.koin.KoinStarter
import app.modules2.ServiceController
import app.push.PushNotificationHandler
import app.push.token.SettingsStorage
import app.support.intercom.SupportChat
import app.analytics.AnalyticsApi
import impersonation.ImpersonationManager
import login2.LoginNavigation
import login2.LoginViewState
import session.SessionCoordinator
import terms.TermsLauncher
import terms.TermsType

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

import java.lang.ref.WeakReference

class ApplicationObserver : Application(), LifecycleObserver {

    companion object {

        /**
         * Replaced on each activity create, start and resume, and cleared in place on pause.
         * Because the reference is weak, a finished activity can still be collected while this
         * static field points at it.
         */
        private var activityRef: WeakReference<Activity>? = null
        /**
         * Assigned in init, so it is set as soon as the application object is constructed. Calling
         * getInstance before that throws because the property is lateinit.
         */
        private lateinit var instance: ApplicationObserver

        fun setActivityRef(activityRef: WeakReference<Activity>?) {
            this.activityRef = activityRef
        }

        fun getActivityRef(): WeakReference<Activity>? {
            return this.activityRef
        }

        fun getAppContext(): Context {
            return getContext()
        }

        fun getApplication(): Application {
            return getInstance()
        }

        fun getContext(): Context {
            return getInstance()
        }

        fun getInstance(): ApplicationObserver {
            return this.instance
        }

        /**
         * Returns null when no activity has been recorded yet, or after a pause, because pause
         * clears the referent instead of replacing the reference.
         */
        fun getCurrentActivity(): Activity? {
            return getActivityRef()?.get()
        }

        fun startSplashActivity() {
            val intent = Intent(getContext(), SplashActivity::class.java)
            // NEW_TASK is needed because the intent is started from the application context rather
            // than an activity. CLEAR_TASK removes the existing back stack so the splash becomes
            // the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            getInstance().startActivity(intent)
        }

        fun setLoginState(viewState: LoginViewState, action: String?) {
            val intent =
                LoginNavigation.createLoginIntent(
                    getContext(),
                    AuthenticationDataContainer(viewState),
                    action
                )
            getInstance().startActivity(intent)
        }

        fun startApproveActivity() {
            val intent = TermsLauncher.createIntent(
                getContext(),
                TermsType.approve,
                true
            )
            getInstance().startActivity(intent)
        }
    }

    /**
     * Each lazy field resolves from the Koin scope on first read, so none may be touched before
     * initAnalytics has started Koin in onCreate.
     */
    private val settings by lazy {
        getKoinScope().get<SettingsStorage>()
    }

    private val beaconManager by lazy {
        getKoinScope().get<BeaconScanner>()
    }

    private val session by lazy {
        getKoinScope().get<ImpersonationManager>()
    }

    private val locationService by lazy {
        // Holds the CrashReporter, while locationProvider holds the SessionIdProvider;
        // startLocationTracking uses the two together.
        getKoinScope().get<CrashReporter>()
    }

    private val locationProvider by lazy {
        getKoinScope().get<SessionIdProvider>()
    }

    private val scanner by lazy {
        getKoinScope().get<PushNotificationHandler>()
    }

    private val backgroundService by lazy {
        getKoinScope().get<AnalyticsApi>()
    }

    private val notifier by lazy {
        getKoinScope().get<ServiceController>()
    }

    private val featureFlags by lazy {
        getKoinScope().get<AuthRepository>()
    }

    private val streaming by lazy {
        getKoinScope().get<SessionCoordinator>()
    }

    private val lifecycleHelper by lazy {
        getKoinScope().get<SupportChat>()
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Reassigned here as well as in init, so the companion accessors point at this object when
        // the setup steps below run.
        instance = this

        // Start Koin
        initAnalytics()

        // End any active impersonation
        if (session.isImpersonationActive) {
            // Reading session is the first lazy resolution in onCreate, which is why this check
            // comes after Koin startup.
            session.endImpersonation()
        }

        enableNotifications()

        // Attempt migrating legacy settings (if any)
        configureSettings()

        // Initialize analytics backgorund service
        startBackgroundService()

        // Initialize crash reporting with the session id
        startLocationTracking()

        // Initialize push notifications channels
        configureScanner()

        // Initialize beacon scanning
        startBeaconMonitoring()

        // Initialize support chat
        configureLifecycleHelper()

        // Lficycle owner needed for global foreground/background event callbacks
        registerLifecycleObserver()
        registerActivityCallbacks()
    }


    /* INIT STEPS */

    private fun initAnalytics() {
        KoinStarter().start(this)
    }

    private fun enableNotifications() {
        notifier.setApiEnabled(true)
    }

    private fun configureSettings() {
        // Legacy keys are migrated first. Then, for a user who is already logged in, both tips are
        // turned off.
        settings.migrateLegacyKeys()

        if (featureFlags.isLoggedIn) {
            settings.setShouldDisplayAlbeRiaTip(false)
            settings.setShouldDisplayPushNotificationsTip(false)
        }
    }

    private fun startLocationTracking() {
        locationService.initialize()
        // The current session id is sent to the crash reporter as a log message right after the
        // reporter is initialized.
        locationService.logMessage(locationProvider.getSessionId())
    }

    private fun configureScanner() {
        scanner.createChannels()
        scanner.reset()
    }

    private fun startBeaconMonitoring() {
        beaconManager.start()
        if (settings.shouldStartBeaconsMonitoring()) {
            try {
                // Region registration is deferred 200 ms on the main thread after start(). The
                // outer catch covers only the posting, because the lambda runs later outside that
                // try; that is why the delayed call has its own inner catch.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        startBeaconRanging(this)
                    } catch (e: IllegalStateException) {
                        Log.e("BeaconManager", "Failed to start beacons monitoring: $e")
                    }
                }, 200L)
            } catch (e: IllegalStateException) {
                Log.e("BeaconManager", "Failed to start beacons monitoring: $e")
            }
        }
    }

    private fun startBeaconRanging(observer: ApplicationObserver) {
        // Registers a single region by this identifier string, passing null for both further
        // arguments.
        observer.beaconManager.addRegion("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    private fun registerLifecycleObserver() {
        // ProcessLifecycleOwner dispatches ON_START when the first activity starts and ON_STOP
        // after the last one stops, and these events drive start and stop below.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                setActivityRef(WeakReference(activity))
            }

            override fun onActivityStarted(activity: Activity) {
                setActivityRef(WeakReference(activity))
            }

            override fun onActivityResumed(activity: Activity) {
                setActivityRef(WeakReference(activity))
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears whatever reference is currently stored, so getCurrentActivity yields null
                // until the next create, start or resume sets a new one.
                getActivityRef()?.clear()
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun startBackgroundService() {
        backgroundService.flush()
    }

    private fun configureLifecycleHelper() {
        lifecycleHelper.initialize(this)
        // initialize always runs first. Login is attempted only when the user is logged in and the
        // support chat also reports a valid session.
        if (featureFlags.isLoggedIn && lifecycleHelper.hasValidSession()) {
            lifecycleHelper.login()
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Runs each time the app as a whole returns to the foreground, including the first launch.
        streaming.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Called when the whole app goes to the background; a later ON_START calls start again on
        // the same coordinator.
        streaming.disposeAll()
    }

}
