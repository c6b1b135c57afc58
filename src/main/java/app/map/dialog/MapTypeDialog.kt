/*
 * Implements the map dialogs by passing normalized title and message keys to MessageManager. The
 * three alert methods only forward their callbacks. showMapSettings builds a single-choice list in
 * which each map-type entry saves the choice in SettingsStorage, sends a local broadcast and then
 * applies the type to the given map. Every method needs a Context on each call, because both the
 * dialogs and the local broadcast use it.
 */
package app.map.dialog

import android.content.Context
import android.content.Intent
import app.dialog.MessageActionItem
import app.dialog.MessageManager
import app.i18n.normalize
import com.google.android.gms.maps.GoogleMap
import app.push.token.SettingsStorage
import device.info.IntentExtras
import org.koin.core.component.KoinComponent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class MapTypeDialog(
    private val messageManager: MessageManager,
    val settingsManager: SettingsStorage
): MapDialogs, KoinComponent
{
    override fun showLocationError(context: Context, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context,
            "warning".normalize(),
            "current_location_acquiring_error_message".normalize(),
            onOk
        )
    }

    override fun showNoMachineLocation(context: Context, onOk: () -> Unit) {
        messageManager.showOkMessage(
            context,
            "warning".normalize(),
            "no_machine_location_message".normalize(),
            onOk
        )
    }

    // The three callbacks are forwarded unchanged and by position, so reordering the arguments
    // here would change which action answers which choice.
    override fun showEnableLocationServices(context: Context, onYes: () -> Unit, onNo: () -> Unit, onCancel: () -> Unit) {
        messageManager.showYesNoMessage(
            context,
            "warning".normalize(),
            "enable_location_services".normalize(),
            onYes, onNo, onCancel
        )
    }

    // Map type ids: 1 = map, 2 = satellite, 4 = hybrid
    override fun showMapSettings(
        context: Context,
        googleMapWrapper: GoogleMap?,
        showCreateLocation: Boolean,
        onCreateLocation: () -> Unit
    ) {
        // Entries are added in order, and that order sets each entry's index, which
        // selectedItemIndex relies on below.
        val items = mutableListOf<MessageActionItem>()

        // When showCreateLocation is true, the create entry takes index 0 and moves the map types
        // to indexes 1, 2 and 3.
        if (showCreateLocation) {
            items.add(MessageActionItem("create_location".normalize(), onCreateLocation))
        }

        val mapType = MessageActionItem("map".normalize(), {
            // The value is saved first, then listeners are notified, then the map is updated. If
            // googleMapWrapper is null, the setting and the broadcast still happen and only the
            // live map is left alone.
            settingsManager.setDefaultMapTypeValue(1)
            broadcastMapType(context, 1)
            googleMapWrapper?.mapType = GoogleMap.MAP_TYPE_NORMAL
        })
        items.add(mapType)

        val satelliteType = MessageActionItem("satellite".normalize(), {
            settingsManager.setDefaultMapTypeValue(2)
            broadcastMapType(context, 2)
            googleMapWrapper?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        })
        items.add(satelliteType)

        val hybridType = MessageActionItem("hybrid".normalize(), {
            settingsManager.setDefaultMapTypeValue(4)
            broadcastMapType(context, 4)
            googleMapWrapper?.mapType = GoogleMap.MAP_TYPE_HYBRID
        })
        items.add(hybridType)

        // A null map counts as normal, so the map entry is preselected. For example, with
        // showCreateLocation true and a satellite map, the index is 2. Any other map type gives
        // -1.
        val selectedItemIndex = when (googleMapWrapper?.mapType ?: GoogleMap.MAP_TYPE_NORMAL) {
            GoogleMap.MAP_TYPE_NORMAL -> items.indexOf(mapType)
            GoogleMap.MAP_TYPE_SATELLITE -> items.indexOf(satelliteType)
            GoogleMap.MAP_TYPE_HYBRID -> items.indexOf(hybridType)
            else -> -1
        }

        messageManager.showSingleChoiceAlertMessage(
            context,
            "map_settings_title".normalize(),
            items,
            selectedItemIndex,
            false
        )
    }

    // The stored id is sent under the action MapTypeUpdated through LocalBroadcastManager. Only
    // receivers in this app process that registered for that exact action string get it.
    private fun broadcastMapType(context: Context, mapType: Int){
        val intent = Intent("MapTypeUpdated")
        IntentExtras.putMapType(intent, mapType)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
