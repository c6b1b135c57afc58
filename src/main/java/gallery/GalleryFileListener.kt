/*
 * Carries grid cell taps from the adapter to its owner: preview, removal mark, change and add.
 */
package gallery

import app.machines3.ParcelableImageItem

interface GalleryFileListener {
    fun onFilePreview(file: ParcelableImageItem)
    fun onFileRemove(file: ParcelableImageItem)
    fun onFileChanged(file: ParcelableImageItem)
    fun onAddClicked()
}
