/*
 * Opens the screen for a chosen quick action. The injected rules handler gets the first chance,
 * and only when it declines does the local when pick a launcher, passing the fragment, its
 * activity or values from QuickActionArgs. The result is true whenever either path claims the
 * action, even if a launcher then opens nothing because its input, the user or the activity is
 * null. It is false only for action types that neither path handles.
 */
package app.quickaction

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import accident.report.ReportAccidentInputDataContainer
import accident.report.ReportAccidentNavigation
import app.access.UserAccess
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.machines3.ControlMode
import app.machines3.VehicleControlAction
import app.carstatus.CarStatusInputDataContainer
import app.carstatus.CarStatusNavigator
import app.tripjournal.TripJournalInputDataContainer
import app.tripjournal.TripJournalLauncher
import com.tortevio.unified.mvvm.other.locations.locationsoverview.LocationsOverviewActivity
import driverlight.ui.DriverLightNavigator
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class QuickActionHandler: KoinComponent {
    /**
     * Consulted first for every action; when it returns true, no local launcher runs.
     */
    private val rules: app.quickactions2.QuickActionHandler by inject()
    private val session: UserAccess by inject()

    private fun launchDriverIdLightCheckIn(context: Context, fragment: Fragment, driverIdLight: MachineWithPosition?) {
        // The navigator needs the host activity, so nothing opens while the fragment has none.
        fragment.activity?.let { activity ->
            DriverLightNavigator.openSettingsForResult(context, activity, driverIdLight, true)
        }
    }

    /**
     * Unlike check-in, this passes no machine to the navigator.
     */
    private fun launchDriverIdLightCheckOut(context: Context, fragment: Fragment) {
        fragment.activity?.let { activity ->
            DriverLightNavigator.openTabForResult(context, activity)
        }
    }

    private fun launchAccidentReport(context: Context, fragment: Fragment, vehicle: Machine?, menuItem: MenuItem2) {
        // Without a vehicle no screen opens, yet handleQuickAction still reports true.
        vehicle?.let {
            ReportAccidentNavigation.openReportAccident(context, fragment, ReportAccidentInputDataContainer(it, menuItem))
        }
    }

    private fun launchSendJournalEmail(context: Context, fragment: Fragment, startDate: Date?) {
        // Runs only when the session returns a user; otherwise nothing opens.
        session.getUser()?.let {
            val mode = ControlMode.userMode
            // The user goes on the mode before the mode is wrapped into the journal input.
            mode.user = it
                val input = TripJournalInputDataContainer(mode, startDate)
                TripJournalLauncher.startSelsaTix(context, fragment, input)
        }
    }

    private fun openLocationsOverview(context: Context, fragment: Fragment) {
        val intent = Intent(context, LocationsOverviewActivity::class.java)
        // Started from the fragment itself, with no activity check as in the other launchers.
        fragment.startActivity(intent)
    }

    private fun openVelvoRio(context: Context, fragment: Fragment, startingWith: Date?) {
        fragment.activity?.let {
            // The start date may be null; it is passed on as it is.
            CarStatusNavigator.start(context, it, CarStatusInputDataContainer(startingWith))
        }
    }

    fun handleQuickAction(context: Context,
                          fragment: Fragment,
                          parentModule: MenuItem2,
                          quickActionMenuItemType: VehicleControlAction,
                          rentalCarCallback: RentalCarCallback?,
                          quickActionArgs: QuickActionArgs?): Boolean {
        // Local handling is reached only when the rules handler returns false.
        if (!rules.handleQuickAction(context, fragment, parentModule, quickActionMenuItemType)) {
            when (quickActionMenuItemType) {
                VehicleControlAction.rentalCar -> {
                    rentalCarCallback?.onRentalCarSelected()
                }
                VehicleControlAction.reportAccident -> {
                    launchAccidentReport(context, fragment, quickActionArgs?.accidentReport, parentModule)
                }
                // The same date argument also feeds the velvoRio branch below.
                VehicleControlAction.sendValleVelEmailForUser -> {
                    launchSendJournalEmail(context, fragment, quickActionArgs?.date)
                }
                VehicleControlAction.createLocation -> {
                    openLocationsOverview(context, fragment)
                }
                VehicleControlAction.driverIdLightCheckedIn -> {
                    launchDriverIdLightCheckIn(context, fragment, quickActionArgs?.driverIdLight)
                }
                VehicleControlAction.driverIdLightCheckedOut -> {
                    launchDriverIdLightCheckOut(context, fragment)
                }
                VehicleControlAction.velvoRio -> {
                    openVelvoRio(context, fragment, quickActionArgs?.date)
                }
                else -> {
                    // The only path that yields false; every matched branch falls through to true.
                    return false
                }
            }
        }
        return true
    }

}
