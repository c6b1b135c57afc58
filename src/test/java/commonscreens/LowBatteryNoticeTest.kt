/*
 * Opens the low-battery notice through DeviceLowBatteryLauncher on a bare AppCompatActivity and
 * checks the bottom sheet it shows. showNotice launches the notice, lets the main looper run, then
 * finds the sheet by tag and returns the activity with the sheet's view. A Device without
 * replacementOrderDate gets the ordering texts and the replacement buttons with OK hidden. A
 * Device with that date gets the ordered texts, the date, and an OK button that removes the sheet.
 */
package commonscreens

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.device.Device
import app.di.ViewModelFactoryE6
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.fleet2.DeviceModel
import app.model.DefaultTextStyler
import app.model.TextStyler
import com.tortevio.unified.ViewIds
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The low-battery notice tells what to do for the device at hand: order a replacement for a
 * device that can't be recharged, or show the date a replacement was already ordered.
 */
@RunWith(RobolectricTestRunner::class)
class LowBatteryNoticeTest {

    @After
    fun stopDi() = stopKoin()

    private fun showNotice(device: Device): Pair<AppCompatActivity, View> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DeviceLowBatteryLauncher.show(activity, device, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is looked up only after the looper is idled; if it isn't attached under this
        // tag, !! fails the test with a NullPointerException.
        val sheet = activity.supportFragmentManager.findFragmentByTag("FenviLinViewBottomSheet")!!
        return activity to sheet.requireView()
    }

    /**
     * Converting to String lets assertEquals compare against plain literals, since the raw
     * CharSequence could be a styled type that never equals a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun deviceWithoutOrderOffersReplacement() {
        val (_, view) = showNotice(Device().apply { deviceId = 31; type = DeviceModel.tq394 })

        assertEquals("Order device replacement", view.text(ViewIds.titleTextView))
        assertEquals("The device battery is low. Tap Order replacement to order a new device.", view.text(ViewIds.messageTextView))
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.replacementButtonsLayout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.okButton).visibility)
    }

    @Test
    fun orderedDeviceShowsTheOrderDateAndOkCloses() {
        val device = Device().apply {
            deviceId = 32
            type = DeviceModel.tq394
            replacementOrderDate = Date(1704065400000) // 2023-12-31 23:30 UTC
        }
        val (activity, view) = showNotice(device)

        assertEquals("Replacement device ordered", view.text(ViewIds.titleTextView))
        // The expected day depends on the zone used for formatting: 23:30 UTC is already 1 January
        // in any zone 30 minutes or more ahead.
        assertEquals("A replacement device was ordered on 31/12/2023.", view.text(ViewIds.messageTextView))
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.replacementButtonsLayout).visibility)

        view.findViewById<Button>(ViewIds.okButton).performClick()
        // The removal is checked only after the looper is idled, so the dismissal has run before
        // the tag lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("FenviLinViewBottomSheet"))
    }
}
