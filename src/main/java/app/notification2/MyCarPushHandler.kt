/*
 * Handles a device-event push. The JSON data is parsed once at construction into
 * DeviceEventPNPayload, and openScreen starts MyCarTabActivity only for the session owner's own
 * machine.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.fleet2.EventType
import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.GsonBuilder

class MyCarPushHandler(private val context: Context, private val pushNotificationType: EventType, private val pushData: String?) : NotificationSettings(context), NotificationScreen,
    KoinComponent {

    // Deserializes the push data JSON
    private val payload: DeviceEventPNPayload? = pushData?.let {
        // A null pushData gives a null payload, and openScreen then does nothing; malformed JSON
        // makes Gson throw while the handler is being built.
        val parser = GsonBuilder()
        val json = parser.create()

        json.fromJson(it, DeviceEventPNPayload::class.java)
    }

    private val service: UserAccess by inject()

    override val payloadJson: String?
        get() = pushData

    override fun openScreen(fragment: Fragment, callback: NotificationCallback?) {
        // Three checks must all hold: the machine id equals sessionOwnerId, the user has the myCar
        // module, and the user id is valid. Otherwise nothing opens.
        payload?.let { payload ->
            if (payload.machineId == service.sessionOwnerId && service.hasModule(
                    MenuItem2.myCar
                ) && service.hasValidUserId()) {
                fragment.startActivity(Intent(fragment.requireContext(), MyCarTabActivity::class.java))
            }
        }
    }

    override fun type() = pushNotificationType
}
