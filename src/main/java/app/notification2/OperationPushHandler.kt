/*
 * Handles an operation push. The JSON data is parsed once at construction into OperationPayload.
 * openScreen builds an intent for ZalviFenActivity, sets its extras through
 * OperationTabNavigation, and then starts it.
 */
package app.notification2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.access.UserAccess
import app.fleet2.EventType
import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.operationmodule.ZalviFenActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import operationtab.OperationTabNavigation
import com.google.gson.GsonBuilder

class OperationPushHandler(context: Context, private val pushNotificationType: EventType, private val pushData: String?) : NotificationSettings(context),
    NotificationScreen, KoinComponent {

    // Deserializes the push data JSON
    private val payload: OperationPayload? = pushData?.let {
        val parser = GsonBuilder()
        val json = parser.create()

        json.fromJson(it, OperationPayload::class.java)
    }

    private val service: UserAccess by inject()

    override val payloadJson: String?
        get() = pushData

    override fun openScreen(fragment: Fragment, callback: NotificationCallback?) {
        // Only the operation module is checked; without it nothing opens.
        if (service.hasModule(MenuItem2.operation)) {
            Intent(fragment.requireContext(), ZalviFenActivity::class.java).let { intent ->
                OperationTabNavigation.run {
                    // The low-battery devices filter is turned on for every screen opened here.
                    putShouldEnableLowBatteryDevicesFilter(intent, true)

                    // With a machine id, the list is hidden and the map shows that machine. A
                    // missing payload, machine or id falls through to the elvis branch, which
                    // shows the list instead.
                    payload?.machine?.machineId?.let { machineId ->
                        putShouldShowMachinesList(intent, false)
                        putMachineIdToShowOnMap(intent, machineId)
                    } ?: putShouldShowMachinesList(intent, true)
                }

                fragment.startActivity(intent)
            }
        }
    }

    override fun type() = pushNotificationType
}
