/*
 * Passes trip details between screens as Gson JSON in intents and bundles. Before writing, the
 * container's trips list is moved into the companion's trips field and cleared, and each read puts
 * a copy of that field back. A write must therefore come before its read, and the last write
 * decides the list that every later read gets. The finish calls close an activity with a result
 * code and the trip, and the open calls show list fragments over the caller.
 */
package app.tripdetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.openOver
import app.journal.entity.Trip
import com.tortevio.unified.mvvm.other.tripintentionslist.TripIntentionsListFragment
import com.tortevio.unified.mvvm.other.tripprojectslist.TripProjectsListFragment
import com.google.gson.Gson

class TripState {

    companion object TripNavigator {

        /**
         * These result codes are passed to setResult, and RESULT_UPDATED also serves as the
         * request code in startTripDetailsForResult.
         */
        private const val RESULT_CREATED = 1000
        private const val RESULT_UPDATED = 1001
        private const val RESULT_DELETED = 1002

        private const val EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY = "EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_TRIP_DETAILS_TRIP_KEY = "EXTRA_TRIP_DETAILS_TRIP_KEY"
        private const val EXTRA_TRIP_INTENTION_KEY = "EXTRA_TRIP_INTENTION_KEY"

        // Held in memory so the list is not serialized into intents and bundles.
        private var trips = emptyList<Trip>()

        /**
         * The result is set before finish so that it goes back with the closing activity. A null
         * trip leaves the result intent without a trip extra.
         */
        fun finishWithTripUpdate(activity: Activity, trip: Trip?) {
            activity.setResult(RESULT_UPDATED, Intent().also {
                putTripInIntent(data = it, trip = trip)
            })
            activity.finish()
        }

        fun finishWithTripDelete(activity: Activity, trip: Trip?) {
            activity.setResult(RESULT_DELETED, Intent().also {
                putTripInIntent(data = it, trip = trip)
            })
            activity.finish()
        }

        fun finishWithTripCreate(activity: Activity, trip: Trip?) {
            activity.setResult(RESULT_CREATED, Intent().also {
                putTripInIntent(data = it, trip = trip)
            })
            activity.finish()
        }

        /**
         * A missing intent or extra gives null JSON, which Gson turns into null, so the this?.
         * call skips the list step and null is returned. Otherwise tripsList becomes a fresh
         * mutable copy of the stored trips, so edits to it leave the stored list unchanged.
         */
        fun getTripDetailsFromIntent(intent: Intent?): TripDetailsInputDataContainer? {
            val json = intent?.getStringExtra(EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY)
            with(Gson().fromJson(json, TripDetailsInputDataContainer::class.java)) {

                this?.tripsList = getTrips().toMutableList()
                return this
            }
        }

        fun getTrips(): List<Trip> = trips

        fun getTripIntention(args: Bundle?): String? =
            args?.getString(EXTRA_TRIP_INTENTION_KEY)

        fun getTripFromIntent(intent: Intent?): Trip? {
            val json = intent?.getStringExtra(EXTRA_TRIP_DETAILS_TRIP_KEY)
            return Gson().fromJson(json, Trip::class.java)
        }

        /**
         * Bundle version of getTripDetailsFromIntent, with the same null and copy handling.
         */
        fun getTripDetailsFromBundle(args: Bundle?): TripDetailsInputDataContainer? {
            val json = args?.getString(EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY)
            with(Gson().fromJson(json, TripDetailsInputDataContainer::class.java)) {

                this?.tripsList = getTrips().toMutableList()
                return this
            }
        }

        fun openTripProjects(fromFragment: Fragment, projectsType: Int?) {

            fromFragment.openOver(TripProjectsListFragment.newInstance(projectsType), fromFragment.id)
        }

        fun setTrips(trips: List<Trip>) {

            // TripState.trips names the companion field; the plain name would mean the parameter,
            // which hides it.
            TripState.trips = trips
        }

        fun startTripDetailsForResult(
            intent: Intent,
            fragment: Fragment,
            tripDetailsInputDataContainer: TripDetailsInputDataContainer
        ) {

            putTripDetailsInIntent(data = intent, tripDetailsInput = tripDetailsInputDataContainer)
            fragment.startActivityForResult(intent, RESULT_UPDATED)
        }

        fun openTripIntentions(fromFragment: Fragment, selectedIntention: String?) {
            fromFragment.openOver(
                TripIntentionsListFragment().apply {

                    arguments = Bundle().apply {

                        putTripIntention(args = this, selectedIntention = selectedIntention)
                    }
                }, fromFragment.id)
        }

        fun putTripDetailsInBundle(
            args: Bundle,
            tripDetailsInput: TripDetailsInputDataContainer?
        ){
            // A null input writes nothing and leaves the stored trips unchanged. Otherwise the
            // caller's container is changed in place. For example, a container with 3 trips leaves
            // 3 in the trips field, while the container and its JSON end with an empty tripsList.
            if(tripDetailsInput != null){

                setTrips(trips = tripDetailsInput.tripsList)
                tripDetailsInput.tripsList = mutableListOf()
                args.putString(EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(tripDetailsInput))
            }
        }

        fun putTripDetailsInIntent(
            data: Intent,
            tripDetailsInput: TripDetailsInputDataContainer?
        ) {

            if(tripDetailsInput != null) {

                setTrips(trips = tripDetailsInput.tripsList)
                tripDetailsInput.tripsList = mutableListOf()
                data.putExtra(EXTRA_TRIP_DETAILS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(tripDetailsInput))
            }
        }

        fun putTripInIntent(
            data: Intent,
            trip: Trip?
        ) {
            // A null trip adds no extra, so getTripFromIntent later returns null.
            if(trip != null) {
                data.putExtra(EXTRA_TRIP_DETAILS_TRIP_KEY, Gson().toJson(trip))
            }
        }

        fun putTripIntention(args: Bundle, selectedIntention: String?) {
            // No key is written for a null intention, so getTripIntention then returns null.
            if(selectedIntention != null){
                args.putString(EXTRA_TRIP_INTENTION_KEY, selectedIntention)
            }
        }
    }


}
