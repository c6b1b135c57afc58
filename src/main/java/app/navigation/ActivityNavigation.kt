/*
 * Builds explicit intents for the app's feature screens and starts them, from stateless functions
 * on the companion object. Every open function follows the same path: it creates an Intent aimed
 * at one activity class, optionally attaches data, and starts it through the given fragment. The
 * main menu is the exception. Its intent is built separately by createMainMenuIntent with a
 * clear-top flag, and launch can adjust it before starting. Nothing is shared between calls, so
 * the functions can be called in any order.
 */
package app.navigation

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import app.devicemessages.InstallationRouter
import app.devicemessages.TabDefaultView
import com.tortevio.unified.activities.DocumentsActivity
import com.tortevio.unified.activities.ValleVelActivity
import com.tortevio.unified.activities.TimeFilingActivity
import com.tortevio.unified.mvvm.dailycheckmodule.DailyCheckTabActivity
import com.tortevio.unified.mvvm.drivingbehaviormodule.GalreRioTabActivity
import com.tortevio.unified.mvvm.expensesmodule.ExpensesTabActivity
import com.tortevio.unified.mvvm.installationmodule.InstallationTabActivity
import com.tortevio.unified.mvvm.machinesmodule.MachinesTabActivity
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.unified.mvvm.managejournalmodule.ManageJournalTabActivity
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import com.tortevio.unified.mvvm.myfleetmodule.ValraLioTabActivity
import com.tortevio.unified.mvvm.mytoolsmodule.MyToolsTabActivity
import com.tortevio.unified.mvvm.mytripsmodule.MyTripsTabActivity
import com.tortevio.unified.mvvm.operationmodule.ZalviFenActivity
import com.tortevio.unified.mvvm.rentalmodule.RentalTabActivity
import com.tortevio.unified.mvvm.temperaturemodule.TemperatureTabActivity
import com.tortevio.unified.mvvm.toolsinstallationmodule.ToolsInstallationTabActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.VehicleControlTabActivity
import com.tortevio.unified.mvvm.workordermodule.WorkOrderTabActivity

class ActivityNavigation {
    /**
     * Being a companion object, these functions are called as ActivityNavigation.openX(...)
     * without creating an instance, and they keep no state of their own.
     */
    companion object Launcher {
        /**
         * Assigning flags replaces any existing flags instead of OR-ing them in. On this fresh
         * intent that leaves only FLAG_ACTIVITY_CLEAR_TOP. If MainMenuActivity is already in the
         * task, the activities above it are finished and it is brought forward instead of a second
         * copy being stacked.
         */
        fun createMainMenuIntent(context: Context): Intent {
            val i = Intent(context, MainMenuActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            return i
        }

        /**
         * The open functions share one precondition: the fragment must be attached to its host,
         * because Fragment.startActivity throws IllegalStateException otherwise. The context is
         * only used to build the intent's target component.
         */
        fun openDailyCheck(context: Context?, fragment: Fragment) {
            val i = Intent(context, DailyCheckTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openDocuments(context: Context?, fragment: Fragment) {
            val i = Intent(context, DocumentsActivity::class.java)
            fragment.startActivity(i)
        }

        fun openGalreRio(context: Context?, fragment: Fragment) {
            val i = Intent(context, GalreRioTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openExpenses(context: Context?, fragment: Fragment) {
            val i = Intent(context, ExpensesTabActivity::class.java)
            fragment.startActivity(i)
        }

        /**
         * This is the only open function that takes an extra argument. The view type is written
         * into the intent before startActivity, so the installation tab activity can read it when
         * it is created; putting it in after the start would not reach the launched screen.
         */
        fun openInstallation(
            context: Context?,
            fragment: Fragment,
            installationTabActivityViewType: TabDefaultView
        ) {
            val i = Intent(context, InstallationTabActivity::class.java)
            InstallationRouter.navigator.putTabDefaultView(i, installationTabActivityViewType)
            fragment.startActivity(i)
        }

        fun openMachines(context: Context?, fragment: Fragment) {
            val i = Intent(context, MachinesTabActivity::class.java)
            fragment.startActivity(i)
        }

        /**
         * modifyIntent runs after the clear-top flag is set, so it can add extras or flags. If it
         * assigns flags outright instead of OR-ing them, the clear-top behaviour is lost. Passing
         * null starts the main menu intent unchanged.
         */
        fun launch(context: Context, fragment: Fragment, modifyIntent: ((Intent) -> Unit)? = null) {
            val i = createMainMenuIntent(context)
            modifyIntent?.invoke(i)

            fragment.startActivity(i)
        }

        fun openManageJournal(context: Context?, fragment: Fragment) {
            val i = Intent(context, ManageJournalTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openMyCar(context: Context?, fragment: Fragment) {
            val i = Intent(context, MyCarTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openValraLio(context: Context?, fragment: Fragment) {
            val i = Intent(context, ValraLioTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openMyTools(context: Context?, fragment: Fragment) {
            val i = Intent(context, MyToolsTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openMyTrips(context: Context?, fragment: Fragment) {
            val i = Intent(context, MyTripsTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openValleVel(context: Context?, fragment: Fragment) {
            val i = Intent(context, ValleVelActivity::class.java)
            fragment.startActivity(i)
        }

        /**
         * The method name and the target class differ here, so callers asking for the operation
         * screen land in ZalviFenActivity.
         */
        fun openOperation(context: Context?, fragment: Fragment) {
            val i = Intent(context, ZalviFenActivity::class.java)
            fragment.startActivity(i)
        }

        fun openRental(context: Context?, fragment: Fragment) {
            val i = Intent(context, RentalTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openTemperature(context: Context?, fragment: Fragment) {
            val i = Intent(context, TemperatureTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openTimeFiling(context: Context?, fragment: Fragment) {
            val i = Intent(context, TimeFilingActivity::class.java)
            fragment.startActivity(i)
        }

        fun openToolsInstallation(context: Context?, fragment: Fragment) {
            val i = Intent(context, ToolsInstallationTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openVehicleControl(context: Context?, fragment: Fragment) {
            val i = Intent(context, VehicleControlTabActivity::class.java)
            fragment.startActivity(i)
        }

        fun openWorkOrder(context: Context?, fragment: Fragment) {
            val i = Intent(context, WorkOrderTabActivity::class.java)
            fragment.startActivity(i)
        }
    }
}
