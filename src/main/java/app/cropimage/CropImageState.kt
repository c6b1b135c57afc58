/*
 * Carries a bitmap and its metadata to the crop screen and back again. startCrop puts the info
 * text and creation date into the launch intent as extras, parks the bitmap in a static companion
 * field, and starts the crop activity for a result. finishWithResult parks the cropped bitmap in a
 * second static field, puts only the date into a fresh result intent, and finishes with this
 * class's own result code. The caller reads the cropped bitmap through getResultBitmap and the
 * date through getCreatedDate. Both bitmaps stay referenced until a setter replaces them.
 */
package app.cropimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.common.cropimage.CropImageActivity
import java.util.Date

class CropImageState {
    companion object contract {
        /**
         * Passed to startActivityForResult, so the launching fragment should match incoming
         * results against getRequestCode.
         */
        private val requestCode = 5000
        /**
         * Passed to setResult instead of a standard Activity result constant, so the receiver
         * should compare against getResultCode.
         */
        private val resultCode = 1000

        // Bitmaps are handed over through static state rather than through the intent extras
        private var inputBitmap: Bitmap? = null
        /**
         * Written only by finishWithResult and read by the caller after the result comes back.
         */
        private var resultBitmap: Bitmap? = null

        private const val extraInfoText = "EXTRA_CROP_IMAGE_INFO_TEXT_KEY"
        private const val extraCreatedDate = "EXTRA_CROP_IMAGE_CREATED_DATE_KEY"

        fun setInputBitmap(bitmap: Bitmap?) {
            inputBitmap = bitmap
        }

        fun setResultBitmap(bitmap: Bitmap?) {
            resultBitmap = bitmap
        }

        fun getInputBitmap(): Bitmap? {
            return inputBitmap
        }

        fun getResultBitmap(): Bitmap? {
            return resultBitmap
        }

        fun getRequestCode(): Int {
            return requestCode
        }

        fun getResultCode(): Int {
            return resultCode
        }

        /**
         * If either argument is null nothing is written, and getInfoText then yields null.
         */
        fun putInfoText(intent: Intent?, infoText: String?) {
            if (intent != null && infoText != null) {
                intent.putExtra(extraInfoText, infoText)
            }
        }

        /**
         * Stores the date as epoch milliseconds; a null date leaves the extra absent.
         */
        fun putCreatedDate(data: Intent, date: Date?) {
            if (date != null) {
                data.putExtra(extraCreatedDate, date.time)
            }
        }

        fun getInfoText(intent: Intent?): String? {
            return intent?.getStringExtra(extraInfoText)
        }

        fun getCreatedDate(intent: Intent?): Date? {
            if (intent == null) return null
            // Without this check a missing extra would become the default 0L, which is the epoch
            // instead of null.
            if (!intent.hasExtra(extraCreatedDate)) return null
            return Date().apply {
                time = intent.getLongExtra(extraCreatedDate, 0L)
            }
        }

        fun startCrop(context: Context, fragment: Fragment, bitmap: Bitmap?, infoText: String?, createdDate: Date?) {
            val intent = Intent(context, CropImageActivity::class.java)
            putInfoText(intent, infoText)
            putCreatedDate(intent, createdDate)
            // Stored before the launch so the bitmap is already in place when the crop activity
            // starts.
            setInputBitmap(bitmap)
            // Launching through the fragment routes the result to that fragment rather than its
            // host activity.
            fragment.startActivityForResult(intent, getRequestCode())
        }

        /**
         * The info text is not copied into the result intent, so only the date and the static
         * bitmap come back.
         */
        internal fun finishWithResult(activity: Activity, bitmap: Bitmap?, date: Date?) {
            val data = Intent()
            setResultBitmap(bitmap)
            putCreatedDate(data, date)
            activity.setResult(getResultCode(), data)
            activity.finish()
        }
    }
}
