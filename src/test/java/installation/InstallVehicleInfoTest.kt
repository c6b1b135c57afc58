package installation

import standin.openFromMainMenu
import android.app.AlertDialog
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.installconfirmation.InstallConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusFragment
import com.tortevio.unified.mvvm.installationmodule.installvehicleinfo.TelsaToInfoFragment
import com.tortevio.unified.mvvm.installationmodule.selectfueltype.SelectFuelTypeFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehicletype.SelectVehicleTypeFragment
import com.tortevio.vallevel.R
import standin.texts
import standin.tap
import app.telsato.RegistrationStep
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.idleUntil
import tripsjournal.tapRow

/**
 * I5 with I10 from the start: a waiting device from the installation tile's list, its status, Next, the photo
 * skipped: the vehicle form is filled from the device's machine (GetMachineConfiguration); the vehicle type picker
 * offers GetVehicleTypes' types and the one tapped goes into the form, as does the fuel tapped in the fuel type
 * picker; Next installs the device with the form's values (AlbeRia) and shows the confirmation, whose Confirm finalizes the installation (AlbeRiaFinalize).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class InstallVehicleInfoTest {
    private val server = startLoginHostWith(""""Devices.asmx/GetWaitingDevices":[{"DeviceId":5,"Name":"SPARK_IMEI 3505",
        "Machine":{"MachineId":7}}],
        "Devices.asmx/GetMachineConfiguration":{"MachineId":7,"RegistrationNumber":"AB 123","VehicleType":"1","Manufacturer":"Volvo"},
        "Devices.asmx/GetInstallTemplate":{"FuelType":{"IsRequired":false}},
        "Dictionary.asmx/GetVehicleTypes":[{"VehicleType":"0"},{"VehicleType":"1"},{"VehicleType":"9"},{"VehicleType":"17"}],
        "Devices.asmx/AlbeRia":"0","Devices.asmx/GetDevice":{"DeviceId":5,"Name":"SPARK_IMEI 3505"},
        "Devices.asmx/AlbeRiaFinalize":true,"Log.asmx/WriteUserAction":true""")

    @After fun stop() = server.stop()

    @Test
    fun theWaitingDeviceIsInstalledInTheVehicle() {
        val status = waitingDeviceStatus("IMEI 3505")
        shown(status, SelectVehiclePhotoFragment::class.java).requireView().findViewById<Button>(R.id.button_skip).performClick()

        val root = status.window.decorView
        shown(status, TelsaToInfoFragment::class.java)
        awaitText(status, server, normalize("vehicle_type_van"))
        tap(status, normalize("machine_vehicle_type"))
        shown(status, SelectVehicleTypeFragment::class.java)
        awaitText(status, server, normalize("vehicle_type_car"))
        assertTrue(texts(root).toString(), viewWithText(root, normalize("vehicle_type_tool")) == null)
        tap(status, normalize("vehicle_type_car"))
        shown(status, TelsaToInfoFragment::class.java)
        awaitText(status, server, normalize("vehicle_type_car"))
        val form = shown(status, TelsaToInfoFragment::class.java)
        idleUntil { (form.viewModel.getPresenter().getCurrentState() == RegistrationStep.fullInfo).takeIf { it } }
        awaitText(status, server, normalize("machine_fuel_type"))
        tap(status, normalize("machine_fuel_type"))
        shown(status, SelectFuelTypeFragment::class.java)
        awaitText(status, server, normalize("machine_fuel_type_diesel"))
        tap(status, normalize("machine_fuel_type_diesel"))
        shown(status, TelsaToInfoFragment::class.java)
        awaitText(status, server, normalize("machine_fuel_type_diesel"))
        next(status, TelsaToInfoFragment::class.java)

        shown(status, InstallConfirmationFragment::class.java)
        val install = server.requests().single { ".asmx/AlbeRia " in it }
        assertTrue(install, install.contains("\"deviceId\":5") && install.contains("\"registrationNumber\":\"AB123\"") &&
            install.contains("\"vehicleType\":0") && install.contains("\"fuelType\":1"))
        awaitText(status, server, "AB123")
        next(status, InstallConfirmationFragment::class.java)
        idleUntil { server.requests().singleOrNull { "AlbeRiaFinalize" in it } }
        assertTrue(server.requests().single { "AlbeRiaFinalize" in it }.contains("\"deviceId\":5"))
    }
}
