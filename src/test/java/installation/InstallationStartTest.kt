package installation

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.InstallationTabActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.idleUntil
import app.i18n.normalize
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import tripsjournal.awaitShown
import tripsjournal.tapRow
import standin.openFromMainMenu

/**
 * From the start: the main menu's installation tile, choosing the device from a list, opens the installation module
 * on its devices tab, whose first page lists the company's devices waiting for installation (GetWaitingDevices: the
 * default data's two).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class InstallationStartTest {
    private val server = standin.startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun installationTileListsTheWaitingDevices() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        }
        assertTrue(tabs is InstallationTabActivity)
        val list = idleUntil { tabs.findViewById<RecyclerView>(ViewIds.devicesRecyclerView)?.takeIf { it.adapter?.itemCount == 2 } }
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        assertEquals(listOf("IMEI 3541", "SN:0042"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<android.widget.TextView>(ViewIds.deviceSerial).text.toString() })
        assertTrue(server.requests().any { it.contains("Devices.asmx/GetWaitingDevices") })
    }

    /** A waiting device tapped in that list opens its installation status with the next step. */
    @Test
    fun aWaitingDeviceOpensItsInstallationStatus() {
        val tabs = openFromMainMenu(MenuItem2.installation) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        }
        val list = idleUntil { tabs.findViewById<RecyclerView>(ViewIds.devicesRecyclerView)?.takeIf { it.adapter?.itemCount == 2 } }
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        val status = tapRow(tabs, "IMEI 3541")
        assertTrue(status is InstallStatusActivity)
        awaitShown(server, status, normalize("next") + ": " + normalize("tab_registration"))
    }
}
