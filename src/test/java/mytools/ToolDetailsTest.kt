package mytools

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import installation.InstallationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tools.ToolDetailsInputDataContainer
import tools.ToolNavigator

/**
 * T6: a tool's details (GetTool) show its category, manufacturer and home location; a changed manufacturer is
 * saved with UpdateTool and the screen returns the updated tool.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ToolDetailsTest {
    private val backend = InstallationServer(""""Tools.asmx/GetTool":{"ToolId":7,"Name":"Drill 7",
        "Manufacturer":"Bosch","Model":"GSR","OperationalStatus":"0","Category":{"Key":"dr","Name":"Drills"},
        "HomeLocation":{"HomeLocationId":9,"Name":"Van 9","Type":"1"}},
        "Tools.asmx/UpdateTool":true""")

    @After fun stop() = backend.stop()

    @Test
    fun changedManufacturerIsSaved() {
        val input = Intent().also {
            ToolNavigator.putToolDetailsInput(it, ToolDetailsInputDataContainer(7, null, true, false, MenuItem2.myTools))
        }
        val screen = Robolectric.buildActivity(ToolDetailsActivity::class.java, input).setup().get()
        val root = screen.window.decorView
        backend.until { "Bosch" in editTexts(root) }
        assertTrue(shownTexts(root).toString(), shownTexts(root).containsAll(listOf("Drills", "Van 9")))

        val save = screen.findViewById<Button>(ViewIds.secondaryActionButton)
        assertEquals(false, save.isEnabled)
        allEditTexts(root).single { it.text.toString() == "Bosch" }.apply { requestFocus(); setText("Makita") }
        assertEquals(true, save.isEnabled)
        save.performClick()
        backend.until { screen.isFinishing }
        val sent = backend.sent("UpdateTool")
        assertTrue(sent, sent.contains("\"toolId\":7,\"manufacturer\":\"Makita\",\"model\":\"GSR\",\"name\":\"Drill 7\",\"categoryKey\":\"dr\""))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(true, ToolNavigator.getToolDetailsOutput(shadowOf(screen).resultIntent)!!.isToolUpdated)
    }

    private fun allEditTexts(view: android.view.View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allEditTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun editTexts(view: android.view.View) = allEditTexts(view).map { it.text.toString() }
}
