/*
 * Sends the user from a push notification to the my-trips tab. openScreen checks only that the
 * Koin-injected UserAccess has the myTrips module. If it does, it starts MyTripsTabActivity with
 * the trips-list flag set; otherwise nothing is started.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.fleet2.EventType
import app.fleet2.MenuItem2
import app.trips8.MyTripsTabIntents
import com.tortevio.unified.mvvm.mytripsmodule.MyTripsTabActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.GsonBuilder

class MyTripsPushHandler(
    context: Context,
    private val pushNotificationType: EventType,
    override val payloadJson: String?,
) : NotificationSettings(context), NotificationScreen, KoinComponent {

    private val context6 = context

    /**
     * Gson parses this when the handler is built, so malformed JSON throws from the constructor.
     */
    private val payload = payloadJson?.let {
        GsonBuilder().create().fromJson(payloadJson, TripsDataNotReportedToPartnerPayload::class.java)
    }

    private val dependency: UserAccess by inject()


    override fun openScreen(
        fragment: Fragment,
        callback: NotificationCallback?
    ) {
        if (dependency.hasModule(MenuItem2.myTrips)) {
            val intent = Intent(fragment.requireContext(), MyTripsTabActivity::class.java)
            // The flag is set before startActivity so that the activity receives it with the
            // intent.
            MyTripsTabIntents.setShowTripsList(intent, true)
            fragment.startActivity(intent)
        }
    }

    override fun type(): EventType {
        return pushNotificationType
    }

}
