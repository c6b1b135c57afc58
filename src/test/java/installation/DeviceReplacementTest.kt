package installation

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview.InstallationDevicesOverviewActivity
import standin.openFromMainMenu
import standin.texts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.idleUntil
import tripsjournal.tapRow

/**
 * From the start: in the installation tile's devices list a replacement device, once its installation is confirmed,
 * opens the devices overview of the devices waiting for a replacement (GetReplacePendingDevices); the one picked there
 * and confirmed is replaced on its vehicle (ReplaceDevice with the vehicle's machine), the new device is taken off the
 * shelf (AlbeRiaFinalize), the replacement logged (WriteUserAction), and the overview closes.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class DeviceReplacementTest {
    // The company's records: a replacement device delivered (waiting), and Van 2's device awaiting its replacement.
    private val server = startLoginHostWith("") { data ->
        val records = data.getAsJsonObject("records")
        records.add("WaitingDevice", com.google.gson.JsonParser.parseString(
            """[{"DeviceId":9,"Name":"SPARK_IMEI 3509","ComUnitState":"3","IsReplacement":true}]"""))
        records.getAsJsonArray("Device").add(com.google.gson.JsonParser.parseString("""{"DeviceId":3,"Name":"SPARK_IMEI 3503",
            "ComUnitState":"9","Machine":{"MachineId":2,"MachineDescription":"Van 2","RegistrationNumber":"XYZ789"}}"""))
    }

    @After fun stop() = server.stop()

    private fun dialog(after: AlertDialog? = null) =
        idleUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing && it !== after } }

    private fun rows(activity: android.app.Activity) =
        idleUntil { activity.findViewById<RecyclerView>(ViewIds.devicesRecyclerView)?.takeIf { it.adapter?.itemCount == 1 } }
            .apply { measure(0, 0); layout(0, 0, 1080, 2400) }

    @Test
    fun aPendingDevicePickedIsReplacedByTheNewOne() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        }
        rows(tabs)
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        tapRow(tabs, "IMEI 3509")
        val install = dialog(chooser)
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val overview = standin.follow(tabs) as InstallationDevicesOverviewActivity
        rows(overview)
        tapRow(overview, "IMEI 3503")
        val confirm = dialog(install)
        assertTrue(texts(confirm.window!!.decorView).toString(), texts(confirm.window!!.decorView).any { "IMEI 3509" in it })
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        idleUntil { overview.isFinishing.takeIf { it } }
        assertTrue(server.requests().single { "ReplaceDevice " in it }.contains("\"deviceId\":9,\"machineId\":2"))
        assertTrue(server.requests().single { "AlbeRiaFinalize" in it }.contains("\"deviceId\":9"))
        server.requests().single { "WriteUserAction" in it }
        assertTrue(shadowOf(overview).resultCode != android.app.Activity.RESULT_CANCELED)
    }
}
