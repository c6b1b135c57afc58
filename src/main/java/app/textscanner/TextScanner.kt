/*
 * Runs ML Kit Latin text recognition on a bitmap and returns the recognized text through
 * callbacks. Recognition starts from a coroutine in GlobalScope. Both callbacks are posted to the
 * main thread through MainScope, and the recognizer is closed once its task completes. A null
 * bitmap calls onError with null at once.
 */
package app.textscanner

import android.content.Context
import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TextScanner(private val context: Context) : BitmapTextScanner {
    override fun scanText(
        bitmap: Bitmap?,
        onSuccess: ((String) -> Unit)?,
        onError: ((Throwable?) -> Unit)?
    ) {
        bitmap?.let {
            GlobalScope.launch {
                // Rotation 0 means the bitmap is read exactly as it is oriented.
                val image = InputImage.fromBitmap(bitmap, 0)
                val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                recognizer
                    .process(image)
                    .addOnSuccessListener {
                        MainScope().launch {
                            onSuccess?.invoke(it.text)
                        }
                    }
                    .addOnFailureListener {
                        MainScope().launch {
                            onError?.invoke(it)
                        }
                    }
                    .addOnCompleteListener { recognizer.close() }
            }
        } ?: onError?.invoke(null)
    }
}
