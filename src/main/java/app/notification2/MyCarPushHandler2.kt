/*
 * Sends the user from a push notification to the my-car tab. The JSON payload is parsed into
 * ValleVelNotApprovedPayload when the handler is built. openScreen then reads the machine id and
 * period date, checks the Koin-injected UserAccess, wraps both values in a
 * DriverTripsListInputDataContainer on the intent and starts MyCarTabActivity from the fragment.
 * If a check fails, nothing is started.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.driver.trips.DriverTripsListInputDataContainer
import app.fleet2.EventType
import app.fleet2.MenuItem2
import app.trips2.TripsIntentHelper
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.GsonBuilder

class MyCarPushHandler2(
    context: Context,
    private val pushNotificationType: EventType,
    override val payloadJson: String?,
) : NotificationSettings(context), NotificationScreen, KoinComponent {


    private val context5 = context

    /**
     * The payload is parsed only here. Malformed JSON makes Gson throw from the constructor, and a
     * null payloadJson leaves payload null, so openScreen does nothing.
     */
    private val payload = payloadJson?.let {
        GsonBuilder().create().fromJson(payloadJson, ValleVelNotApprovedPayload::class.java)
    }


    /**
     * Koin resolves this lazily on first use, which happens inside openScreen.
     */
    private val dependency: UserAccess by inject()

    override fun openScreen(
        fragment: Fragment,
        callback: NotificationCallback?
    ) {
        payload?.let { payloadData ->
            val machineId = payloadData.machineId
            val date = payloadData.periodDate

            if (machineId != null && date != null && dependency.hasModule(MenuItem2.myCar) && dependency.hasValidUserId()) {
                val intent = Intent(fragment.requireContext(), MyCarTabActivity::class.java)
                TripsIntentHelper.putTripsListInputDataContainer(
                    intent,
                    DriverTripsListInputDataContainer(machineId, date)
                )
                fragment.startActivity(intent)
            }
        }
    }

    override fun type(): EventType {
        return pushNotificationType
    }
}
