package installation

import standin.openFromMainMenu
import android.app.AlertDialog
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.InstallationTabActivity
import com.tortevio.unified.mvvm.installationmodule.editvehicleinfo.EditVehicleInfoActivity
import standin.texts
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil

/**
 * I1 from the start: the installation tile's "scan barcode" opens the scan tab; a device code entered there is looked
 * up (GetDeviceByCode) and an active device in a vehicle is offered to edit, move or shelve. I9: editing opens the
 * vehicle info of the device's machine (GetMachineConfiguration, then the type's GetInstallTemplate); saving sends the
 * form to UpdateMachineConfiguration, logs the edit (WriteUserAction) and closes the screen.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class EditVehicleInfoTest {
    private val server = startLoginHostWith(""""Devices.asmx/GetDeviceByCode":{"DeviceId":12,"Name":"SPARK_IMEI 1212",
        "ComUnitState":"0","Machine":{"MachineId":7,"MachineDescription":"Truck 7"}},
        "Devices.asmx/GetMachineConfiguration":{"MachineId":7,"RegistrationNumber":"CD 456","VehicleType":"1","Model":"FH"},
        "Devices.asmx/GetInstallTemplate":{},"Devices.asmx/UpdateMachineConfiguration":true,"Log.asmx/WriteUserAction":true""")

    @After fun stop() = server.stop()

    @Test
    fun aScannedInstalledDeviceHasItsVehicleEdited() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        } as InstallationTabActivity
        idleUntil { tabs.findViewById<EditText>(ViewIds.manualInput) }
            .apply { setText("QR-12"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val offer = shownAlert(server)
        assertTrue(texts(offer.window!!.decorView).toString(), texts(offer.window!!.decorView).any { "Truck 7" in it })
        assertTrue(server.requests().single { "GetDeviceByCode" in it }.contains("\"code\":\"QR-12\""))
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val edit = follow(tabs) as EditVehicleInfoActivity
        val root = edit.window.decorView
        awaitText(edit, server, normalize("vehicle_type_van"))
        formButtons(root).single().performClick()
        idleUntil { edit.isFinishing.takeIf { it } }
        val update = server.requests().single { "UpdateMachineConfiguration" in it }
        assertTrue(update, update.contains("\"machineId\":7") && update.contains("\"registrationNumber\":\"CD456\"") &&
            update.contains("\"model\":\"FH\""))
        server.requests().single { "WriteUserAction" in it }
    }
}
