/*
 * Notifies the gallery's owner when a file is opened for preview or when the file list changes.
 */
package gallery

import app.machines3.ParcelableImageItem

interface GalleryCallback {
    fun onFileOpened(controller: GalleryController, file: ParcelableImageItem, files: List<ParcelableImageItem>)
    fun onFilesChanged(controller: GalleryController, files: List<ParcelableImageItem>)
}
