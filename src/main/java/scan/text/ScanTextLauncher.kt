/*
 * Packs and unpacks the string extras exchanged with the text-scanning screen. The calling
 * fragment uses launch, which stores the header and the placeholder and starts the screen for a
 * result. The scanning activity reads those extras, and when it is done calls finishWithResult,
 * which stores the scanned text and closes the screen. The caller then reads the returned intent
 * with getScannedTextFromIntent.
 */
package scan.text

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.scantext.ScanTextActivity

class ScanTextLauncher {
    companion object {
        private const val EXTRA_HEADER_KEY = "EXTRA_HEADER_KEY"
        private const val EXTRA_SCAN_TEXT_TEXT_FIELD_PLACEHOLDER_KEY = "EXTRA_SCAN_TEXT_TEXT_FIELD_PLACEHOLDER_KEY"
        private const val SCAN_TEXT_REQUEST_CODE = 1001
        private const val SCAN_TEXT_RESULT_CODE = 2001

        fun getHeaderFromIntent(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_HEADER_KEY)
        }

        private const val EXTRA_SCAN_TEXT_SCANNED_TEXT_KEY = "EXTRA_SCAN_TEXT_SCANNED_TEXT_KEY"

        fun getScannedTextFromIntent(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_SCAN_TEXT_SCANNED_TEXT_KEY)
        }

        fun getPlaceholderFromIntent(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_SCAN_TEXT_TEXT_FIELD_PLACEHOLDER_KEY)
        }

        fun launch(context: Context, fragment: Fragment, header: String, textFieldPlaceholder: String) {
            val intent = Intent(context, ScanTextActivity::class.java)
            putHeader(intent, header)
            putPlaceholder(intent, textFieldPlaceholder)
            // The result is delivered to this fragment's onActivityResult with request code 1001.
            fragment.startActivityForResult(intent, SCAN_TEXT_REQUEST_CODE)
        }

        /**
         * A null value is simply not stored, so the matching getter later returns null.
         */
        fun putHeader(data: Intent, header: String?) {
            if (header != null) {
                data.putExtra(EXTRA_HEADER_KEY, header)
            }
        }

        fun putScannedText(data: Intent, scannedText: String?) {
            if (scannedText != null) {
                data.putExtra(EXTRA_SCAN_TEXT_SCANNED_TEXT_KEY, scannedText)
            }
        }

        fun putPlaceholder(data: Intent, placeholder: String?) {
            if (placeholder != null) {
                data.putExtra(EXTRA_SCAN_TEXT_TEXT_FIELD_PLACEHOLDER_KEY, placeholder)
            }
        }

        fun finishWithResult(activity: Activity, scannedText: String?) {
            val intent = Intent()
            putScannedText(intent, scannedText)
            // Returns the fixed custom code 2001 rather than the platform's RESULT_OK. The result
            // must be set before finish so that it reaches the caller.
            activity.setResult(SCAN_TEXT_RESULT_CODE, intent)

            // Set the result and finish the activity
            activity.finish()
        }
    }
}
