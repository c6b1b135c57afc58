/*
 * Saves a bitmap as a JPEG in the shared external images collection. It first inserts a MediaStore
 * row holding the title, description, MIME type and timestamps, then writes the compressed bytes
 * to that row's output stream. A row that was created is deleted again when there is no bitmap or
 * when writing fails, so a failed save leaves no empty entry behind. The result is the row's URI
 * string on success and null in every other case; exceptions go to the optional callback rather
 * than to the caller.
 */
package app.media.save

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import java.io.IOException
import android.os.Build
import android.provider.MediaStore

class MediaStoreImageSaver : ImageSaver {

    private var callback: SaveCallback? = null

    override fun saveImage(
        contentResolver: ContentResolver,
        bitmap: Bitmap?,
        title: String?,
        description: String?,
        quality: Int
    ): String? {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.TITLE, title)
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title)
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, description)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // One timestamp feeds DATE_ADDED and, on Android 10 and above, DATE_TAKEN, so the two
        // columns hold the same value.
        val createdTime = System.currentTimeMillis()
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, createdTime)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, createdTime)
        }
        var uri: Uri?
        try {
            // An exception from insert is reported and becomes a null uri, which the check below
            // turns into a null return.
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } catch (e: Exception) {
            uri = null
            callback?.onError(this, e)
        }

        if (uri == null) {
            return null
        }

        try {
            if (bitmap != null) {
                // use closes the stream whether compress succeeds or throws, before the URI is
                // returned or the row is deleted.
                contentResolver.openOutputStream(uri).use { out ->
                    try {
                        // A compress failure is rethrown so the outer handler removes the row
                        // and reports it.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                            throw IOException("Image data could not be written")
                        }
                        callback?.onSuccess(this)
                    } catch (e: Exception) {
                        throw e
                    }
                }

                return uri.toString()
            } else {
                // delete the image if there is no bitmap to be saved
                contentResolver.delete(uri, null, null)
                return null
            }
        } catch (e: Exception) {
            contentResolver.delete(uri, null, null)
            callback?.onError(this, e)
        }
        return null
    }
}
