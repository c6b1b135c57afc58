package installation

import android.app.Activity
import android.content.Intent
import android.view.View
import app.fleet2.ObjectType
import app.tool.HomeLocation
import app.tool.TelvoRo
import com.google.gson.Gson
import com.tortevio.unified.mvvm.toolsinstallationmodule.registertool.RegisterToolActivity
import com.tortevio.unified.mvvm.toolsinstallationmodule.registertool.RegisterToolFragment
import standin.viewWithText
import standin.texts
import standin.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tools.ToolNavigator

/**
 * TI3: a tool is registered on a unit: with a category picked from GetToolCategories and a home location
 * chosen, InstallTelvoRo registers it and the screen returns the unit.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class RegisterToolTest {
    private val backend = InstallationServer(""""Tools.asmx/GetToolCategories":[{"Key":"dr","Name":"Drills"}],
        "Tools.asmx/InstallTelvoRo":true""")

    @After fun stop() = backend.stop()

    @Test
    fun toolIsRegisteredOnTheUnit() {
        val unit = Gson().fromJson("""{"TelvoRoId":8,"Type":"2"}""", TelvoRo::class.java)
        val screen = Robolectric.buildActivity(RegisterToolActivity::class.java,
            Intent().also { ToolNavigator.putRegisterTelvoRo(it, unit) }).setup().get()
        val root = screen.window.decorView
        fun until(step: String, done: () -> Boolean) =
            try { backend.until(done) } catch (e: AssertionError) { throw AssertionError("$step: ${texts(root)}") }
        until("form") { viewWithText(root, i18n.normalize("tool_no_category")) != null }
        tap(screen, i18n.normalize("tool_no_category"))
        screen.supportFragmentManager.executePendingTransactions()
        until("categories") { viewWithText(root, "Drills") != null }
        tap(screen, "Drills")
        screen.supportFragmentManager.executePendingTransactions()
        until("category chosen") { viewWithText(root, "Drills") != null && viewWithText(root, i18n.normalize("tool_no_category")) == null
            && screen.supportFragmentManager.fragments.any { it is RegisterToolFragment && it.isVisible } }

        val form = screen.supportFragmentManager.fragments.single { it is RegisterToolFragment }
        form.onActivityResult(1003, Activity.RESULT_OK, Intent().also {
            ToolNavigator.putToolHomeLocation(it, HomeLocation().apply { homeLocationId = 9; name = "Van 9"; type = ObjectType.vehicle })
        })
        // The form's own action button: the add-link row in the list has a button of the same id.
        formButtons(root).single().performClick()
        until("registered") { screen.isFinishing }
        val sent = backend.sent("InstallTelvoRo")
        assertTrue(sent, sent.contains("\"categoryKey\":\"dr\"") && sent.contains("\"homeLocationId\":9"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(8, ToolNavigator.getRegisterTelvoRo(shadowOf(screen).resultIntent)!!.telvoRoId)
    }
}
