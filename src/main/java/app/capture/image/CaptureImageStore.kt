/*
 * Launches CaptureImageActivity for a result and hands the captured Bitmap back through a static
 * field instead of the result Intent. launch sends the optional info text as an extra under
 * request code 10000. The capture screen reads the text with getInfoText and ends with
 * finishWithBitmap, which stores the bitmap and returns result code 10000. The caller matches both
 * codes through requestCode() and resultCode(), then reads getCapturedBitmap().
 */
package app.capture.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.common.captureimage.CaptureImageActivity

class CaptureImageStore {

    companion object launcher {

        /**
         * Stays referenced until it is replaced, so storeBitmap(null) releases it.
         */
        private var capturedBitmap: Bitmap? = null
        private val requestCode = 10000
        private val resultCode = 10000

        fun storeBitmap(bitmap: Bitmap?) {
            capturedBitmap = bitmap
        }

        fun putInfoText(intent: Intent?, infoText: String?) {
            if ( intent !== null && infoText !== null) {
                intent.putExtra("EXTRA_CAPTURE_IMAGE_INFO_TEXT_KEY", infoText)
            }

        }

        fun launch(context: Context, fragment: Fragment, infoText: String?) {
            val intent = Intent(context, CaptureImageActivity::class.java)
            putInfoText(intent, infoText)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun getInfoText(intent: Intent?): String? = intent?.getStringExtra("EXTRA_CAPTURE_IMAGE_INFO_TEXT_KEY")

        fun getCapturedBitmap(): Bitmap? = capturedBitmap

        fun finishWithBitmap(activity: Activity, bitmap: Bitmap?) {
            val resultIntent = Intent()
            storeBitmap(bitmap)
            activity.setResult(resultCode, resultIntent)
            activity.finish()
        }

        fun requestCode(): Int = requestCode

        fun resultCode(): Int = resultCode

    }

}
