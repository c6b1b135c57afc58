package mytools

import android.view.View
import android.widget.EditText
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.idleUntil
import standin.openFromMainMenu
import standin.startLoginHost
import standin.texts
import stubs.server.FleetServer
import workorder.opened

/**
 * A scan's two not-found answers from the main menu's my-tools tile, on the default data: the tag of a unit that holds no
 * tool (L-2) asks whether to install it; a tag the server answers with nothing says the unit is not found.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ScanNotFoundTest {
    private lateinit var server: FleetServer

    @After fun stop() = server.stop()

    /** The tools tab's add button opens the scan, [tag] is typed in as the scanner hands it on: a dialog titled [title]. */
    private fun scan(tag: String, title: String) {
        val tabs = openFromMainMenu(MenuItem2.myTools)
        tabs.findViewById<View>(R.id.addTool_button).performClick()
        val scan = opened(tabs).second.get()
        scan.findViewById<EditText>(ViewIds.manualInput).setText(tag)
        scan.findViewById<View>(ViewIds.proceedButton).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && title in texts(it.window!!.decorView) } }
    }

    @Test
    fun aUnitWithNoToolAsksToInstallIt() {
        server = startLoginHost()
        scan("L-2", normalize("tool_unit_not_installed"))
    }

    @Test
    fun anUnknownTagSaysTheUnitIsNotFound() {
        server = startLoginHost()
        scan("TAG-9", normalize("tool_unit_not_found"))
    }
}
