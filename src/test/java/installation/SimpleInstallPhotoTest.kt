package installation

import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.device.Device
import app.i18n.normalize
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.installationmodule.nordetor.NordeTorActivity
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.installationmodule.simpleinstallvehicleinfo.SimpleInstallVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition.VehiclePhotoRecognitionFragment
import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.SimpleInstallNavigation
import simpleinstall.TipDisplayOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.texts
import java.util.Date

/**
 * The simple installation opened for a device shows the vehicle photo step; a photo is read by the
 * program's plate recognition (ML Kit), and the sheet says when it found no number; Next goes on to the vehicle form
 * with that photo and the predefined registration number.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleInstallPhotoTest {
    private val backend = InstallationServer("")

    @After fun stop() = backend.stop()

    @Test
    fun aPhotoWithoutPlateGoesOnToTheVehicleForm() {
        startMlKit()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val caller = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "caller").commitNow() }
        val device = app.json.GsonFactory().create().fromJson("""{"DeviceId":5,"ComUnitState":"3"}""", Device::class.java)
        SimpleInstallNavigation.launchNordeTor(host, caller, SimpleInstallInputDataContainer(device, "EF 789", TipDisplayOption.skip, true))
        val wizard = follow(host) as NordeTorActivity
        val photo = wizard.supportFragmentManager.fragments.filterIsInstance<SelectVehiclePhotoFragment>().single()

        // What the photo picker hands back after the camera.
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        photo.onImageResult(picture, picture, Date())
        val sheet = idleUntil(30) {
            wizard.supportFragmentManager.findFragmentByTag("VehiclePhotoRecognitionBottomSheet") as VehiclePhotoRecognitionFragment?
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(sheet.requireView()).contains(normalize("installation_vehicle_photo_recognition_error")))
        sheet.dismiss()

        photo.requireView().findViewById<Button>(R.id.next_step_button).performClick()
        val form = idleUntil { wizard.supportFragmentManager.fragments.filterIsInstance<SimpleInstallVehicleInfoFragment>().singleOrNull() }
        // The form, or the vehicle type picker that it opens over itself for a vehicle of no known type
        assertTrue(form.isVisible || wizard.supportFragmentManager.fragments.any { it.javaClass.simpleName == "SelectVehicleTypeFragment" && it.isVisible })
        val input = SimpleInstallNavigation.getVehicleInfoFromBundle(form.arguments)!!
        assertEquals("EF 789", input.registrationNumber)
        assertTrue(input.vehicleFileItem != null)
    }
}
