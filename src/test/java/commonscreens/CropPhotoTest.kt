/*
 * Checks the crop screen by hosting CropImageFragment in a bare AppCompatActivity under
 * Robolectric. The hint text and date go into the host activity's intent, while the source and
 * result bitmaps sit in static slots on CropImageState. After the crop button is clicked, the
 * outcome is read back from the activity's finishing flag, result code and result intent, and the
 * cropped bitmap from CropImageState.
 */
package commonscreens

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AnalyticsApi
import app.analytics.AnalyticsManager
import app.analytics.FirebaseAnalyticsSink
import app.cropimage.CropImageState
import app.cropimage.CropImageViewModel
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.cropimage.CropImageFragment
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The crop screen shows the photo's hint and hands back the framed part of the photo with the
 * photo's date, under the crop result code.
 */
@RunWith(RobolectricTestRunner::class)
class CropPhotoTest {

    /**
     * Koin keeps a global context, so stopping it after each test lets the next test start its
     * own.
     */
    @After
    fun stopDi() = stopKoin()

    @Test
    fun cropReturnsThePhotoPartWithItsDate() {
        val taken = Date(1_700_000_000_000L)
        val intent = Intent()
        CropImageState.putInfoText(intent, "Frame the odometer")
        CropImageState.putCreatedDate(intent, taken)
        CropImageState.setInputBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888))
        // Clearing the shared result slot means the bitmap read at the end can only come from this
        // click.
        CropImageState.setResultBitmap(null)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java, intent).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CropImageFragment()).commitNow()
        // commitNow attaches the fragment at once; idling the main looper then runs any posted
        // work before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Frame the odometer", activity.findViewById<TextView>(ViewIds.titleTextView).text.toString())
        activity.findViewById<Button>(ViewIds.cropButton).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(CropImageState.getResultCode(), shadowOf(activity).resultCode)
        assertEquals(taken, CropImageState.getCreatedDate(shadowOf(activity).resultIntent))
        val cropped = CropImageState.getResultBitmap()!!
        // The source bitmap is 800 wide, so a crop taken from it fits in 1..800; only a positive
        // height is checked.
        assertTrue(cropped.width in 1..800 && cropped.height > 0)
    }
}
