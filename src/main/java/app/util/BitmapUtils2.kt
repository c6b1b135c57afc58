package app.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/** Turns pictures into JPEG files small enough to upload. */
object BitmapUtils2 {

    /**
     * Writes [bitmap] as a JPEG file named [fileName] in the temporary folder (the app's cache on
     * a device). A picture of more than [maxPixels] pixels is first scaled down to that many; the
     * quality then drops from 100 in [steps] equal steps until the file is at most [maxBytes]
     * (the last step's file is kept even if larger).
     */
    fun compressToFile(bitmap: Bitmap, fileName: String, maxBytes: Int, maxPixels: Int, steps: Int): File {
        val pixels = bitmap.width.toLong() * bitmap.height
        val scaled = if (pixels > maxPixels) {
            val factor = sqrt(maxPixels.toDouble() / pixels)
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1),
                (bitmap.height * factor).toInt().coerceAtLeast(1), true)
        } else {
            bitmap
        }
        var bytes = ByteArray(0)
        for (step in 0..steps.coerceAtLeast(1)) {
            val quality = 100 - step * 100 / (steps.coerceAtLeast(1) + 1)
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            if (bytes.size <= maxBytes) break
        }
        val file = File(System.getProperty("java.io.tmpdir"), fileName)
        file.writeBytes(bytes)
        return file
    }
}
