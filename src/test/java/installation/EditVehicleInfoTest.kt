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
 * From the start on the default data (Truck 1's device): the installation tile's "scan barcode" opens the scan tab; a device code entered there is looked
 * up (GetDeviceByCode) and an active device in a vehicle is offered to edit, move or shelve. Editing opens the
 * vehicle info of the device's machine (GetMachineConfiguration, then the type's GetInstallTemplate); saving sends the
 * form to UpdateMachineConfiguration, logs the edit (WriteUserAction) and closes the screen.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class EditVehicleInfoTest {
    private val server = standin.startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun aScannedInstalledDeviceHasItsVehicleEdited() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        } as InstallationTabActivity
        idleUntil { tabs.findViewById<EditText>(ViewIds.manualInput)?.takeIf { it.isShown } }
            .apply { standin.touch(this); setText("QR-40"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val offer = shownAlert(server)
        assertTrue(texts(offer.window!!.decorView).toString(), texts(offer.window!!.decorView).any { "Truck 1" in it })
        assertTrue(server.requests().single { "GetDeviceByCode" in it }.contains("\"code\":\"QR-40\""))
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val edit = follow(tabs) as EditVehicleInfoActivity
        val root = edit.window.decorView
        awaitText(edit, server, normalize("vehicle_type_van"))
        formButtons(root).single().performClick()
        idleUntil { edit.isFinishing.takeIf { it } }
        val update = server.requests().single { "UpdateMachineConfiguration" in it }
        assertTrue(update, update.contains("\"machineId\":1") && update.contains("\"registrationNumber\":\"ABC123\"") &&
            update.contains("\"odometer\":120500"))
        server.requests().single { "WriteUserAction" in it }
    }
}
