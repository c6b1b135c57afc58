/*
 * Serves a waiting device 5 with a BtRfid reader whose Status is "1" and a machine "Truck 7", then
 * opens that device's installation status. One test types a MAC address into the peripheral scan
 * fragment and waits in turn for the SetBtRfidMacAddress request, for the fragment to stop being
 * visible and for the address to appear. The other test checks that the peripheral step shows the
 * vehicle name and the add prompt, and that after Back the vehicle name remains without the
 * prompt.
 */
package installation

import standin.openFromMainMenu
import android.app.AlertDialog
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installscanperipheral.InstallScanPeripheralFragment
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusFragment
import standin.texts
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.idleUntil
import standin.tap
import tripsjournal.tapRow

/**
 * From the start: a waiting device with an RFID reader (still in Truck 7), its installation status, Next: the peripheral step asks for
 * the reader; its row opens the peripheral scan, where the reader's MAC address entered is registered for the device
 * (SetBtRfidMacAddress); back on the step the reloaded device (GetDevice) shows that address.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class RegisterPeripheralTest {
    private val server = startLoginHostWith("") {
        // The device is added to the server's "records" object under "WaitingDevice"; its name
        // contains the "IMEI 3505" later passed to waitingDeviceStatus.
        it.getAsJsonObject("records").add("WaitingDevice", com.google.gson.JsonParser.parseString(
            """[{"DeviceId":5,"Name":"SPARK_IMEI 3505","Code":"QR-5","ComUnitState":"3","BtRfid":{"Status":"1"},"Machine":{"MachineId":7,"MachineDescription":"Truck 7"}}]"""))
    }

    @After fun stop() = server.stop()

    @Test
    fun theReadersMacAddressIsRegisteredForTheDevice() {
        val status = waitingDeviceStatus("IMEI 3505")
        awaitText(status, server, normalize("click_to_add_peripheral"))
        tap(status, normalize("click_to_add_peripheral"))

        shown(status, InstallScanPeripheralFragment::class.java).requireView().findViewById<EditText>(ViewIds.manualInput)
            .apply { setText("AA:BB:CC:DD:EE:FF"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val sent = idleUntil { server.requests().singleOrNull { "SetBtRfidMacAddress" in it } }
        // The takeIf turns false into null, so idleUntil keeps polling until no visible peripheral
        // scan fragment remains.
        idleUntil { status.supportFragmentManager.fragments.none { it is InstallScanPeripheralFragment && it.isVisible }.takeIf { it } }
        // The address can only appear on the step from the reloaded device, since the step showed
        // the add prompt before.
        awaitText(status, server, "AA:BB:CC:DD:EE:FF")
        // The substring fixes the field order: macAddress directly followed by deviceId 5.
        assertTrue(sent, sent.contains("\"macAddress\":\"AA:BB:CC:DD:EE:FF\",\"deviceId\":5"))
    }

    @Test
    fun thePeripheralAndStatusStepsNameTheDevicesVehicle() {
        val status = waitingDeviceStatus("IMEI 3505")
        val add = normalize("click_to_add_peripheral")
        // Both strings must be laid out on the peripheral step; the second wait then tells the
        // status step apart by the missing prompt.
        idleUntil { texts(laidOut(status)).takeIf { "Truck 7" in it && add in it } }
        status.onBackPressed()
        idleUntil { texts(laidOut(status)).takeIf { "Truck 7" in it && add !in it } }
    }
}
