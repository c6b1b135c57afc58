/*
 * Opens the trips-list-without-driver screen: startMyTripsActivity builds an explicit Intent from
 * the given context and starts it through the fragment, with no extras.
 */
package app.driver.trips

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.mytripsmodule.tripslistwithoutdriver.MyTripsTripsListWithoutDriverActivity

class MyTripsLauncher {
  companion object {
    fun startMyTripsActivity(context: Context, fragment: Fragment) {
      Intent(context, MyTripsTripsListWithoutDriverActivity::class.java).also {
        fragment.startActivity(it)
      }
    }
  }
}
