package app.support

import android.content.Context
import app.cache.ImageCache

// Single shared ImageCache instance, created lazily on first use.
object ImageCacheHolder {
    private var cache: ImageCache? = null

    /**
     * The check and the assignment share one lock, so concurrent first calls build only one cache.
     * After that the context is ignored.
     */
    @Synchronized
    fun getImageCache(context: Context): ImageCache =
        cache ?: ImageCache.Builder()
            .setDiskCacheFolder(cacheDirOf(context).resolve("image_cache"))
            .build()
            .also { cache = it }
}
