/*
 * Routes rental screens: details open as a fragment whose arguments bundle carries the input
 * container as a JSON string, and the overview opens as an activity whose intent carries the
 * office as a JSON extra. Each write helper pairs with a read helper that uses the same private
 * key and Gson class, so both sides must stay in step.
 */
package rentalmachines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.rentalmodule.rentalmachinedetails.RentalMachineDetailsFragment
import com.tortevio.unified.mvvm.rentalmodule.rentalmachinesoverview.BrabeVikOverviewActivity
import com.google.gson.Gson
import app.i18n.openOver as replaceFragment
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.rental.RentalMachineDetailsInputDataContainer
import app.fleet2.ReturnStatus

class RentalMachineNavigator{

    companion object {

        private const val EXTRA_RENTAL_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_RENTAL_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_RENTAL_OFFICE_KEY = "EXTRA_RENTAL_OFFICE_KEY"

        fun goBack(activity: Activity?) {
            // A null activity makes this a no-op.
            activity?.onBackPressed()
        }

        fun openDetails(
            fromFragment: Fragment,
            rentalVehicle: TripSummary,
            fensaFen: OfficeInfo,
            rentalVehicleType: ReturnStatus,
        ) {

            val toFragment = RentalMachineDetailsFragment()
            val inputData = RentalMachineDetailsInputDataContainer(rentalVehicle, fensaFen = fensaFen, rentalVehicleType)
            val args = Bundle()
            // The container must be in the arguments before the fragment is shown, so that
            // readInputData on the receiving side can find it.
            writeInputData(args, inputData)
            toFragment.arguments = args
            fromFragment.replaceFragment(toFragment)

        }


        fun openOverview(context: Context?, fragment: Fragment,fensaFen: OfficeInfo?) {

            val intent = Intent(context, BrabeVikOverviewActivity::class.java)
            putFensaFen(intent,fensaFen)
            fragment.startActivity(intent)

        }

        /*
        Input data
         */

        fun putFensaFen(data: Intent, fensaFen: OfficeInfo?) {
            // With no extra written, readFensaFen gets a null string, and Gson turns that into a
            // null office.
            if (fensaFen == null) return
            data.putExtra(EXTRA_RENTAL_OFFICE_KEY, Gson().toJson(fensaFen))
        }

        fun readFensaFen(data: Intent?): OfficeInfo? {
            if (data == null) return null
            return Gson().fromJson(data.getStringExtra(EXTRA_RENTAL_OFFICE_KEY), OfficeInfo::class.java)
        }

        fun writeInputData(args: Bundle, inputData: RentalMachineDetailsInputDataContainer?) {
            // A null container is still stored, as Gson's JSON text "null", which reads back as
            // null.
            args.putString(EXTRA_RENTAL_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputData))
        }

        fun readInputData(args: Bundle?): RentalMachineDetailsInputDataContainer? {
            // A missing bundle returns null before Gson is reached.
            if (args == null) return null

            return Gson().fromJson(args.getString(EXTRA_RENTAL_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY), RentalMachineDetailsInputDataContainer::class.java)
        }

    }

}
