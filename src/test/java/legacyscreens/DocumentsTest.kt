/*
 * Drives the documents flow under Robolectric, from login to viewer. A login host server is
 * started on the fleet data file and the main menu is reached. The documents tile's intent is
 * built into a real DocumentsActivity, and the list inside its tab is read until the documents
 * have loaded. Tapping the first document must send a download request for that file, cache the
 * file's text and start a view intent for it. The server lives in a field so that tearDown can
 * stop it after the test, whether the test passed or failed.
 */
package legacyscreens

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.activities.DocumentsActivity
import com.tortevio.unified.activities.document.DocumentListActivity
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import java.io.File
import standin.mainMenu
import standin.tapTile

/** From the program's start: after a password login the main menu's documents tile opens the documents tab, which lists the account's documents; a tapped one is downloaded and handed to a viewer. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    /**
     * Null until the test starts the server, so tearDown stops it only when a test got that far.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun documentsTileListsTheDocumentsAndOpensTheTappedOne() {
        standin.forgetFileProviderRoots()
        server = startLoginHost("stubs/server/fleet-data.json", null)
        val menu = mainMenu()

        tapTile(menu, MenuItem2.documents)
        // The menu activity starts DocumentsActivity, so its started-activity queue is read;
        // idleUntil hands back the block's value once the value is non-null.
        val documents = idleUntil { shadowOf(menu).nextStartedActivity }
        assertEquals(DocumentsActivity::class.java.name, documents.component!!.className)

        // DocumentsActivity's TabHost starts the documents tab's activity inside the tab.
        val tabs = Robolectric.buildActivity(DocumentsActivity::class.java, documents).setup().get()
        // The tab's own activity is fetched by its tag so that its cacheDir can be checked at the
        // end, where the download is expected to land.
        val activity = tabs.localActivityManager.getActivity("Tab_Documents") as DocumentListActivity
        val list = tabs.tabHost.currentView.findViewById<ListView>(R.id.listViewDocumentList)
        idleUntil { list.adapter?.takeIf { it.count == 3 } } // the header and the two documents
        // Position 0 is the header, so position 1 is the first document; a null convertView makes
        // the adapter inflate a fresh row whose texts can be read.
        val cell = list.adapter.getView(1, null, list)
        assertEquals("Truck 1", cell.findViewById<TextView>(R.id.textViewDocumentCategory).text.toString())
        assertEquals("Operator manual", cell.findViewById<TextView>(R.id.textViewDocumentName).text.toString())

        // The click goes through the list with the same position and the adapter's own id, as a
        // real tap would, so the list's item-click listener starts the download.
        list.performItemClick(cell, 1, list.adapter.getItemId(1))
        val viewer = idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // The request must name the logged-in user's code and file 301, the id of the document
        // tapped at position 1.
        assertTrue(server!!.requests().any { it.startsWith("GET /ExternalServices/DocumentDownload.ashx?userCode=UC-1001&fileId=301") })
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("text/plain", viewer.type)
        // The body the server served is written under cacheDir/documents with the document's file
        // name, and the viewer intent above refers to that copy.
        assertEquals("Check the oil level every morning.", File(activity.cacheDir, "documents/truck-1-manual.txt").readText())
    }
}
