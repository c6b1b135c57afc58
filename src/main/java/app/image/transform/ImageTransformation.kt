package app.image.transform

import android.graphics.Bitmap
import coil.size.Size

/** A pure function that can modify an input bitmap. */
interface ImageTransformation {

    /**
     * A string representation of this [ImageTransformation]. It is used as part of the cache key for
     * the transformed bitmap, so transformations with internal state should include that state in it.
     */
    val cacheKey: String

    /** Transform [bitmap] and return the result. */
    suspend fun transform(bitmap: Bitmap, size: Size): Bitmap
}
