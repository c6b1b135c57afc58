package commonscreens

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.capture.image.CaptureImageStore
import app.di.AppModule
import app.photo.ImagePicker
import app.photo.ImageResultListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/**
 * The photo's way back: a photo taken on the app's own camera screen reaches the photo field that asked
 * for it (through the program's ImagePicker, as AppModule binds it), with a thumbnail whose longer
 * side is 500 px, and is not kept in the camera screen's store.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoFieldTest {

    @After
    fun stopDi() = stopKoin()

    @Test
    fun aPhotoFromTheCameraScreenReachesTheFieldWithItsThumbnail() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val field = Fragment()
        host.supportFragmentManager.beginTransaction().add(field, "field").commitNow()
        val picker = GlobalContext.get().get<ImagePicker> { parametersOf(field) }
        val results = mutableListOf<Triple<Bitmap?, Bitmap?, Date?>>()
        picker.setListener(object : ImageResultListener {
            override fun onImageResult(thumbnail: Bitmap?, bitmap: Bitmap?, date: Date?) {
                results += Triple(thumbnail, bitmap, date)
            }
        })

        val photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        CaptureImageStore.launcher.storeBitmap(photo)
        picker.onActivityResult(CaptureImageStore.launcher.requestCode(), CaptureImageStore.launcher.resultCode(), null)

        assertEquals(1, results.size)
        val (thumbnail, bitmap, date) = results[0]
        assertSame(photo, bitmap)
        assertEquals(500 to 400, thumbnail!!.width to thumbnail.height)
        assertEquals(true, date != null)
        assertNull(CaptureImageStore.launcher.getCapturedBitmap())
    }
}
