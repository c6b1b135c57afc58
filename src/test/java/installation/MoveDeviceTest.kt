package installation

import standin.openFromMainMenu
import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.devicemessages.InstallationRouter
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.melrefen.MelreFenActivity
import com.tortevio.unified.mvvm.installationmodule.melrefen.MoveDeviceFragment
import com.tortevio.unified.mvvm.installationmodule.movedeviceconfirmation.MoveDeviceConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.movedevicevehicleinfo.MoveDeviceVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.mycarmodule.devicedetails.DeviceDetailsFragment
import com.tortevio.vallevel.R
import standin.texts
import app.installvehicleinfo.RegistrationStep
import standin.viewWithText
import android.view.inputmethod.EditorInfo
import com.tortevio.unified.mvvm.installationmodule.replacedevice.ReplaceDeviceActivity
import com.tortevio.unified.mvvm.installationmodule.replacedevice.ReplaceDeviceFragment
import com.tortevio.unified.mvvm.installationmodule.replacescandevice.ReplaceScanDeviceFragment
import com.tortevio.unified.mvvm.installationmodule.replacedevicevehicleinfo.ReplaceDeviceVehicleInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.touch

/**
 * On the default data (Truck 1's device, TQ377-5501; its user in no partner company, which asks for a report first) as my car opens it: the car's device screen (DeviceDetails, opened from my car's settings for the device of the
 * user's car) taps "move device"; the move screen finds the device of the session's car (GetVehicleInfo,
 * GetDeviceByMachine), skips the photo, takes the new vehicle's registration number (looked up, its type from
 * GetVehicleLookup's registry record), confirms: the device is moved (MelreFen), finalized on the new machine, and the screen says so,
 * then hands the device back to the device screen, whose settings tell my car: my car goes on with the device's new car.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MoveDeviceTest {
    private val server = standin.startLoginHost(mycar.partnerData(0))

    @After fun stop() = server.stop()

    /** My car's device screen as my car opens it: main menu, my car tile, my car's settings (its quick action), the device row. */
    private fun openDeviceScreen(): FragmentActivity {
        val myCar = openFromMainMenu(MenuItem2.myCar)
        val settings = commonscreens.quickAction(myCar, "My car").second as FragmentActivity
        touch(awaitText(settings, server, normalize("device")))
        shown(settings, DeviceDetailsFragment::class.java)
        return settings
    }

    private fun dialog() = shownAlert(server)

    @Test
    fun theCarsDeviceIsMovedToTheNewVehicle() {
        val settings = openDeviceScreen()
        touch(awaitText(settings, server, normalize("move_device")))

        val move = follow(settings) as MelreFenActivity
        awaitText(move, server, "Current device: TQ377-5501")
        touchNext(move, MoveDeviceFragment::class.java)
        touch(shown(move, SelectVehiclePhotoFragment::class.java).requireView().findViewById<Button>(R.id.button_skip))

        val form = shown(move, MoveDeviceVehicleInfoFragment::class.java)
        idleUntil { laidOut(move); form.view?.findViewById<EditText>(ViewIds.editText)?.takeIf { it.isShown } }
            .apply { touch(this); setText("XY 999") }
        touchNext(move, MoveDeviceVehicleInfoFragment::class.java)
        idleUntil { (form.viewModel.formRepresenter.getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        touchNext(move, MoveDeviceVehicleInfoFragment::class.java)
        touchNext(move, MoveDeviceConfirmationFragment::class.java)

        val done = dialog()
        assertTrue(texts(done.window!!.decorView).toString(), texts(done.window!!.decorView).any { "Device SN:5501 was moved" in it && "to XY999" in it })
        assertTrue(server.requests().single { "Devices.asmx/MelreFen " in it }.contains("\"deviceId\":40,\"registrationNumber\":\"XY999\""))
        assertTrue(server.requests().single { "AlbeRiaFinalize" in it }.contains("\"deviceId\":40"))
        touch(done.getButton(AlertDialog.BUTTON_NEUTRAL))
        idleUntil { move.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(move).resultCode)
        assertEquals(40, InstallationRouter.getDevice(shadowOf(move).resultIntent)!!.deviceId)

        // The result handed back to the device screen: my car goes on with the car the device now sits in (XY999, a new machine 3).
        shadowOf(settings).receiveResult(move.intent, shadowOf(move).resultCode, shadowOf(move).resultIntent)
        idleUntil { server.requests().firstOrNull { "Machine.asmx/GetVehicleInfo " in it && "\"machineId\":3" in it } }
    }

    /** From the same screen: the new device's code entered, confirmed, the vehicle form continued: AlbeRia installs it on the car. */
    @Test
    fun theCarsDeviceIsReplacedByAScannedOne() {
        val settings = openDeviceScreen()
        touch(awaitText(settings, server, normalize("replace_device")))

        val replace = follow(settings) as ReplaceDeviceActivity
        awaitText(replace, server, "Current device: TQ377-5501")
        touchNext(replace, ReplaceDeviceFragment::class.java)
        touch(idleUntil { replace.supportFragmentManager.findFragmentByTag("BottomSheetView")?.view?.let { viewWithText(it, normalize("alert_dialog_ok")) } })
        shown(replace, ReplaceScanDeviceFragment::class.java).requireView().findViewById<EditText>(ViewIds.manualInput)
            .apply { touch(this); setText("QR-41"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val confirm = dialog()
        assertTrue(texts(confirm.window!!.decorView).toString(), texts(confirm.window!!.decorView).any { "IMEI 3541" in it })
        touch(confirm.getButton(AlertDialog.BUTTON_POSITIVE))

        // One tap when the form is ready (filled in from the car): it confirms.
        val vehicle = shown(replace, ReplaceDeviceVehicleInfoFragment::class.java)
        idleUntil { (vehicle.viewModel.representer.getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        touchNext(replace, ReplaceDeviceVehicleInfoFragment::class.java)
        val done = shownAlert(server, confirm)
        val install = server.requests().single { ".asmx/AlbeRia " in it }
        assertTrue(install, install.contains("\"deviceId\":41") && install.contains("\"registrationNumber\":\"ABC123\""))
        touch(done.getButton(AlertDialog.BUTTON_NEUTRAL))
        idleUntil { replace.isFinishing.takeIf { it } }
        assertEquals(41, InstallationRouter.getDevice(shadowOf(replace).resultIntent)!!.deviceId)
    }
}
