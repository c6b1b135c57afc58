/*
 * Passes rental-trip data between screens. Each container is turned into a JSON string with Gson
 * and stored under a fixed key, in an Intent extra for the trips list activity or in a Bundle for
 * the details fragment. The get helpers read the string back with the same key. The screen that
 * opens the list uses request code 1000, and the list returns to its caller with result code 2000,
 * so code that handles these results must use the same numbers.
 */
package app.rentaltrip.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import app.rentaltrip.RentalTripDetailsInputDataContainer as MeldeLorDetailsInput
import com.tortevio.unified.mvvm.common.rentaltripdetails.RentalTripDetailsFragment
import com.tortevio.unified.mvvm.common.rentaltripslist.RentalTripsListActivity
import com.google.gson.Gson

class RentalTripNavigation {

    companion object {

        fun returnBackToTheCallingActivity(
            activity: Activity,
            rentalTripsListData: RentalTripsListDataContainer?
        ) {
            val data = Intent()
            // putTripsListData writes nothing for a null container, so the caller's
            // getRentalTripsListData then returns null.
            putTripsListData(data, rentalTripsListData)

            // This is 2000, not RESULT_OK (-1), so the caller must check for 2000. setResult has
            // to run before finish() for the data to be delivered.
            activity.setResult(2000, data)
            activity.finish()
        }

        fun openRentalTripsListScreen(
            context: Context,
            fragment: Fragment,
            rentalTripsListData: RentalTripsListDataContainer?
        ) {
            val data = Intent(context, RentalTripsListActivity::class.java)
            putTripsListData(data, rentalTripsListData)

            // The activity is started from the fragment, so the fragment's own onActivityResult
            // receives request code 1000.
            fragment.startActivityForResult(data, 1000)
        }


        fun openMeldeLorDetailsScreen(
            fromFragment: Fragment,
            meldeLorDetailsInputDataContainer: MeldeLorDetailsInput
        ) {
            val fragment = RentalTripDetailsFragment()
            val args = Bundle()

            putTripDetailsInput(args, meldeLorDetailsInputDataContainer)

            fragment.arguments = args
            // The details screen takes its input only from arguments, which it reads through
            // getMeldeLorDetailsInput.
            fromFragment.replaceFragment(fragment)
        }

        fun getRentalTripsListData(intent: Intent?): RentalTripsListDataContainer? {
            intent ?: return null

            val value = intent.getStringExtra(EXTRA_RENTAL_TRIPS_LIST_DATA_CONTAINER_KEY)
            // If the extra is missing, the string is null, and Gson returns null for null input
            // instead of throwing.
            val data = Gson().fromJson(value, RentalTripsListDataContainer::class.java)

            return data
        }

        fun getMeldeLorDetailsInput(bundle: Bundle?): MeldeLorDetailsInput? {
            bundle ?: return null

            val value = bundle.getString(EXTRA_RENTAL_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY)
            // A null container stored by putTripDetailsInput comes back as null here.
            return Gson().fromJson(value, MeldeLorDetailsInput::class.java)
        }

        fun putTripsListData(
            data: Intent,
            rentalTripsListDataContainer: RentalTripsListDataContainer?
        ) {
            rentalTripsListDataContainer?.let {
                data.putExtra(
                    EXTRA_RENTAL_TRIPS_LIST_DATA_CONTAINER_KEY,
                    Gson().toJson(it)
                )
            }
        }

        fun putTripDetailsInput(
            args: Bundle,
            meldeLorDetailsInputDataContainer: MeldeLorDetailsInput?
        ) {
            // Unlike putTripsListData, this always writes the key. Gson turns a null container
            // into the text "null", which fromJson reads back as null.
            args.putString(
                EXTRA_RENTAL_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY,
                Gson().toJson(meldeLorDetailsInputDataContainer)
            )
        }

        /**
         * The put and get helpers share these keys. Changing one key on one side only breaks the
         * round trip and makes every read return null.
         */
        private const val EXTRA_RENTAL_TRIPS_LIST_DATA_CONTAINER_KEY =
            "EXTRA_RENTAL_TRIPS_LIST_DATA_CONTAINER_KEY"

        private const val EXTRA_RENTAL_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_RENTAL_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY"
    }
}
