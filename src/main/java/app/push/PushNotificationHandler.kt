package app.push

import android.content.Intent
import app.notification2.NotificationScreen
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.firebase.messaging.RemoteMessage

/**
 * A generic push notification handler.
 */
interface PushNotificationHandler {

    /**
     * Registers the notification channels. On Android 8.0 and later a notification posted to a
     * channel id that was never created is not shown, so this must run before showNotification.
     */
    fun createChannels()

    /**
     * Reinitialize the push notification handler.
     */
    fun reset()

    /**
     * Display the notification message in the notification bar
     */
    fun showNotification(remoteMessage: RemoteMessage)

    /**
     * Save the registration token
     */
    fun saveDeviceToken(deviceToken: String)

    /**
     * Refresh the registration once the user is logged in
     * or we have generated the token
     */
    fun refreshRegistration(
        onSuccess: (() -> Unit)?,
        onError: ((errors: ApiException) -> Unit)?
    )

    /**
     * Get the [NotificationScreen] from a received [intent]
     * @param intent the received intent
     * @return the notification message or null
     */
    fun getNotificationFromIntent(intent: Intent): NotificationScreen?

    /**
     * Place the [notification] in the received [intent]
     * @param intent the received intent
     * @param notification the notification message
     */
    fun putNotificationExtras(intent: Intent, notification: NotificationScreen?)
}
