package installation

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.devicemessages.InstallationRouter
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.textscanner.BitmapTextScanner
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tip.TipFragment
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.nordetor.NordeTorActivity
import com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto.SelectVehiclePhotoFragment
import com.tortevio.unified.mvvm.installationmodule.simpleinstallvehicleinfo.SimpleInstallVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition.VehiclePhotoRecognitionFragment
import com.tortevio.vallevel.R
import commonscreens.quickAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.mainMenu
import standin.openFromMainMenu
import standin.touch
import java.util.Date

/**
 * A new tracker, a device in no vehicle, the default data's waiting device (GetDeviceByCode; an unknown code is not found): scanned on the installation tile's scan tab it opens its
 * installation status; from the quick action "Install device" its code scanned, the photo skipped or taken,
 * the vehicle's registration number entered in the field a touch reached (its type from GetVehicleLookup) and confirmed
 * installs it (AlbeRia, AlbeRiaFinalize), the photo uploaded with it (File.asmx/Upload).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class NewTrackerInstallTest {
    private val server = standin.startLoginHost()

    @After fun stop() = server.stop()

    /** An unknown code gets "not found"; a waiting device's code opens its installation status. */
    @Test
    fun aScannedDeviceInNoVehicleOpensItsInstallation() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        }
        scanCode(tabs, "QR-99")
        val notFound = shownAlert(server)
        assertTrue(standin.texts(notFound.window!!.decorView).toString(), standin.texts(notFound.window!!.decorView).any { normalize("device_not_found_message") in it })
        touch(notFound.getButton(AlertDialog.BUTTON_NEUTRAL))
        scanCode(tabs, "QR-42")
        val status = follow(tabs) as InstallStatusActivity
        assertEquals(42, InstallationRouter.getDevice(status.intent)!!.deviceId)
        awaitText(status, server, normalize("next") + ": " + normalize("tab_registration"))
    }

    @Test
    fun aNewTrackerIsInstalledInTheVehicleEntered() {
        val wizard = photoStep()
        shown(wizard, SelectVehiclePhotoFragment::class.java).requireView().findViewById<Button>(R.id.button_skip).performClick()
        val install = install(wizard)
        assertTrue(install, install.contains("\"deviceId\":42") && install.contains("\"registrationNumber\":\"EF789\"") &&
            install.contains("\"files\":[]"))
    }

    @Test
    fun theVehiclePhotoIsUploadedWithTheInstall() {
        startMlKit()
        val wizard = photoStep()
        val photo = shown(wizard, SelectVehiclePhotoFragment::class.java)
        plateSheet(wizard).dismiss()
        photo.requireView().findViewById<Button>(R.id.next_step_button).performClick()

        val install = install(wizard)
        server.requests().single { "File.asmx/Upload?storageType=" in it }
        assertTrue(install, install.contains("\"deviceId\":42") && Regex("\"files\":\\[\\{[^]]*\"key\":\"[0-9a-f]{32}\"").containsMatchIn(install))
    }

    /** A rotation while the number-plate sheet is shown brings it back with the plate read; its Yes closes it. */
    @Test
    fun theRecognizedPlateSheetOutlivesARotation() {
        startMlKit()
        // ML Kit reads text in Play services, which no test has: the text it reads on the vehicle's photo.
        loadKoinModules(module { single<BitmapTextScanner> { object : BitmapTextScanner {
            override fun scanText(bitmap: Bitmap?, onSuccess: ((String) -> Unit)?, onError: ((Throwable?) -> Unit)?) { onSuccess?.invoke("ABC 123") } } } })
        plateSheet(photoStep()).requireActivity().recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<NordeTorActivity>().single()
        val sheet = rotated.supportFragmentManager.findFragmentByTag("VehiclePhotoRecognitionBottomSheet") as VehiclePhotoRecognitionFragment
        assertTrue(standin.texts(sheet.requireView()).toString(), standin.texts(sheet.requireView()).contains("ABC123"))
        touch(sheet.requireView().findViewById<Button>(ViewIds.confirmButton))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rotated.supportFragmentManager.fragments.none { it is VehiclePhotoRecognitionFragment })
    }

    /** The scan screen's code entered by hand: the new tracker's. */
    private fun scanCode(screen: android.app.Activity, code: String = "QR-42") =
        idleUntil { screen.findViewById<EditText>(ViewIds.manualInput)?.takeIf { it.isShown } }.apply { touch(this); setText(code); onEditorAction(EditorInfo.IME_ACTION_DONE) }

    /** The camera's photo (what the photo picker hands back) taken on the photo step: the recognition sheet it opens. */
    private fun plateSheet(wizard: NordeTorActivity): VehiclePhotoRecognitionFragment {
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        shown(wizard, SelectVehiclePhotoFragment::class.java).onImageResult(picture, picture, Date())
        return idleUntil(30) { wizard.supportFragmentManager.findFragmentByTag("VehiclePhotoRecognitionBottomSheet") as VehiclePhotoRecognitionFragment? }
            .apply { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** From the start: the main menu's quick action "Install device", its tip's Continue, the code scanned: the photo step. */
    private fun photoStep(): NordeTorActivity {
        val menu = mainMenu() as FragmentActivity
        // Its tip shows before the first installation only (a stored setting).
        val wizard = quickAction(menu, normalize("install_device_title")).second as? NordeTorActivity ?: run {
            idleUntil { menu.supportFragmentManager.fragments.filterIsInstance<TipFragment>().firstOrNull()?.view }
                .findViewById<Button>(ViewIds.positiveButton).performClick()
            follow(menu) as NordeTorActivity
        }
        // The scan screen's tip, over the code field.
        touch(idleUntil { wizard.supportFragmentManager.fragments.filterIsInstance<TipFragment>().firstOrNull()?.view }.findViewById(ViewIds.positiveButton))
        scanCode(wizard)
        shown(wizard, SelectVehiclePhotoFragment::class.java)
        return wizard
    }

    /** The form's own action button (the skip button in its list has the same id), once enabled. */
    private fun confirm(form: SimpleInstallVehicleInfoFragment) =
        idleUntil { formButtons(form.requireView()).single().takeIf { it.isEnabled } }.performClick()

    /** The vehicle form: the registration number entered (the keyboard's Done checks it), the looked-up vehicle confirmed; the install sent. */
    private fun install(wizard: NordeTorActivity): String {
        val form = shown(wizard, SimpleInstallVehicleInfoFragment::class.java)
        val field = idleUntil { laidOut(wizard); form.view?.findViewById<EditText>(ViewIds.editText)?.takeIf { it.isShown } }
        // A finger on the registration field: it brings up the keyboard, unless a view laid over it takes the touch.
        touch(field)
        assertTrue("the touch did not reach the registration field", shadowOf(wizard.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        field.apply { setText("EF 789"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        awaitText(wizard, server, normalize("confirm"))
        confirm(form)
        assertTrue(idleUntil { server.requests().singleOrNull { "AlbeRiaFinalize" in it } }.contains("\"deviceId\":42"))
        return server.requests().single { ".asmx/AlbeRia " in it }
    }
}
