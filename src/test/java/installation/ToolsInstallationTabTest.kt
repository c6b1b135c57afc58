package installation

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import com.tortevio.unified.mvvm.toolsinstallationmodule.ToolsInstallationTabActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.idleUntil
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tools.ToolNavigator
import standin.openFromMainMenu
import standin.texts

/**
 * From the start: the main menu's tool-installation tile opens the module on its scan tab.
 * TI1: on the tool-installation tab a unit code entered on the scan screen is looked up with
 * GetTelvoRoByCode, and a unit on a tool opens that tool's details for installation.
 * TI2: the units list tab shows GetIxtaRa's units still to set up, with their beacon ids and serial numbers, under a
 * beacon and a label header.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ToolsInstallationTabTest {
    private val server = startLoginHostWith(""""Tools.asmx/GetTelvoRoByCode":{"TelvoRoId":8,"Tool":{"ToolId":52}},
        "Tools.asmx/GetIxtaRa":[
        {"TelvoRoId":1,"Type":"1","Status":"0","Beacon":{"MajorId":"a1","MinorId":"b2"}},
        {"TelvoRoId":2,"Type":"2","Status":"0","Label":{"SerialNumber":"L-2"}},
        {"TelvoRoId":3,"Type":"2","Status":"1","Label":{"SerialNumber":"L-3"},"Tool":{"ToolId":30}}]""")

    @After fun stop() = server.stop()

    @Test
    fun scannedUnitOpensItsToolForInstallation() {
        val tabs = openFromMainMenu(MenuItem2.toolInstallation) as ToolsInstallationTabActivity
        tabs.findViewById<EditText>(ViewIds.manualInput).apply { setText("UNIT-8"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        val opened = idleUntil { shadowOf(tabs).nextStartedActivity }
        assertEquals(ToolDetailsActivity::class.java.name, opened.component!!.className)
        val input = ToolNavigator.getToolDetailsInput(opened)!!
        assertEquals(52 to MenuItem2.toolInstallation, input.toolId to input.moduleType)
        assertTrue(server.requests().single { it.contains("GetTelvoRoByCode") }.contains("\"code\":\"UNIT-8\""))
    }

    @Test
    fun unitListShowsTheUnitsToSetUp() {
        val tabs = openFromMainMenu(MenuItem2.toolInstallation) as ToolsInstallationTabActivity
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationIxtaRaList
        tabs.supportFragmentManager.executePendingTransactions()
        idleUntil { (tabs.findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView)?.adapter?.itemCount ?: 0).takeIf { it > 0 } }
        val list = tabs.findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView)
        assertEquals(4, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        val texts = texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("A1", "B2", "L-2")))
        assertEquals(false, "L-3" in texts)
    }
}
