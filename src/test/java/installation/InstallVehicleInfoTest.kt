package installation

import android.widget.Button
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import app.i18n.normalize
import app.installvehicleinfo.RegistrationStep
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installconfirmation.InstallConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusFragment
import com.tortevio.unified.mvvm.installationmodule.installvehicleinfo.InstallVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehicletype.SelectVehicleTypeFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.mainMenu
import standin.startLoginHost
import standin.tap
import standin.touch
import tripsjournal.awaitShown
import tripsjournal.tapRow

/**
 * From the start on the default data: a waiting device from the installation tile's list, its status,
 * Next, the photo skipped; the vehicle's registration number entered is looked up (a vehicle the fleet hasn't: the
 * registry's type, truck), the vehicle type picker offers the server's types and the one tapped goes into the form; Next
 * installs the device (AlbeRia), the confirmation's Next finalizes it, and the installation tile's list no longer
 * holds it; its INSTALLED tab (GetActiveDevices) lists it with the devices of Truck 1 and Van 2.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class InstallVehicleInfoTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun theWaitingDeviceIsInstalledInTheVehicleAndMovesToTheInstalledList() {
        val menu = mainMenu()
        val status = tapRow(waitingDevices(menu, 2), "IMEI 3541") as InstallStatusActivity
        touchNext(status, InstallStatusFragment::class.java)
        touch(shown(status, SelectVehiclePhotoFragment::class.java).requireView().findViewById<Button>(R.id.button_skip))

        val form = shown(status, InstallVehicleInfoFragment::class.java)
        idleUntil { laidOut(status); form.view?.findViewById<EditText>(ViewIds.editText)?.takeIf { it.isShown } }
            .apply { touch(this); setText("EF 789"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        awaitText(status, server, normalize("vehicle_type_truck"))
        tap(status, normalize("machine_vehicle_type"))
        shown(status, SelectVehicleTypeFragment::class.java)
        awaitText(status, server, normalize("vehicle_type_car"))
        tap(status, normalize("vehicle_type_van"))
        shown(status, InstallVehicleInfoFragment::class.java)
        awaitText(status, server, normalize("vehicle_type_van"))
        idleUntil { (shown(status, InstallVehicleInfoFragment::class.java).viewModel.getPresenter().getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        touchNext(status, InstallVehicleInfoFragment::class.java)

        shown(status, InstallConfirmationFragment::class.java)
        val install = server.requests().single { ".asmx/AlbeRia " in it }
        assertTrue(install, install.contains("\"deviceId\":41") && install.contains("\"registrationNumber\":\"EF789\"") &&
            install.contains("\"vehicleType\":1") && install.contains("\"manufacturer\":\"Volvo\""))
        awaitText(status, server, "EF789")
        touchNext(status, InstallConfirmationFragment::class.java)
        idleUntil { server.requests().singleOrNull { "AlbeRiaFinalize" in it } }
        // The finalize message's OK: back to the main menu.
        touch(shownAlert(server).getButton(android.app.AlertDialog.BUTTON_NEUTRAL))

        val tabs = waitingDevices(standin.follow(status), 1)
        assertEquals(listOf("SN:0042"), serials(tabs))
        touch(standin.viewWithText(tabs.window.decorView, normalize("installed").uppercase())!!)
        awaitShown(server, tabs, "Truck 1", "Van 2", "EF789")
    }
}
