/*
 * Hosts two trip lists switched by a bottom navigation bar, and supplies quick action menu items
 * built from the current trip filter. The filter is read from the session at creation, replaced by
 * a repository subscription on resume when tracking is on and a user id exists, and reloaded from
 * the session after matching activity results. A quick menu coach mark is posted one second after
 * resume while the preference allows it, cancelled on pause, and turned off once the user clicks
 * it. Refresh, resume, retry and text updates go to the list fragment matching the selected tab.
 */
package com.tortevio.unified.mvvm.mytripsmodule

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BaseActivity
import coachmark.CoachMark
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import entities.TripFilter
import errors.ApiErrorType
import hu.b_2
import kotlinx.android.synthetic.main.activity_my_trips.*
import localization.Translations
import model.CoachMarkType
import model.QuickActionMenuItem
import model.QuickActionMenuItemType
import org.koin.android.ext.android.inject
import preferences.CoachMarkPreferences
import quickaction.QuickActionCallback
import quickaction.QuickActionHandler
import quickmenu.QuickActionMenuProvider
import repository.TripRepository
import session.SessionManager
import triplist.TripListFragment
import triplistwithoutdriver.TripListWithoutDriverFragment

class MyTripsActivity : BaseActivity(),
    QuickActionCallback {

    private val tripRepository: TripRepository by inject()
    private val sessionManager: SessionManager by inject()
    private val preferences: CoachMarkPreferences by inject()
    private val tripsProvider: QuickActionMenuProvider by inject()
    private val quickActionHandler: QuickActionHandler by inject()
    private val analytics: AnalyticsTracker by inject()
    /**
     * Each holds the instance created by the latest selection of its tab; null until that tab is
     * first selected, so calls on it are null-safe.
     */
    private var tripListFragment: TripListFragment? = null
    private var tripListWithoutDriverFragment: TripListWithoutDriverFragment? = null
    /**
     * Disposed before every resubscribe and in onDestroy, so a new subscribeToTrips call replaces
     * the previous fetch instead of adding to it.
     */
    private var disposable: b_2? = null
    private var tripFilter: TripFilter? = null
    /**
     * Uses the main looper so the coach mark runs on the UI thread; the runnable is a single field
     * so removeCallbacks can match and cancel it.
     */
    private val coachMarkHandler = Handler(Looper.getMainLooper())
    private val coachMarkRunnable = Runnable {
        showQuickMenuCoachMark(this@MyTripsActivity)
    }

    private fun updateCurrentList() {
        when (bottomNavigationMyTrips.selectedItemId) {
            R.id.bottomNavigationMyTripsTripsList -> tripListFragment?.refresh()
            R.id.bottomNavigationMyTripsTripsListWithoutDriver -> tripListWithoutDriverFragment?.refresh()
        }
    }

    override fun canShowHints(): Boolean = true

    /**
     * Removing before posting keeps one pending post. For example, two resumes 500 ms apart show
     * one coach mark, 1000 ms after the second.
     */
    private fun scheduleCoachMark() {
        if (preferences.shouldShowQuickMenuCoachMark()) {
            coachMarkHandler.removeCallbacks(coachMarkRunnable)
            coachMarkHandler.postDelayed(coachMarkRunnable, 1000)
        }
    }

    private fun showQuickMenuCoachMark(activity: MyTripsActivity) {
        activity.showCoachMark(
            CoachMarkType.quickActionMenuButton.type,
            Translations.get("coach_mark_quick_menu_button_description_my_trips")
        )
    }

    @SuppressLint("CheckResult")
    private fun subscribeToTrips() {
        disposable?.dispose()
        disposable = tripRepository.fetchTripFilter()
            .J(xu.a_2.b())
            .A(gu.a_2.a())
            .G({
                this.onTripsLoaded(
                    it
                )
            }, {
                this.onTripsLoadError(
                    it
                )
            })
    }

    private fun onTripsLoaded(it: TripFilter?) {
        setTripFilter(it)
    }

    /**
     * Only an ApiException with NULL_RESPONSE clears the filter; any other error keeps the
     * previous value.
     */
    private fun onTripsLoadError(it: Throwable) {
        if (it is ApiException && it.errorType == ApiErrorType.NULL_RESPONSE) {
            setTripFilter(null)
        }
    }

    private fun loadTripFilter() {
        tripFilter = sessionManager.getTripFilter()
    }

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        // A new fragment is created on every selection, so returning to a tab rebuilds its list
        // rather than reusing the old one.
        val fragment: Fragment? = when (item.itemId) {
            R.id.bottomNavigationMyTripsTripsList -> {
                TripListFragment().also {
                    tripListFragment = it
                }
            }
            R.id.bottomNavigationMyTripsTripsListWithoutDriver -> {
                TripListWithoutDriverFragment().also {
                    tripListWithoutDriverFragment = it
                }
            }
            else -> null
        }

        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .s(
                    R.id.containerLayout,
                    fragment
                )
                .i()
        }

        // Returns true even for unknown ids, so the bar still marks the item selected when no
        // fragment is shown.
        return true
    }

    private fun setTripFilter(filter: TripFilter?) {
        tripFilter = filter
    }

    /**
     * Both offset and the current filter go to the provider unchanged, so items reflect whatever
     * filter was last set, including null.
     */
    override fun loadItems(offset: Int): List<QuickActionMenuItem> {
        return tripsProvider.getMenuItems(
            offset,
            tripFilter
        )
    }

    override fun onRefreshRequested() {
        updateCurrentList()
    }

    override fun onResumeRequested() {
        updateCurrentList()
    }

    override fun onQuickActionSelected(
        quickActionMenuItemType: QuickActionMenuItemType,
        fragment: Fragment
    ) {
        // requireContext throws if the fragment is no longer attached when the action arrives.
        val ctx = fragment.requireContext()

        quickActionHandler.handleQuickAction(
            ctx,
            fragment,
            quickActionMenuItemType,
            tripFilter,
            this
        )
    }

    override fun onQuickMenuClicked(quickActionMenuItem: CoachMark?) {
        // A null coach mark or null targetType leaves quickAction null, so the preference is left
        // unchanged.
        val quickAction = quickActionMenuItem?.targetType?.let {
            CoachMarkType.fromType(
                it
            )
        }

        if (quickAction == CoachMarkType.quickActionMenuButton) {
            preferences.setShowQuickMenuCoachMark(false)
        }
    }

    override fun updateMenuTitles() {
        // Only the two-tab menu contains both items, so titles are rewritten only when it was
        // inflated.
        if (sessionManager.isTripListWithoutDriverEnabled()) {
            bottomNavigationMyTrips.menu.findItem(R.id.bottomNavigationMyTripsTripsList).title =
                Translations.get("my_trips")
            bottomNavigationMyTrips.menu.findItem(R.id.bottomNavigationMyTripsTripsListWithoutDriver).title =
                Translations.get("trip_list_without_driver")
        }

        when (bottomNavigationMyTrips.selectedItemId) {
            R.id.bottomNavigationMyTripsTripsList -> tripListFragment?.updateTexts()
            R.id.bottomNavigationMyTripsTripsListWithoutDriver -> tripListWithoutDriverFragment?.updateTexts()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        // Reload the trip filter when a launched screen reports a change
        if (requestCode == 20000 || requestCode == 20001) {
            // Both request codes share this handling; any other result code leaves the current
            // filter untouched.
            if (resultCode == 2000) {
                loadTripFilter()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackScreen("MyTrips")

        // Gives loadItems a filter before the first subscription result arrives.
        tripFilter = sessionManager.getTripFilter()

        // The menu is inflated before the listener and selection below, since those rely on its
        // item ids.
        if (sessionManager.isTripListWithoutDriverEnabled()) {
            bottomNavigationMyTrips.inflateMenu(R.menu.bottom_navigation_my_trips_and_trips_without_driver)
        } else {
            bottomNavigationMyTrips.inflateMenu(R.menu.bottom_navigation_my_trips)
        }

        bottomNavigationMyTrips.setOnNavigationItemSelectedListener {
            onBottomNavItemSelected(it)
        }

        // Setting the selection after the listener is attached runs onBottomNavItemSelected, which
        // creates and shows the first list fragment.
        bottomNavigationMyTrips.selectedItemId = R.id.bottomNavigationMyTripsTripsList
    }

    override fun onDestroy() {
        // Disposing first stops results from reaching an activity that is being destroyed.
        disposable?.dispose()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        val isTrackingOn = sessionManager.isTrackingOn()
        // A missing user id becomes -1, so one comparison rules out both a null id and a -1 id.
        val vdpUserId = sessionManager.getUserId()
            ?: -1

        if (isTrackingOn && vdpUserId != -1) {
            subscribeToTrips()
        }

        scheduleCoachMark()
    }

    override fun onPause() {
        // Cancels a coach mark still waiting to fire, so it cannot appear after the screen has
        // left the foreground.
        coachMarkHandler.removeCallbacks(coachMarkRunnable)

        super.onPause()
    }

    override fun onDataCleared() {

    }

    /**
     * Only the fragment for the selected tab retries; if its reference is null nothing happens.
     */
    override fun onRetry() {
        when (bottomNavigationMyTrips.selectedItemId) {
            R.id.bottomNavigationMyTripsTripsList -> tripListFragment?.retry()
            R.id.bottomNavigationMyTripsTripsListWithoutDriver -> tripListWithoutDriverFragment?.retry()
        }
    }

}
