/*
 * Posts Firebase push messages as system notifications and keeps the device's push token
 * registered with the server. showNotification builds a NotificationScreen through
 * PushNotificationFactory, whose channel, priority, category and id shape the notification. Its
 * type and payload go into the tap intent as "Name" and "Payload" extras, and
 * getNotificationFromIntent reads those same keys back through the factory, so the two methods
 * must stay in step. saveDeviceToken stores a new token and then calls refreshRegistration, which
 * uploads it only for a logged-in user and cancels any earlier pending upload. On Android O and
 * later, createChannels must run before notifications are posted so their channels exist.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import androidx.core.app.NotificationCompat
import app.auth.TokenManager
import app.auth3.AuthRepository
import app.fleet2.EventType
import app.navigation.ActivityNavigation
import app.notification.DefaultNotificationSettings
import app.notification.NotificationSettings
import app.notification2.NotificationScreen
import app.push.token.SettingsStorage
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import api.error.ApiErrorCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A concrete push notification handler
 *
 * @constructor Creates an instance of the push notification manager
 * @param context the context used to retrieve system [NotificationManager]
 */
class PushNotificationManager(
    private val context: Context
) : PushNotificationHandler, KoinComponent {

    private val tag = "PushNotificationManager"

    /**
     * Holds the latest token upload subscription, so a new refreshRegistration can dispose it
     * before starting another.
     */
    private var disposable: Disposable? = null

    /**
     * Only one channel definition is built, from DefaultNotificationSettings.
     */
    private fun channelDefinitions(context: Context): List<NotificationSettings> {
        return listOf<NotificationSettings>(
            DefaultNotificationSettings(context)
        )
    }

    /**
     * settings gives the logged-in state, deviceApi uploads the token and tokenStore keeps it; all
     * three are resolved lazily through Koin on first use.
     */
    private val settings: AuthRepository by inject()

    private val deviceApi: TokenManager by inject()

    private val tokenStore: SettingsStorage by inject()

    /**
     * Content intent that is included with every notification
     */
    private fun createContentIntent(notification: NotificationScreen): PendingIntent {
        // A tap opens the main menu without animation, and the intent carries the notification's
        // Name and Payload extras.
        val openAppIntent = ActivityNavigation.createMainMenuIntent(context).also {
            it.addFlags(/* flags = */ Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putNotificationExtras(
                intent = it, notification = notification
            )
        }

        // One pending intent per notification id, its extras those of the latest notification
        return PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ notification.notificationId,
            /* intent = */ openAppIntent,
            /* flags = */ PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }


    /**
     * Stores the token before refreshing, because refreshRegistration reads it back from
     * tokenStore.
     */
    override fun saveDeviceToken(deviceToken: String) {
        tokenStore.setPushNotificationToken(value = deviceToken)
        // reset has an empty body in this class, so storing and refreshing are the only steps that
        // act.
        reset()
        // Both callbacks are null, so the result of this upload is not reported to any caller.
        refreshRegistration(
            onSuccess = null,
            onError = null
        )
    }

    override fun showNotification(remoteMessage: RemoteMessage) {
        // Data-only messages carry no notification block; the title then falls back to the app
        // name and the text to an empty string.
        val notification = remoteMessage.notification

        // A fresh factory per message is enough, since the factory holds no fields.
        val notificationScreen: NotificationScreen = PushNotificationFactory().createNotification(
            context = context,
            remoteMessage = remoteMessage
        )

        /**
         * Retrieve the notification title if set. Else use the application name
         */
        val notificationTitle = notification?.title ?: context.getString(R.string.app_name)

        val notificationText = notification?.body ?: ""

        val data: Map<String, String> = remoteMessage.data

        // setAutoCancel removes the notification when it is tapped; the channel id from the
        // display model only takes effect on Android O and later.
        val notificationBuilder =
            NotificationCompat.Builder(
                context, /* channelId = */
                notificationScreen.displayModel.channelId
            )
                .setSmallIcon(R.mipmap.ic_notification)
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.app_icon_background_color))
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setContentIntent(createContentIntent(notificationScreen))
                .setPriority(notificationScreen.priority)
                .setCategory(notificationScreen.category)
                .setVisibility(notificationScreen.visibility())

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let {
            // Posting with the screen's notificationId replaces any shown notification with the
            // same id and matches the request code of its PendingIntent. If the system service is
            // not a NotificationManager, nothing is posted.
            it.notify(/* id = */ notificationScreen.notificationId, /* notification = */
                notificationBuilder.build()
            )
        }
    }

    /**
     * Has no body; saveDeviceToken still calls it before refreshing.
     */
    override fun reset() {}

    override fun createChannels() {
        // NotificationChannel exists only from API 26; on older versions the builder's priority
        // and category apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelDefinitions(context = context).forEach { settings ->
                // Establish channel
                NotificationChannel(
                    /* id = */ settings.channelId,
                    /* name = */ settings.appName,
                    /* importance = */ settings.importance
                ).also { channel ->
                    // Configure channel
                    channel.description = settings.groupKey
                    // Lockscreen visibility takes the settings' priority value, vibration follows
                    // isEnabled, and lights follow shouldShowBadge.
                    channel.lockscreenVisibility = settings.priority
                    channel.enableVibration(/* vibration = */ settings.isEnabled)
                    channel.enableLights(/* enabled = */ settings.shouldShowBadge())
                    // After a channel is created, Android keeps its sound, vibration and
                    // importance, so later edits here reach only fresh installs or a new channel
                    // id.
                    channel.setSound(
                        /* sound = */ settings.soundUri,
                        /* audioAttributes = */ AudioAttributes.Builder()
                            .setUsage(/* usage = */ AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(/* contentType = */ AudioAttributes.CONTENT_TYPE_UNKNOWN)
                            .build()
                    )
                    // Save new channel
                    (context.getSystemService(
                        NotificationManager::class.java
                    ))?.createNotificationChannel(/* channel = */ channel)
                }
            }
        }
    }

    /**
     * Tries to refresh the registration token.
     * Only if an user have been logged
     */
    override fun refreshRegistration(
        onSuccess: (() -> Unit)?,
        onError: ((errors: ApiException) -> Unit)?,
    ) {
        // When the token is null or empty, or no user is logged in, nothing is sent and neither
        // callback runs.
        val deviceToken = tokenStore.getPushNotificationToken()
        if (deviceToken != null && deviceToken.isNotEmpty() && settings.isLoggedIn) {
            // Disposing the earlier subscription drops its result, so only the latest upload's
            // callbacks run.
            if (disposable != null) disposable?.dispose()
            // A true result calls onSuccess. False becomes ApiException.unexpectedResponse(), and any
            // thrown error is wrapped with UNKNOWN_ERROR.
            disposable = deviceApi.updateToken(token = deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isSuccess: Boolean ->
                        if (isSuccess) {
                            onSuccess?.invoke()
                        } else {
                            onError?.invoke(ApiException.unexpectedResponse())
                        }
                    },
                    { throwable: Throwable ->
                        onError?.invoke(
                            ApiException(throwable, ApiErrorCode.UNKNOWN_ERROR, null, null)
                        )
                    }
                )
        }
    }

    /**
     * Returns null when the Name extra is missing or matches no EventType; otherwise it rebuilds
     * the handler that showNotification would have made.
     */
    override fun getNotificationFromIntent(intent: Intent): NotificationScreen? {
        val name = intent.getStringExtra("Name")
        if (name == null) {
            // Invalid intent in this case
            return null
        } else {
            val notificationType = EventType.findByValue(name)
            if (notificationType == null) {
                // invalid intent
                return null
            } else {
                // The Payload extra may be absent, in which case null goes to the handler.
                return PushNotificationFactory().let { factory ->
                    factory.createNotificationForType(
                        context = context,
                        pushNotificationType = notificationType,
                        payload = intent.getStringExtra("Payload")
                    )
                }
            }
        }
    }

    /**
     * Add extras to the intent
     * @param intent the intent to add extras to
     * @param notification the notification message
     */
    override fun putNotificationExtras(intent: Intent, notification: NotificationScreen?) {
        // A null notification, or one whose type() is null, leaves the intent untouched, so
        // getNotificationFromIntent later returns null for it.
        if (notification != null) {
            val type = notification.type()
            if (type == null) {
                // Do nothing. Invalid data
            } else {
                intent.putExtra(
                    "Name", type.value
                )
                // Payload is written only when payloadJson is non-null; the reading side then gets
                // a null payload.
                notification.payloadJson?.let {
                    intent.putExtra("Payload", it)
                }
            }
        }
    }
}
