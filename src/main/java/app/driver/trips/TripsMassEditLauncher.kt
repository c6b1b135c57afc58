/*
 * Launches trips mass editing and passes the trips list through a companion field instead of the
 * Intent. putInputContainer stores the list there and serializes the container with an empty list,
 * and readInputContainer parses the JSON extra and reattaches the stored list. finishWithTrips
 * stores the edited list and finishes with result code 5000.
 */
package app.driver.trips

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.journal.entity.Trip
import com.tortevio.unified.mvvm.mycarmodule.tripsmassedit.TripsMassEditActivity
import com.google.gson.Gson

class TripsMassEditLauncher {

  companion object {

    fun finishWithTrips(activity: Activity, tripsList: List<Trip>) {
      // The result Intent carries no data, so the receiver must read the trips with
      // getCurrentTrips.
      val data = Intent()
      setCurrentTrips(tripsList)
      activity.apply {
        setResult(5000, data)
        finish()
      }
    }

    fun readInputContainer(intent: Intent?): DriverTripsListMassEditContainer? {
      intent?.also {
        val inputContainerJsonString =
          it.getStringExtra("EXTRA_MASS_EDIT_INPUT_CONTAINER_KEY")
        return Gson()
          .fromJson(inputContainerJsonString, DriverTripsListMassEditContainer::class.java)
          .apply { tripsList = getCurrentTrips() }
      }
      return null
    }

    fun launchMassEdit(
      context: Context,
      fragment: Fragment,
      inputContainer: DriverTripsListMassEditContainer
    ) {
      val intent = Intent(context, TripsMassEditActivity::class.java)
      putInputContainer(intent, inputContainer)

      fragment.startActivityForResult(intent, 1002)
    }

    fun putInputContainer(data: Intent, inputContainer: DriverTripsListMassEditContainer?) {
      inputContainer?.also {
        setCurrentTrips(it.tripsList)
        // This changes the caller's container, whose tripsList is empty after the call, so read
        // the list back through getCurrentTrips.
        it.tripsList = emptyList()

        val jsonString = Gson().toJson(it)
        data.putExtra("EXTRA_MASS_EDIT_INPUT_CONTAINER_KEY", jsonString)
      }
    }

    private var tripsList: List<Trip> = listOf()

    fun getCurrentTrips() = tripsList

    fun setCurrentTrips(_tripsList: List<Trip>) {
      tripsList = _tripsList
    }
  }

} // end TripsMassEditLauncher
