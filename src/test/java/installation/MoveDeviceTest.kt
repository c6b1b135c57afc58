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
import app.velvorio.VelvoRioInputDataContainer
import app.velvorio.VelvoRioNavigator
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.melrefen.MelreFenActivity
import com.tortevio.unified.mvvm.installationmodule.movedeviceconfirmation.MelreFenConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.movedevicevehicleinfo.MelreFenVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.mycarmodule.evraria.EvraRiaFragment
import com.tortevio.vallevel.R
import standin.texts
import standin.tap
import app.telsato.RegistrationStep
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

/**
 * I7 as my car opens it: the car's device screen (EvraRia, opened from my car's settings for the device of the
 * user's car) taps "move device"; the move screen finds the device of the session's car (GetVehicleInfo,
 * GetDeviceByMachine), skips the photo, takes the new vehicle's registration number (looked up, its type from
 * GetVehicleLookup), confirms: the device is moved (MelreFen), finalized on the new machine, and the screen says so,
 * then hands the device back to the device screen.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MoveDeviceTest {
    private val server = startLoginHostWith(""""Machine.asmx/GetVehicleInfo":{"MachineId":1,"MachineDescription":"Truck 1",
        "RegistrationNumber":"ABC123","VehicleType":1,"LastCommunicationLocalTime":"/Date(1735725600000)/","Device":{"DeviceId":41}},
        "Devices.asmx/GetDeviceByMachine":{"DeviceId":41,"Name":"SPARK_IMEI 4101","Machine":{"MachineId":1,"MachineDescription":"Truck 1"}},
        "Devices.asmx/GetDevice":{"DeviceId":41,"Name":"SPARK_IMEI 4101","Machine":{"MachineId":2}},
        "Devices.asmx/GetMachineConfiguration":{"MachineId":1,"RegistrationNumber":"ABC123","VehicleType":"1"},
        "Machine.asmx/GetMachineByRegistrationNumber":{"MachineId":-1},
        "Machine.asmx/GetVehicleLookup":{"VehicleType":"2","Manufacturer":"Volvo"},"Devices.asmx/GetInstallTemplate":{},
        "Devices.asmx/MelreFen":true,"Devices.asmx/AlbeRia":"0",
        "Devices.asmx/GetDeviceByCode":{"DeviceId":77,"Name":"SPARK_IMEI 7701","ComUnitState":"4"},"Devices.asmx/AlbeRiaFinalize":true,"Log.asmx/WriteUserAction":true""")

    @After fun stop() = server.stop()

    /** My car's device screen as my car opens it: main menu, my car tile, my car's settings (as its quick action opens them), the device row. */
    private fun openDeviceScreen(): FragmentActivity {
        val myCar = openFromMainMenu(MenuItem2.myCar)
        VelvoRioNavigator.start(myCar, myCar, VelvoRioInputDataContainer(null))
        val settings = follow(myCar) as FragmentActivity
        awaitText(settings, server, normalize("device"))
        tap(settings, normalize("device"))
        shown(settings, EvraRiaFragment::class.java)
        return settings
    }

    private fun dialog() = shownAlert(server)

    @Test
    fun theCarsDeviceIsMovedToTheNewVehicle() {
        val settings = openDeviceScreen()
        awaitText(settings, server, normalize("move_device"))
        tap(settings, normalize("move_device"))

        val move = follow(settings) as MelreFenActivity
        awaitText(move, server, "Current device: SPARK_IMEI 4101")
        move.findViewById<Button>(ViewIds.actionButton).performClick()
        shown(move, SelectVehiclePhotoFragment::class.java).requireView().findViewById<Button>(R.id.button_skip).performClick()

        val form = shown(move, MelreFenVehicleInfoFragment::class.java)
        idleUntil { laidOut(move); form.view?.findViewById<EditText>(ViewIds.editText)?.takeIf { it.isShown } }
            .apply { requestFocus(); setText("XY 999") }
        next(move, MelreFenVehicleInfoFragment::class.java)
        idleUntil { (form.viewModel.formRepresenter.getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        next(move, MelreFenVehicleInfoFragment::class.java)
        next(move, MelreFenConfirmationFragment::class.java)

        val done = dialog()
        assertTrue(texts(done.window!!.decorView).toString(), texts(done.window!!.decorView).any { "Device IMEI 4101 was moved" in it && "to XY999" in it })
        assertTrue(server.requests().single { "Devices.asmx/MelreFen " in it }.contains("\"deviceId\":41,\"registrationNumber\":\"XY999\""))
        assertTrue(server.requests().single { "AlbeRiaFinalize" in it }.contains("\"deviceId\":41"))
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleUntil { move.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(move).resultCode)
        assertEquals(41, InstallationRouter.getDevice(shadowOf(move).resultIntent)!!.deviceId)
    }

    /** I8 from the same screen: the new device's code entered, confirmed, the vehicle form continued: AlbeRia installs it on the car. */
    @Test
    fun theCarsDeviceIsReplacedByAScannedOne() {
        val settings = openDeviceScreen()
        awaitText(settings, server, normalize("replace_device"))
        tap(settings, normalize("replace_device"))

        val replace = follow(settings) as ReplaceDeviceActivity
        awaitText(replace, server, "Current device: SPARK_IMEI 4101")
        next(replace, ReplaceDeviceFragment::class.java)
        shown(replace, ReplaceScanDeviceFragment::class.java).requireView().findViewById<EditText>(ViewIds.manualInput)
            .apply { setText("IMEI-77"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val confirm = dialog()
        assertTrue(texts(confirm.window!!.decorView).toString(), texts(confirm.window!!.decorView).any { "IMEI 7701" in it })
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        next(replace, ReplaceDeviceVehicleInfoFragment::class.java)
        val vehicle = shown(replace, ReplaceDeviceVehicleInfoFragment::class.java)
        idleUntil { (vehicle.viewModel.representer.getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        next(replace, ReplaceDeviceVehicleInfoFragment::class.java)
        val done = shownAlert(server, confirm)
        val install = server.requests().last { ".asmx/AlbeRia " in it }
        assertTrue(install, install.contains("\"deviceId\":77") && install.contains("\"registrationNumber\":\"ABC123\""))
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleUntil { replace.isFinishing.takeIf { it } }
        assertEquals(77, InstallationRouter.getDevice(shadowOf(replace).resultIntent)!!.deviceId)
    }
}
