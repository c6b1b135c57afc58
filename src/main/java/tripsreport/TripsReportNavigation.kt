/*
 * Builds Intents that open the rental trips list, the trips report and the my-car trips list, and
 * ends the report screen with a month date result. The report input travels as a Gson JSON string
 * and the month date as epoch milliseconds, each under its own extra key. The matching getters
 * read them back with the same keys. openTripsReport starts the report for result with request
 * code 1007, and the started activity can answer with 2001, 2002 or 2003 plus the month date.
 */
package tripsreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.driver.trips.DriverTripsListInputDataContainer
import app.rentaltrip.navigation.RentalTripNavigation
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.trips2.TripsIntentHelper
import com.tortevio.unified.mvvm.common.rentaltripslist.RentalTripsListActivity
import com.tortevio.unified.mvvm.mycarmodule.tripsreport.MyCarTripsListActivity
import com.tortevio.unified.mvvm.mycarmodule.tripsreport.TripsReportActivity
import com.google.gson.Gson
import java.util.Date

class TripsReportNavigation {
    companion object TripsReportNavigator {

        private fun putInputDataContainer(intent: Intent,
                                  tripsReportInputDataContainer: TripsReportInputDataContainer?) {
            // A null container adds no extra, so getInputDataContainer later returns null for that
            // Intent.
            tripsReportInputDataContainer?.let { inputDataContainer ->
                intent.putExtra("EXTRA_TRIPS_REPORT_INPUT_DATA_CONTAINER_KEY",
                    Gson().toJson(inputDataContainer))
            }
        }

        private fun putMonthDate(intent: Intent,
                                 date: Date?) {
            date?.let { monthDate ->
                intent.putExtra("EXTRA_TRIPS_REPORT_MONTH_DATE_KEY",
                    monthDate.time)
            }
        }

        fun getInputDataContainer(intent: Intent?): TripsReportInputDataContainer? {
            intent ?: return null
            // If the extra is absent, getStringExtra returns null, and Gson's fromJson returns
            // null for null input. A missing container therefore gives null rather than an
            // exception.
            return Gson().fromJson(
                intent.getStringExtra("EXTRA_TRIPS_REPORT_INPUT_DATA_CONTAINER_KEY"),
                TripsReportInputDataContainer::class.java)
        }

        fun getMonthDate(intent: Intent?): Date? {
            intent ?: return null
            // This check comes first because getLongExtra would otherwise return the default 0,
            // and a missing date would look like the epoch start.
            if (!intent.hasExtra("EXTRA_TRIPS_REPORT_MONTH_DATE_KEY"))
                return null
            // Rebuilds the Date from the stored milliseconds; for example, an extra of 5000 gives
            // a Date whose time is 5000.
            return Date().also { date ->
                date.time = intent.getLongExtra("EXTRA_TRIPS_REPORT_MONTH_DATE_KEY",
                    0)
            }
        }

        fun openRentalTripsList(
            context : Context, fragment: Fragment,
            rentalTripsListDataContainer : RentalTripsListDataContainer?
        ) {
            val intent = Intent(context, RentalTripsListActivity::class.java)

            RentalTripNavigation.putTripsListData(
                intent, rentalTripsListDataContainer
            )

            fragment.startActivity(intent)
        }

        fun openTripsReport(context : Context, fragment: Fragment,
                            tripsReportInputDataContainer: TripsReportInputDataContainer) {
            val intent = Intent(context, TripsReportActivity::class.java)

            putInputDataContainer(intent, tripsReportInputDataContainer)

            fragment.startActivityForResult(intent, 1007)
        }

        /**
         * The three month finish helpers differ only in the result code. Each stores the date as
         * milliseconds so the caller can read it back with getMonthDate.
         */
        fun finishWithMonthCode2001(activity: Activity, date: Date) {
            val intent = Intent()
            putMonthDate(intent, date)
            activity.setResult(2001, intent)
            activity.finish()
        }

        fun finishWithMonthCode2002(activity: Activity, date: Date) {
            val intent = Intent()
            putMonthDate(intent, date)
            activity.setResult(2002, intent)
            activity.finish()
        }

        fun finishWithMonthCode2003(activity: Activity, date: Date) {
            val intent = Intent()
            putMonthDate(intent, date)
            activity.setResult(2003, intent)
            activity.finish()
        }

        fun openMyCarTripsList(
            context : Context, fragment: Fragment,
            tripsListInputDataContainer : DriverTripsListInputDataContainer
        ) {
            val intent = Intent(context, MyCarTripsListActivity::class.java)

            TripsIntentHelper.putTripsListInputDataContainer(
                intent, tripsListInputDataContainer
            )

            fragment.startActivity(intent)
        }
    }
}
