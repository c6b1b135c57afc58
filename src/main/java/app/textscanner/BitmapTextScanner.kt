/*
 * Reads text from a bitmap through success and error callbacks.
 */
package app.textscanner

import android.graphics.Bitmap

interface BitmapTextScanner {
    fun scanText(bitmap: Bitmap?, onSuccess: ((String) -> Unit)?, onError: ((Throwable?) -> Unit)?)
}
