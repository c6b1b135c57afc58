package legacyscreens

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import app.session.Session
import com.tortevio.unified.activities.document.DocumentListActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import standin.standInSession
import stubs.server.FleetServer
import java.io.File
import java.nio.file.Paths

/** F1: the documents tab lists the account's documents from the server; a tapped one is downloaded and handed to a viewer. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    private lateinit var server: FleetServer
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        standin.forgetFileProviderRoots()
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
        server = FleetServer.start(Paths.get("src/test/resources/legacy/fleet-legacy.json"), 0, null)
        val app = RuntimeEnvironment.getApplication()
        loadKoinModules(listOf(module { single<Session> { standInSession(app, server, "UC-1001") } }))
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @After
    fun tearDown() {
        ShadowPausedAsyncTask.reset()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        stopKoin()
        server.stop()
    }

    @Test
    fun listsDocumentsAndOpensTheTappedOne() {
        val activity = Robolectric.buildActivity(DocumentListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<ListView>(R.id.listViewDocumentList)
        assertEquals(3, list.adapter.count) // the header and two documents
        val cell = list.adapter.getView(2, null, list)
        assertEquals("Loader 7", cell.findViewById<TextView>(R.id.textViewDocumentCategory).text.toString())
        assertEquals("Service plan", cell.findViewById<TextView>(R.id.textViewDocumentName).text.toString())

        list.performItemClick(cell, 2, list.adapter.getItemId(2))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(server.requests().any { it.startsWith("GET /ExternalServices/DocumentDownload.ashx?userCode=UC-1001&fileId=72") })
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("text/plain", viewer.type)
        assertEquals("com.tortevio.vallevel.documents", viewer.data!!.authority)
        assertEquals("Oil change every 500 hours", File(activity.cacheDir, "documents/service.txt").readText())
    }
}
