package app.textscanner

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TextScanner(private val context: Context) : BitmapTextScanner {
    override fun scanText(
        bitmap: Bitmap?,
        onSuccess: ((String) -> Unit)?,
        onError: ((Throwable?) -> Unit)?
    ) {
        // A null bitmap reports onError with a null cause right away, on the caller's thread, and
        // starts no background work.
        bitmap?.let {
            GlobalScope.launch {
                val image = rx.a_2.a(bitmap, 0)
                tx.b_2.a(vx.a_2.c)
                    .e(image)
                    .g {
                        // Both outcomes go through MainScope, so the callbacks run on the main
                        // thread.
                        MainScope().launch {
                            onSuccess?.invoke(it.a())
                        }
                    }
                    .e {
                        MainScope().launch {
                            onError?.invoke(it)
                        }
                    }
            }
        } ?: onError?.invoke(null)
    }
}
