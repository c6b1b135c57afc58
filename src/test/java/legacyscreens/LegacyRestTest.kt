/*
 * Covers legacy activities that are built directly from hand-made intents rather than reached
 * through the menu. Before each test a FleetServer is started on the legacy fixture with user
 * UC-1001 selected, and AsyncTask work is made to run inline. After each test the process-wide
 * handler, proxy selector and AsyncTask executor are put back and the server is stopped. The tests
 * assert on the requests the server recorded, on the files and intents the screens produce, and on
 * the views they fill.
 */
package legacyscreens

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.NetworkOnMainThreadException
import android.widget.Button
import android.widget.ListView
import com.tortevio.unified.AppState
import com.tortevio.unified.activities.vallevel.VehicleDetailTripActivity
import com.tortevio.unified.activities.workorder.wodetail.WOTripsListActivity
import com.tortevio.unified.amazonS3.S3EditPhotoActivity
import com.tortevio.unified.activities.document.DocumentViewActivity
import com.tortevio.unified.activities.workorder.wodetail.WOPhotoPreviewActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import standin.idleUntil
import standin.selectStandIn
import standin.startStandIn
import stubs.server.FleetServer
import java.io.File
import java.io.IOException
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Paths

/** The legacy screens that nothing opens yet: the document viewer, the ticket photo preview's delete and the S3 photo edit preview, the work order's trip list. */
@RunWith(RobolectricTestRunner::class)
class LegacyRestTest {

    private lateinit var server: FleetServer
    /**
     * Captured when the instance is built, before any test changes it, so that tearDown can
     * restore the process-wide default.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * The first test replaces the JVM's default ProxySelector. Restoring this saved one in
     * tearDown keeps later tests in the same JVM from having their main-thread connections
     * refused.
     */
    private val proxies = ProxySelector.getDefault()

    @Before
    fun setUp() {
        server = startStandIn(Paths.get("src/test/resources/legacy/fleet-legacy.json"))
        selectStandIn(server, "UC-1001")
        // With an inline executor, an AsyncTask's background work runs on the caller during
        // execute, while its results are still posted to the main looper.
        // ShadowPausedAsyncTask.reset() in tearDown undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @After
    fun tearDown() {
        ShadowPausedAsyncTask.reset()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        ProxySelector.setDefault(proxies)
        server.stop()
    }

    @Test
    fun documentViewerDownloadsTheFileAndOpensItAsPdf() {
        standin.forgetFileProviderRoots()
        // As a device's StrictMode does, a connection from the main thread is refused.
        ProxySelector.setDefault(object : ProxySelector() {
            // URL connections consult the default selector when they open. A call made on the main
            // looper's thread therefore throws, and this test fails if the viewer downloads on the
            // main thread. Calls from other threads go to the saved default.
            override fun select(uri: URI) = if (Looper.getMainLooper().isCurrentThread) throw NetworkOnMainThreadException() else proxies.select(uri)
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) = proxies.connectFailed(uri, address, e)
        })
        // The file id is sent as a Long extra, and the download request below must carry
        // fileId=72.
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity::class.java).putExtra("fileId", 72L)
        val activity = Robolectric.buildActivity(DocumentViewActivity::class.java, intent).setup().get()

        val viewer = idleUntil { shadowOf(activity).nextStartedActivity }
        assertTrue(server.requests().any { it.startsWith("GET /ExternalServices/DocumentDownload.ashx?userCode=UC-1001&fileId=72") })
        // The body the server serves for file 72 must be cached as documents/Read.pdf under the
        // activity's cacheDir.
        assertEquals("Oil change every 500 hours", File(activity.cacheDir, "documents/Read.pdf").readText())
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        assertEquals("content", viewer.data!!.scheme) // a file: URI leaving the app throws FileUriExposedException
    }

    @Test
    fun documentViewerSaysSoWhenTheDownloadFailsOrNoAppOpensPdf() {
        standin.forgetFileProviderRoots()
        val app = RuntimeEnvironment.getApplication()
        // File 99 has nothing to download. The block also returns any started activity's action,
        // so if a viewer were started instead, the wait ends at once and the assertion fails
        // against that action rather than waiting.
        val missing = Robolectric.buildActivity(DocumentViewActivity::class.java, Intent(app, DocumentViewActivity::class.java).putExtra("fileId", 99L)).setup().get()
        assertEquals(app.getString(R.string.document_download_failed), idleUntil { ShadowToast.getTextOfLatestToast() ?: shadowOf(missing).nextStartedActivity?.action })

        shadowOf(app).checkActivities(true) // as on a device, an intent that no app takes throws
        Robolectric.buildActivity(DocumentViewActivity::class.java, Intent(app, DocumentViewActivity::class.java).putExtra("fileId", 72L)).setup()
        // The download-failed toast from the first screen stays the latest toast until a second
        // one is shown, so the wait ends only on the second toast, the no-viewer message.
        assertEquals(app.getString(R.string.document_no_viewer), idleUntil { ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() == 2 } })
    }

    @Test
    fun photoPreviewShowsTheFileAndDeletesItOnTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // openFileOutput writes into the app's files directory. The preview is given only the name
        // photo.jpg in its image extra and must find and decode this 4 by 3 JPEG there.
        app.openFileOutput("photo.jpg", 0).use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The image id is a Long here, and the delete request must carry it as the JSON string
        // "55".
        val intent = Intent(app, WOPhotoPreviewActivity::class.java).putExtra("image", "photo.jpg").putExtra("imageId", 55L)
        val activity = Robolectric.buildActivity(WOPhotoPreviewActivity::class.java, intent).setup().get()
        assertTrue(activity.findViewById<android.widget.ImageView>(R.id.img).drawable != null)

        activity.findViewById<Button>(R.id.btn_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work that the dialog's positive button posted, which sends the delete
        // request and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(server.requests().any { it.contains("/Tickets.asmx/DeleteTicketFile") && it.contains("\"ticketFileId\":\"55\"") })
        // The preview closes once the delete has been sent.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun s3PhotoEditShowsTheOriginalPhoto() {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.filesDir, "original.jpg")
        photo.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The extra's key is passed exactly as the screen reads it, spaces included.
        val intent = Intent(app, S3EditPhotoActivity::class.java).putExtra("Original filepath", photo.path)
        val activity = Robolectric.buildActivity(S3EditPhotoActivity::class.java, intent).setup().get()

        // An intrinsic width of 4 matches the bitmap written above, so the screen shows the file
        // from the path it was given.
        assertEquals(4, activity.findViewById<android.widget.ImageView>(R.id.photoPreView)!!.drawable.intrinsicWidth)
    }

    @Test
    fun tripListShowsTheUsersTripsAndOpensTheTappedOne() {
        val activity = Robolectric.buildActivity(WOTripsListActivity::class.java).setup().get()
        // The trip fetch runs inline, but its result reaches the list through the main looper, so
        // the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(server.requests().any { it.contains("/Trips.asmx/GetTripsForUser") && it.contains("UC-1001") })
        val list = activity.findViewById<ListView>(R.id.trip_list_view)!!
        // Positions whose item is null are skipped, so the tap lands on a row that holds a trip.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) != null }
        val trip = list.adapter.getItem(position)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))

        assertEquals(VehicleDetailTripActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Tapping a row must store the tapped trip as AppState's filter state before the detail
        // screen opens.
        assertEquals(trip, AppState.getFilterState())
    }
}
