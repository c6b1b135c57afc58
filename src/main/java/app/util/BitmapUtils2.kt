package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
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

    /**
     * Turns [bitmap] upright as the EXIF [orientation] tag of its file says (rotated 90, 180 or 270
     * degrees); any other tag, or no bitmap, gives it back as it is.
     */
    fun rotateBitmap(bitmap: Bitmap?, orientation: Int): Bitmap? {
        if (bitmap == null) return null
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Decodes the picture in [file] at the largest power-of-two reduction that keeps its longer
     * side at least [minSide] pixels (the full size when it is smaller); null when it can't be read.
     */
    fun decodeScaled(file: File, minSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longer / (sample * 2) >= minSide) sample *= 2
        return BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
