/*
 * Runs a two-tab bottom-navigation screen for one vehicle. One tab shows car information and the
 * other a trips list. Each tab's fragment is built when that tab is selected and kept in a field,
 * so broadcasts, activity results and rental-car callbacks can update or reload it later. Device
 * broadcasts are received between onCreate and onDestroy. The activity also feeds the quick-action
 * handler its arguments and menu items, and on every resume it starts or continues the coach-mark
 * sequence.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mycarmodule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.access.UserAccess
import app.base.BottomNavActivity
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import i18n.normalize
import app.machines3.QuickActionButtonType
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.push.token.SettingsStorage
import app.quickaction.QuickActionArgs
import app.quickaction.QuickActionHandler
import app.quickaction.RentalCarCallback
import app.quickactions.VehicleQuickActionMenu
import app.trips2.TripsIntentHelper
import coachmark.CoachMarkConfig
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.drivercarinfo.DriverCarInfoFragment
import com.tortevio.unified.mvvm.common.drivertripslist.DriverTripsListFragment
import com.tortevio.unified.mvvm.mycarmodule.tripslist.MyCarTripsListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import device.info.IntentExtras
import java.util.Date
import org.koin.android.ext.android.getKoinScope

class MyCarTabActivity : BottomNavActivity(), RentalCarCallback, QuickActionArgs {

    /**
     * Each Koin lookup is lazy, so the scope is queried on first access rather than at
     * construction.
     */
    private val carSettings: SettingsStorage by lazy { getKoinScope().get<SettingsStorage>() }
    private val quickActionProvider: VehicleQuickActionMenu by lazy { getKoinScope().get<VehicleQuickActionMenu>() }
    private val deviceInfoProvider: UserAccess by lazy { getKoinScope().get<UserAccess>() }
    private val quickActionDisplayer: QuickActionHandler by lazy {
        getKoinScope().get<QuickActionHandler>()
    }

    /**
     * Set when the matching tab is first shown and kept after switching tabs, so both stay null
     * until then and every use goes through a safe call.
     */
    private var driverCarInfoFragment: DriverCarInfoFragment? = null
    private var myCarTripsListFragment: MyCarTripsListFragment? = null

    /**
     * Ignores the broadcast when the device extra carries no machine; otherwise the machine's id
     * goes to both fragments.
     */
    private val deviceMovedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val move = IntentExtras.getDevice(intent).machine
            move?.let {
                val newCarId = it.machineId
                updateFragmentsCarId(newCarId)
            }
        }
    }
    private val deviceReplacedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshFragments()
        }
    }

    /**
     * Either fragment may still be null, in which case that half is skipped.
     */
    private fun updateFragmentsCarId(carId: Int) {
        driverCarInfoFragment?.updateCarId(carId)
        myCarTripsListFragment?.updateSelectedCount(carId)
    }

    /**
     * Looks the navigation view up on each call and compares its current item id with the trips
     * tab.
     */
    private fun isTripsTabSelected() = findViewById<BottomNavigationView>(
        ViewIds.bottomNavigationView
    ).selectedItemId == R.id.bottomNavigationMyCarTripsList

    override val accidentReport: Machine?
        get() = deviceInfoProvider.contractSettings

    /**
     * A date is offered only while the trips tab is current; a trips fragment left from an earlier
     * visit does not count.
     */
    override val date: Date?
        get() = if (isTripsTabSelected()) {
            myCarTripsListFragment?.selectedDate
        } else {
            null
        }

    /**
     * No positioned machine is ever supplied from this screen.
     */
    override val driverIdLight: MachineWithPosition?
        get() = null

    override val quickActionMenuItems: List<VehicleControlOverviewItem2>
        get() = quickActionProvider.buildQuickActions()

    /**
     * Only request code 73700 is acted on: result 1 reloads both fragments and result 2 leaves as
     * if back were pressed. Other codes get only the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 73700) {
            when (resultCode) {
                1 -> {
                    refreshFragments()
                }
                2 -> {
                    onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterDeviceReceivers in onDestroy, so broadcasts are handled for the
        // whole life of the activity.
        registerDeviceReceivers()

        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_my_car)
        // Every selection, reselection included, builds a new fragment and overwrites the stored
        // field. Returning true lets the item show as selected even when the else branch yields no
        // fragment.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener { item ->
            val fragment: BaseFragment? = when (item.itemId) {
                R.id.bottomNavigationDriverCarInformation -> {
                    // A missing flag in the launch intent is treated as false.
                    val showCar = TripsIntentHelper.getShouldShowMelreFenFlow(intent) ?: false
                    // With no contract machine the fragment receives -1 as the device id.
                    val deviceId = deviceInfoProvider.contractSettings?.machineId?.toInt() ?: -1

                    DriverCarInfoFragment.newInstance(normalize("my_car"), deviceId, showCar, false, true, true, true).apply {
                        driverCarInfoFragment = this
                    }
                }
                R.id.bottomNavigationMyCarTripsList -> {

                    // This may be null; MyCarTripsListFragment.newInstance receives it as it is.
                    val tripsArgs = TripsIntentHelper.getTripsListInputDataContainer(intent)

                    val fragment = MyCarTripsListFragment.newInstance(tripsArgs)
                    myCarTripsListFragment = fragment
                    fragment
                }
                else -> null
            }

            // Swaps the container's content with a fade, replacing whichever tab fragment was
            // there.
            if (fragment != null) {
                supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    replace(R.id.containerLayout, fragment)
                    commit()
                }
            }
            return@setOnNavigationItemSelectedListener true
        }

        // Opens on the trips tab only when the launch intent carries trips-list input; for
        // example, a plain launch with no such data opens the car info tab.
        val firstTabMenuId = if (TripsIntentHelper.getTripsListInputDataContainer(intent) != null) {
            R.id.bottomNavigationMyCarTripsList
        } else {
            R.id.bottomNavigationDriverCarInformation
        }
        // Setting selectedItemId fires the listener above, which is why the listener is installed
        // first: it creates the first fragment.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = firstTabMenuId
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterDeviceReceivers()
    }

    override fun onResume() {
        super.onResume()
        scheduleCoachMark()
    }

    /**
     * Refreshes only the fragment behind the visible tab; the hidden one keeps its data.
     */
    override fun onRentalCarSelected() {
        when (findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId) {
            R.id.bottomNavigationDriverCarInformation ->
                driverCarInfoFragment?.refreshCarInfo()
            R.id.bottomNavigationMyCarTripsList ->
                myCarTripsListFragment?.refreshTrips()
        }
    }

    /**
     * Passes this activity both as the argument source and as the rental-car callback, so a
     * selection made there comes back to onRentalCarSelected.
     */
    override fun dispatchQuickActionItem(quickActionMenuItemType: VehicleControlAction, fragment: Fragment) {
        quickActionDisplayer.handleQuickAction(
            fragment.requireContext(),
            fragment,
            navigationType,
            quickActionMenuItemType,
            this,
            this
        )
    }

    override val navigationType: MenuItem2
        get() = MenuItem2.myCar

    /**
     * Returns early on a null config or target, and ignores every button type except the
     * quick-action menu button. For that button it clears the stored flag so scheduleCoachMark
     * stops showing it, then lets the car info fragment continue its own coach marks.
     */
    override fun onCoachMarkRequested(config: CoachMarkConfig?) {
        val targetId = config?.targetId ?: return
        val quickActionButtonType = QuickActionButtonType.fromType(targetId)
        quickActionButtonType?.let {
            when (it) {
                QuickActionButtonType.quickActionMenuButton -> {
                    carSettings.setShouldShowMyCarQuickActionMenuButtonCoachMark(false)
                    driverCarInfoFragment?.continueCoachMarks()
                }
                else -> {}
            }
        }
    }

    /**
     * The two action strings must match the ones the senders broadcast with, or the receivers
     * never fire.
     */
    private fun registerDeviceReceivers() {
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(
                deviceMovedReceiver,
                IntentFilter("DeviceMovedForDefaultVehicle")
            )
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(
                deviceReplacedReceiver,
                IntentFilter("DeviceReplacedForDefaultVehicle")
            )
    }

    /**
     * Reloads both fragments regardless of which tab is visible.
     */
    private fun refreshFragments() {
       driverCarInfoFragment?.refreshData()
       myCarTripsListFragment?.reloadData()
    }

    /**
     * While the flag is still set, each resume posts the quick-menu coach mark to the main looper
     * after a 1000 ms delay. Once onCoachMarkRequested clears the flag, resumes go straight to the
     * car info fragment's coach marks.
     */
    private fun scheduleCoachMark() {
        if (carSettings.shouldShowMyCarQuickActionMenuButtonCoachMark()) {
            Handler(Looper.getMainLooper()).postDelayed({
                showQuickActionCoachMark(
                    QuickActionButtonType.quickActionMenuButton.type,
                    normalize("coach_mark_quick_menu_button_description_my_car")
                )
            }, 1000)
        } else {
            driverCarInfoFragment?.continueCoachMarks()
        }
    }

    /**
     * Undoes both registrations from onCreate, using the same receiver instances.
     */
    private fun unregisterDeviceReceivers() {
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(deviceMovedReceiver)
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(deviceReplacedReceiver)
    }
}
