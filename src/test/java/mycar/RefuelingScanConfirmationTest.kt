package mycar

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.refueling2.RefuelingDetailsActionType
import app.refueling2.RefuelingDetailsInputDataContainer
import app.refueling2.RefuelingDetailsNavigator
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsActivity
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsFragment
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import settingsother.rows
import standin.idleUntil
import stubs.server.FleetServer
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.capture.image.CaptureImageStore
import app.i18n.normalize
import com.tortevio.vallevel.R
import java.time.Duration
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.tap
import standin.touch
import standin.viewWithText

/**
 * The receipt scan as the refuelling screen opens it: the receipt's photo comes back from the image picker, and the sheet
 * shows it with the screen's total and litres and their price per litre; the user corrects the litres, the price follows,
 * and applying puts the amounts into the refuelling's fields. From the start, the sheet closed at once or rotated.
 */
@RunWith(RobolectricTestRunner::class)
class RefuelingScanConfirmationTest {
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    private fun field(list: RecyclerView, label: String): EditText =
        rows(list).first { label in texts(it) }.let { row -> generateSequence(listOf(row)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }
                .ifEmpty { null } }.flatten().filterIsInstance<EditText>().single() }

    @Test
    fun correctedLitresAreConfirmedWithTheirPricePerLitre() {
        server = MyCarServer.selected()
        val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1","FuelTankVolume":60}""",
            MachineWithPosition::class.java)
        val open = Intent(RuntimeEnvironment.getApplication(), RefuelingDetailsActivity::class.java)
        RefuelingDetailsNavigator.putInputDataExtra(open, RefuelingDetailsInputDataContainer(null, car, RefuelingDetailsActionType.add))
        val activity = Robolectric.buildActivity(RefuelingDetailsActivity::class.java, open).setup().get()
        val fields = idleUntil { activity.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        field(fields, "Total cost").setText("500")
        field(fields, "Amount").setText("40")

        // The image picker hands the receipt's photo to the screen, which shows the scan sheet.
        val receipt = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)
        activity.supportFragmentManager.fragments.filterIsInstance<RefuelingDetailsFragment>().single().onImageResult(receipt, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet")!!.requireView()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(ViewIds.imageNew).visibility)
        val price = sheet.findViewById<TextView>(ViewIds.pricePerLiterValue)
        assertEquals("500", sheet.findViewById<EditText>(ViewIds.totalCostEditText).text.toString())
        assertEquals("40", sheet.findViewById<EditText>(ViewIds.amountLitersEditText).text.toString())
        assertEquals("12.5", price.text.toString())

        sheet.findViewById<EditText>(ViewIds.amountLitersEditText).setText("")
        assertEquals("", price.text.toString())
        sheet.findViewById<EditText>(ViewIds.amountLitersEditText).setText("25")
        assertEquals("20", price.text.toString())

        sheet.findViewById<Button>(ViewIds.applyButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet"))
        assertEquals("25", field(fields, "Amount").text.toString())
        assertEquals("500", field(fields, "Total cost").text.toString())
    }

    /**
     * From the start: my car's fuel panel, the history's add; the new refuelling's receipt row, the scan tip's OK and
     * "Take photo" open the app's camera screen, whose photo (answered as that screen answers) brings up the scan sheet.
     */
    private fun scanFromStart(): FragmentActivity {
        val (standIn, myCar) = myCarFromStart()
        server = standIn
        tap(myCar, "Tap to show history")
        val history = follow(myCar)
        shadowOf(history).clickMenuItem(R.id.toolbar_button_add)
        val details = follow(history) as FragmentActivity
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        touch(idleUntil { viewWithText(details.window.decorView, "Receipt") })
        touch(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, normalize("alert_dialog_ok"))!!)
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val camera = idleUntil { shadowOf(details).nextStartedActivityForResult }
        CaptureImageStore.launcher.storeBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888))
        shadowOf(details).receiveResult(camera.intent, CaptureImageStore.launcher.resultCode(), Intent())
        return details
    }

    /** A scan that read no total: Back at once closes the sheet, and the keyboard it was to open half a second later stays shut. */
    @Test @Config(qualifiers = "w400dp-h2400dp")
    fun backRightAfterTheScanClosesTheSheetAndNothingBreaksLater() {
        val details = scanFromStart()
        // The sheet's animation frames take none of the clock's time, as on a device, so Back comes within the half second.
        ShadowChoreographer.setPaused(true)
        val sheet = idleUntil { (details.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet") as? DialogFragment)?.dialog }
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, crash -> crashes += crash }
        try {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) sheet.window!!.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(details.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet"))
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** The scan sheet outlives a rotation; the litres and total typed there go into the refuelling on Apply. */
    @Test @Config(qualifiers = "w400dp-h2400dp")
    fun theScanSheetOutlivesARotationAndItsAmountsGoIntoTheRefueling() {
        val details = scanFromStart()
        idleUntil { details.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet")?.view }
        details.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<RefuelingDetailsActivity>().single()
        val sheet = idleUntil { rotated.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet")?.view }
        sheet.findViewById<EditText>(ViewIds.totalCostEditText).setText("500")
        sheet.findViewById<EditText>(ViewIds.amountLitersEditText).setText("40")
        touch(sheet.findViewById<Button>(ViewIds.applyButton))
        val fields = rotated.supportFragmentManager.primaryNavigationFragment!!.requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        assertEquals("40", field(fields, "Amount").text.toString())
        assertEquals("500", field(fields, "Total cost").text.toString())
    }
}
