/*
 * Dispatches beacon actions and, for position updates, reports the beacon together with the device
 * location to the tool API injected through Koin. handleAction routes by action type and ignores
 * unspecified actions. updatePosition discards stale or imprecise readings, then sends the request
 * on an IO thread and delivers the completion result on the main thread.
 */
package app.beacon2

import android.location.Location
import app.api.tool.ToolApi
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BeaconUpdater : KoinComponent {
	val service: ToolApi by inject()

	fun handleAction(actionItem: BeaconActionItem, location: Location?, completion: ((Boolean) -> Unit)?) {
		when (actionItem.type) {
			BeaconActionType.updateBeaconPosition -> {
				updatePosition(actionItem, location, completion)
			}
			else -> {}
		}
	}

	private val maxAccuracy: Float = 100F
	private val maxAgeMillis: Double = 30_000.0

	private fun updatePosition(actionItem: BeaconActionItem, location: Location?, completion: ((Boolean) -> Unit)?) {
		// Beacons with a major of 16 to 31 are not reported
		if (actionItem.major in 16..31) return
		// Sends only when a location exists, its accuracy is at most 100 metres, and the sighting
		// is at most 30 s old. For example, a 31 s old reading is dropped, and completion is never
		// called.
		if (location != null && location.accuracy <= maxAccuracy && (Date().time - actionItem.date.time) <= maxAgeMillis) {
			service.addBeacon(
				actionItem.uuidString,
				actionItem.major,
				actionItem.minor,
				actionItem.rssi ?: 0,
				location.latitude,
				location.longitude,
				location.accuracy.toDouble(),
				actionItem.batteryLevel
			)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
				{ completion?.invoke(true) },
				{ completion?.invoke(false) }
			)
		}
	}

	fun isSupported(actionItem: BeaconActionItem): Boolean {
		return when (actionItem.type) {
			BeaconActionType.updateBeaconPosition -> true

			BeaconActionType.unspecified -> false
		}
	}
}
