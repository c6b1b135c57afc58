/*
 * Builds the plate recognition sheet with its create factory and a callback object that records
 * the confirmed value. It shows the sheet in a bare AppCompatActivity and checks both the
 * displayed number and the hand-off. The main looper is idled after showing the sheet and again
 * after the click, so the queued fragment work and the dismissal finish before each assertion.
 */
package installation

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vehiclephoto.VehiclePhotoRecognitionCallbacks
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition.VehiclePhotoRecognitionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The number-plate recognition sheet shows the recognized registration number; confirming hands it to
 * the caller and closes the sheet.
 */
@RunWith(RobolectricTestRunner::class)
class PlateRecognitionSheetTest {
    @Test
    fun confirmedPlateGoesToTheCaller() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed: String? = null
        val sheet = VehiclePhotoRecognitionFragment.create(object : VehiclePhotoRecognitionCallbacks {
            override fun onRetakePhoto(fragment: VehiclePhotoRecognitionFragment) {}
            // Only this callback matters to the test. The retake callback stays empty because no
            // second photo is ever asked for.
            override fun onPhotoRecognized(fragment: VehiclePhotoRecognitionFragment, value: String) { confirmed = value }
        }, "AB 123", null)
        sheet.show(activity.supportFragmentManager, "plate")
        shadowOf(Looper.getMainLooper()).idle()

        val view = sheet.requireView()
        // The value given to create, "AB 123" with its space, must appear unchanged.
        assertEquals("AB 123", view.findViewById<TextView>(ViewIds.registrationNumberValue).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<Button>(ViewIds.confirmButton).visibility)
        view.findViewById<Button>(ViewIds.confirmButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("AB 123", confirmed)
        // A null lookup by the "plate" tag shows that the confirm click also removed the sheet.
        assertNull(activity.supportFragmentManager.findFragmentByTag("plate"))
    }
}
