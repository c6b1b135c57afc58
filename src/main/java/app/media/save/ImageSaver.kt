/*
 * Declares storing a bitmap through a ContentResolver, returning a nullable string result.
 */
package app.media.save

import android.content.ContentResolver
import android.graphics.Bitmap

interface ImageSaver {
    fun saveImage(
        contentResolver: ContentResolver,
        bitmap: Bitmap?,
        title: String?,
        description: String?,
        quality: Int
    ): String?
}
