/*
 * Checks that the gallery launcher starts the gallery activity from a host fragment. The gallery
 * must page over the given images starting at the selected one, and it must request each page's
 * file as that page is shown. Two items keyed by label are wrapped in a container with the second
 * selected. The intent the launcher started is replayed into a fresh ImageGalleryActivity. The
 * backend records File.asmx/Download request lines, and their query strings are compared in order
 * of first arrival.
 */
package settingsother

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.api2.FileApi
import app.errorhandling.ErrorHandler
import app.fleet2.NoteType
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryActivity
import com.tortevio.unified.view.uicontrols.PhotoViewPager
import data.FileDataSource
import imagegallery.ImageGalleryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.standInService

/** The gallery opens on the chosen image and fetches each shown image's file from the server. */
@RunWith(RobolectricTestRunner::class)
class ImageGalleryTest {

    private val backend = SettingsServer("")

    @After
    fun stop() = backend.stop()

    @Test
    fun opensOnTheChosenImageAndDownloadsEachShownPage() {
        // Each item's label is the file key that later appears as fileKey in the download query.
        val images = listOf("K-1", "K-2").map { key -> ParcelableImageItem().apply { label = key } }
        // Selecting images[1] should make the pager open on index 1 rather than 0.
        val container = TripAssignmentList().apply { items = images; selectedItem = images[1] }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val from = Fragment()
        // The launcher needs a fragment that is added to the host, and commitNow attaches it
        // synchronously before the launch.
        host.supportFragmentManager.beginTransaction().add(from, "from").commitNow()
        ImageGalleryLauncher.openGallery(host, from, container, NoteType.machineImage)
        // Robolectric starts nothing, so the intent is taken from the shadow and used to build the
        // gallery below.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ImageGalleryActivity::class.java.name, intent.component!!.className)

        val gallery = Robolectric.buildActivity(ImageGalleryActivity::class.java, intent).setup().get()
        // Runs the posted main-looper work so the pager has its adapter and its starting position.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = gallery.findViewById<PhotoViewPager>(ViewIds.IMAGE_GALLERY_PAGER)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        // Downloads arrive asynchronously, so the test polls until the first one is recorded.
        backend.await { backend.sent("File.asmx/Download").isNotEmpty() }
        // Reduces each request line to the text after '?' up to the next space. distinct() makes
        // repeated fetches of one page count once.
        val keys = { backend.sent("File.asmx/Download").map { it.substringAfter("?").substringBefore(" ") }.distinct() }
        // At this point only the opening page, K-2, has been fetched.
        assertEquals(listOf("storageType=4&fileKey=K-2"), keys())

        // Paging back to index 0 shows K-1, which should add a second distinct download query.
        pager.currentItem = 0
        backend.await { keys().size == 2 }
        assertEquals("storageType=4&fileKey=K-1", keys()[1])
    }
}
