/*
 * Calls BillingOperations.processOrder, resolved from Koin, with a device parsed from JSON and a
 * lambda that captures whatever device is handed on. The sheet it adds to the activity must name
 * the device. Pressing its install button must send GetDevice for that id before the lambda
 * receives the result.
 */
package installation

import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingOperations
import app.device.Device
import com.tortevio.unified.mvvm.installationmodule.recommendeddeviceforinstall.RecommendedDeviceForInstallFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.texts

/**
 * The recommended device's sheet, as the main menu shows it (BillingOperations.processOrder), names the
 * device; choosing it reloads it (GetDevice) and hands it on for installation.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendedDeviceTest {
    /**
     * The backend's "Device" records hold device 31, the same id the parsed device carries, so the
     * reload can find it.
     */
    private val backend = InstallationServer("", """"Device":[{"DeviceId":31,"Name":"SPARK_IMEI 3501","ComUnitState":"3"}]""")

    @After fun stop() = backend.stop()

    @Test
    fun theChosenDeviceIsReloadedAndHandedOn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":31,"Name":"SPARK_IMEI 3501"}""", Device::class.java)
        var chosen: Device? = null
        // The lambda is the only outcome this test observes; the two null arguments play no part
        // in the checks.
        KoinJavaComponent.get<BillingOperations>(BillingOperations::class.java).processOrder(activity, device, null, { chosen = it }, null)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<RecommendedDeviceForInstallFragment>().single()
        assertTrue(texts(sheet.requireView()).toString(), texts(sheet.requireView()).any { "SPARK_IMEI 3501" in it })

        sheet.requireView().findViewById<Button>(R.id.installRecommendedDeviceButton).performClick()
        // The lambda is reached only after the reload request, so the test waits with
        // backend.until instead of a single looper idle.
        backend.until { chosen != null }
        assertEquals(31, chosen!!.deviceId)
        // A sent GetDevice naming 31 shows the device was reloaded, not merely passed straight
        // through.
        assertTrue(backend.sent("GetDevice").contains("31"))
    }
}
