/*
 * Hosts a bottom-navigation screen that swaps between a vehicle-information fragment and a
 * trips-list fragment, and supplies quick-action data and callbacks to the quick-action handler.
 * In onCreate, the menu and the starting tab are chosen from the session state and an intent flag.
 * Selecting a tab runs onNavigationItemSelected, which builds a new fragment and keeps a reference
 * to it. Later refresh events and qualifying activity results use the stored vehicle fragment to
 * reload the selected vehicle. onResume starts a trip-status subscription and schedules a coach
 * mark; onDestroy disposes that subscription.
 */
package com.tortevio.unified.mvvm.mytripsmodule

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.base.BottomNavActivity
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.machines3.QuickActionSlotType
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.telbeno.EventViewModel
import app.push.token.SettingsStorage
import app.quickaction.QuickActionArgs
import app.quickaction.QuickActionHandler
import app.quickaction.RentalCarCallback
import app.quickactions.DriverQuickActionMenu
import app.trip.TripApi
import app.trips8.MyTripsTabIntents
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.drivercarinfo.DriverCarInfoFragment
import com.tortevio.unified.mvvm.mytripsmodule.tripslist.MyTripsTripsListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import coachmark.CoachMarkConfig
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date

class MyTripsTabActivity : BottomNavActivity(), RentalCarCallback,
    QuickActionArgs {
    /**
     * Holds the current trip-status subscription so that a later subscribeToTrips call or
     * onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * Set only when the vehicle tab builds its fragment, so it stays null until that tab has been
     * shown once.
     */
    private var carInfoFragment: DriverCarInfoFragment? = null
    private var tripsListFragment: MyTripsTripsListFragment? = null
    private val mainViewModel: EventViewModel by viewModel()

    private val myTripsViewModel: UserAccess by inject()

    private val tripsRepository: TripApi by inject()

    private val coachMarkManager: SettingsStorage by inject()
    private val tripsMapper: DriverQuickActionMenu by inject()
    private val quickActionHelper: QuickActionHandler by inject()

    /**
     * Looks up the navigation view on each read, so it reflects the tab selected at that moment.
     */
    private val isMyTripsTabSelected: Boolean
        get() =
            findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId ==
                R.id.bottomNavigationMyTripsTripsList

    /**
     * Observing with the activity as lifecycle owner means events are delivered only while the
     * activity is active, and the observer is removed when the activity is destroyed.
     */
    private fun observeRefresh() {
        mainViewModel.getEvent.observe(this) { onRefreshEvent(it) }
    }

    /**
     * The event value is ignored; any emission reloads the vehicle info.
     */
    private fun onRefreshEvent(
        void: Void?
    ) {
        refreshCarInfo()
    }

    @SuppressLint("CheckResult")
    private fun subscribeToTrips() {
        // Disposes any earlier subscription first, so repeated onResume calls keep at most one
        // subscription alive.
        disposable?.dispose()
        disposable =
            tripsRepository.getTripStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { }
                )
    }

    private fun refreshCarInfo() {
        // Passes -1 when no id is selected; if the vehicle fragment was never created, the safe
        // call makes this a no-op.
        val selectedId = myTripsViewModel.selectedId ?: -1
        carInfoFragment?.refreshVehicle(
            selectedId
        )
    }

    private fun onCarInfoChanged() {
        refreshCarInfo()
    }

    /**
     * Every selection builds a fresh fragment and replaces whatever is in the container, so
     * fragment state is not kept across tab switches.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment: BaseFragment? =
            when (item.itemId) {
                R.id.bottomNavigationDriverCarInformation ->
                    DriverCarInfoFragment.newInstance(
                        "vehicle".normalize(),
                        myTripsViewModel.selectedId
                            ?: -1,
                        includeCarAndTripSwitcher =
                            false,
                        showTitle = true,
                        showTripsList = false,
                        showOverview = false,
                        showTab = false
                    ).also {
                        carInfoFragment = it
                    }

                R.id.bottomNavigationMyTripsTripsList ->
                    MyTripsTripsListFragment()
                        .also {
                            tripsListFragment = it
                        }

                else -> null
            }

        fragment?.let {
            supportFragmentManager
                .beginTransaction()
                .apply {
                    setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                    replace(
                        R.id.containerLayout,
                        it
                    )
                    commit()
                }
        }

        // Returning true lets the navigation view mark the tapped item as selected.
        return true
    }

    override fun onRentalCarSelected() {
    }

    private fun scheduleCoachMark() {
        // Asks storage whether the coach mark is still pending, so it is scheduled only until
        // onCoachMarkRequested clears the flag.
        if (coachMarkManager.shouldShowMyTripsQuickActionMenuButtonCoachMark())
            {
            // Posting with a 1000 ms delay on the main looper runs showCoachMark on the UI thread
            // after the screen has had time to lay out.
            Handler(Looper.getMainLooper()).postDelayed({ showCoachMark() }, 1000)
        }
    }

    private fun showCoachMark() {
        showQuickActionCoachMark(
            QuickActionSlotType
                .quickActionMenuButton
                .type,
            "coach_mark_quick_menu_button_description_my_trips".normalize()
        )
    }

    /**
     * Maps the config's target id back to a slot type. Only the quick-action menu button clears
     * the stored flag, which keeps later onResume calls from scheduling that coach mark again.
     */
    override fun onCoachMarkRequested(config: CoachMarkConfig?) {
        config
            ?.targetId
            ?.toInt()
            ?.let { QuickActionSlotType.fromType(it) }
            ?.let {
                when (it) {
                    QuickActionSlotType.quickActionMenuButton ->
                        coachMarkManager.setShouldShowMyTripsQuickActionMenuButtonCoachMark(false)

                    else -> { // do nothing
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A valid session gets the full menu with a vehicle tab, whose title is then set from the
        // normalized "vehicle" key. Otherwise, the menu without that overview tab is inflated.
        if (myTripsViewModel.isSessionValid)
        {
            findViewById<BottomNavigationView>(com.tortevio.unified.ViewIds.bottomNavigationView)
                .inflateMenu(R.menu.bottom_navigation_my_trips)
            findViewById<BottomNavigationView>(com.tortevio.unified.ViewIds.bottomNavigationView)
                .menu
                .findItem(R.id.bottomNavigationDriverCarInformation)
                .title = "vehicle".normalize()
        } else {
            findViewById<BottomNavigationView>(com.tortevio.unified.ViewIds.bottomNavigationView)
                .inflateMenu(R.menu.bottom_navigation_my_trips_without_overview)
        }

        // The listener must be attached before selectedItemId is assigned below, because that
        // assignment fires it and so displays the first fragment.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
            .setOnNavigationItemSelectedListener { onNavigationItemSelected(it) }

        val defaultItemSelected =
            if (myTripsViewModel.isSessionValid) {
                R.id.bottomNavigationDriverCarInformation
            } else {
                R.id.bottomNavigationMyTripsTripsList
            }
        // The intent flag wins over the default. For example, a valid session with the flag set
        // opens the trips list, not the vehicle tab.
        val itemSelected =
            if (MyTripsTabIntents.shouldShowTripsList(intent).not()) {
                defaultItemSelected
            } else {
                R.id.bottomNavigationMyTripsTripsList
            }
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
            .selectedItemId = itemSelected

        observeRefresh()
    }

    /**
     * Gives the trips list's selected date only while that tab is active. It is null on the
     * vehicle tab or if the list fragment has not been created.
     */
    override val date: Date?
        get() =
            if (isMyTripsTabSelected) tripsListFragment?.selectedDate else null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either request code refreshes the vehicle info only when paired with result code 2000.
        // Every other combination is ignored.
        when (requestCode) {
            20000 -> {
                if (resultCode == 2000) {
                    onCarInfoChanged()
                }
            }
            20001 -> {
                if (resultCode == 2000) {
                    onCarInfoChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        disposable?.dispose()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        val sessionValid = myTripsViewModel.isSessionValid
        val selectedId = myTripsViewModel.selectedId ?: -1
        // Subscribes only when the session is valid and a real id is selected. For example, a null
        // id becomes -1 and skips the subscription.
        if (sessionValid && selectedId != -1) {
            subscribeToTrips()
        }

        scheduleCoachMark()
    }

    /**
     * The quick-action menu is rebuilt from the current recommended device on every read.
     */
    override val quickActionMenuItems: List<VehicleControlOverviewItem2>
        get() {
            val theme = myTripsViewModel.recommendedDevice
            return tripsMapper
                .buildQuickActions(theme)
        }

    override val driverIdLight: MachineWithPosition?
        get() = myTripsViewModel.recommendedDevice

    override val accidentReport: Machine?
        get() = myTripsViewModel.recommendedDevice

    override fun dispatchQuickActionItem(
        quickActionMenuItemType: VehicleControlAction,
        fragment: Fragment
    ) {
        // Passes this activity as both the rental-car callback and the argument source, so the
        // handler can call back into onRentalCarSelected and read the date and device properties.
        quickActionHelper.handleQuickAction(
            context = fragment.requireContext(),
            fragment = fragment,
            parentModule = navigationType,
            quickActionMenuItemType = quickActionMenuItemType,
            rentalCarCallback = this,
            quickActionArgs = this
        )
    }

    override val navigationType: MenuItem2
        get() = MenuItem2.myTrips
}
