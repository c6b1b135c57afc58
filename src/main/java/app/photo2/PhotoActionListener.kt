/*
 * Callbacks a PhotoItem makes when its photo changes or is tapped.
 */
package app.photo2

import app.machines3.ParcelableImageItem

interface PhotoActionListener {

    /**
     * photo is null after the user removes the photo.
     */
    fun onPhotoChanged(item: PhotoItem, photo: ParcelableImageItem?)

    fun onPhotoEdit(item: PhotoItem, photo: ParcelableImageItem?)

}
