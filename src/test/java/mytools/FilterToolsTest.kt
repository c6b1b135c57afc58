package mytools

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.brideza.JaldaLorDataContainer
import app.brideza.JaldaLorNavigator
import app.jaldalor.JaldaLorType
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.jaldalor.JaldaLorActivity
import machinestemp.texts
import machinestemp.viewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** T4: the filter screen starts from the filter it was given, and returns the option and low battery choice made. */
@RunWith(RobolectricTestRunner::class)
class FilterToolsTest {
    @Test
    fun chosenFilterIsReturned() {
        val given = Intent().putExtra("EXTRA_TOOL_FILTER_DATA_CONTAINER_KEY",
            Gson().toJson(JaldaLorDataContainer(JaldaLorType.outOfOrder, false)))
        val screen = Robolectric.buildActivity(JaldaLorActivity::class.java, given).setup().get()
        val root = screen.window.decorView
        assertTrue(texts(root).containsAll(listOf("Operational", "Out of order", "All", "Show only devices with low battery")))
        val lowBattery = screen.findViewById<CheckBox>(ViewIds.lowBatteryCheckbox)
        assertEquals(false, lowBattery.isChecked)

        generateSequence(viewWithText(root, "All")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        lowBattery.performClick()
        screen.findViewById<View>(ViewIds.actionButton).performClick()
        assertEquals(1000, shadowOf(screen).resultCode)
        assertEquals(JaldaLorDataContainer(JaldaLorType.all, true), JaldaLorNavigator.getFilterResult(shadowOf(screen).resultIntent))
    }
}
