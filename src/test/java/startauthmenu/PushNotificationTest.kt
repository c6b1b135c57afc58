/*
 * Checks that the manifest registers FcmListenerService for Firebase Messaging events, then feeds
 * three pushes straight into its onMessageReceived. Each notification the manager then holds has
 * its content intent sent, and the next started activity's Name and Payload extras are collected.
 * The menu is opened first, so a user is signed in when the pushes come.
 */
package startauthmenu

import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.tortevio.unified.managers.pushnotification.FcmListenerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.mainMenu
import standin.startLoginHost
import stubs.server.FleetServer

/** Pushes that arrive for a signed-in user: each shown notification opens the app with its own push. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * Kept so tearDown can stop it after each test.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun eachNotificationOpensTheAppWithItsOwnPush() {
        server = startLoginHost()
        mainMenu()
        // The service that the manifest registers for Firebase Messaging's pushes.
        val app = RuntimeEnvironment.getApplication()
        // Only services in the app's own package that take the messaging event action are listed.
        val registered = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(listOf(FcmListenerService::class.java.name), registered.map { it.serviceInfo.name })
        val service = Robolectric.setupService(FcmListenerService::class.java)
        // A second unplugged push replaces the first one's notification.
        for ((name, payload) in listOf("DeviceUnplugged" to "{\"MachineId\":1}", "DriverLogout" to null, "DeviceUnplugged" to "{\"MachineId\":2}"))
            // Payload is added only when it is non-null, so the DriverLogout push carries no
            // Payload key.
            service.onMessageReceived(RemoteMessage.Builder("fleet@fcm.googleapis.com").addData("Name", name)
                .apply { payload?.let { addData("Payload", it) } }.build())
        // Clears earlier starts, so each next started activity is the one its own notification
        // opened.
        shadowOf(app).clearNextStartedActivities()
        val opened = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map {
            it.contentIntent.send()
            shadowOf(app).nextStartedActivity.let { intent -> intent.getStringExtra("Name") to intent.getStringExtra("Payload") }
        }
        // Compared as a set, so the order of the notifications does not matter.
        assertEquals(setOf("DeviceUnplugged" to "{\"MachineId\":2}", "DriverLogout" to null), opened.toSet())
    }
}
