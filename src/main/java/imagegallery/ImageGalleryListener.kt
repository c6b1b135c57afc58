/*
 * Callback that the gallery pager adapter calls when a photo is tapped.
 */
package imagegallery

interface ImageGalleryListener {

    fun onPhotoTap()
}
