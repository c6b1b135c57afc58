/*
 * Turns a Firebase RemoteMessage into a NotificationScreen. It reads the "Name" data entry as an
 * EventType and the "Payload" entry as a string, then picks the handler class for that event type.
 * A missing or unknown name falls back to DefaultPushHandler, which gets no payload.
 * createNotificationForType is public so that PushNotificationManager can rebuild the same handler
 * from the name and payload strings stored in an intent.
 */
package app.push

import android.content.Context
import app.fleet2.EventType
import app.notification2.DefaultPushHandler
import app.notification2.MachinePushNavigationHandler
import app.notification2.MyCarPushHandler
import app.notification2.MyCarPushHandler2
import app.notification2.MyTripsPushHandler
import app.notification2.NotificationScreen
import app.notification2.OperationPushHandler
import app.notification2.PushNavigationHandler
import com.google.firebase.messaging.RemoteMessage

class PushNotificationFactory {

    private fun extractPayload(remoteMessage: RemoteMessage): String? {
        return remoteMessage.data["Payload"]
    }

    private fun extractType(remoteMessage: RemoteMessage): EventType? {
        // Yields null both when the Name key is absent and when findByValue finds no matching
        // EventType.
        return remoteMessage.data["Name"]?.let {
            EventType.findByValue(it)
        }
    }

    fun createNotification(context: Context, remoteMessage: RemoteMessage): NotificationScreen {
        val type = extractType(remoteMessage = remoteMessage)

        // The payload is read only once a type is known; the elvis branch covers both a null type
        // and a null result from the let.
        return type?.let {
            createNotificationForType(
                context = context,
                pushNotificationType = it,
                payload = extractPayload(remoteMessage = remoteMessage)
            )
        } ?: DefaultPushHandler(
            context = context
        )
    }

    fun createNotificationForType(
        context: Context,
        pushNotificationType: EventType,
        payload: String?
    ): NotificationScreen {
        // The when has no else branch, so as an expression it must cover every EventType; a new
        // event value needs a branch here before the code compiles.
        return when (pushNotificationType) {
            EventType.tripsDataNotReportedToPartner -> {
                MyTripsPushHandler(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
            // Both login events share one handler class; the handler still receives the specific
            // type, so it can tell them apart.
            EventType.driverLoginWithWarning,
            EventType.driverLogin -> {
                MachinePushNavigationHandler(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
            EventType.deviceHasLowBattery -> {
                OperationPushHandler(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
            EventType.driverLogout -> {
                PushNavigationHandler(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
            // All four device connection and plug events share MyCarPushHandler.
            EventType.deviceCommunicationLost,
            EventType.deviceCommunicationRecovered,
            EventType.devicePlugged,
            EventType.deviceUnplugged -> {
                MyCarPushHandler(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
            // Alone among the car events, this one uses MyCarPushHandler2.
            EventType.valleVelNotApproved -> {
                MyCarPushHandler2(
                    context = context,
                    pushNotificationType = pushNotificationType,
                    payload
                )
            }
        }
    }
}
