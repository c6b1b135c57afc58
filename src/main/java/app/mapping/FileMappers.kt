/*
 * Converts between the ParcelableImageItem values and FileInfo records, one at a time or as lists.
 * Going to FileInfo copies only the id and key. Going to the item also decodes the Base64
 * thumbnail into a bitmap. The list version skips files whose mimeType is not an image type.
 */
package app.mapping

import android.graphics.BitmapFactory
import android.util.Base64
import app.fleet2.FileInfo
import app.machines3.ParcelableImageItem

fun FileInfo.FileMapper.toFileEntity(item: ParcelableImageItem?): FileInfo? {
    if (item == null) return null
    val entity = FileInfo()
    // A null resourceId becomes -1, so a new upload without a server id still gets an entity.
    entity.id = item.resourceId ?: -1
    entity.key = item.label
    return entity
}

fun FileInfo.FileMapper.toFileEntities(fileItemsList: List<ParcelableImageItem>): List<FileInfo> {
    val entityList = mutableListOf<FileInfo>()
    for (item in fileItemsList) {
        // A null result is only possible for a null item, so every element of the non-null list
        // yields one entity.
        toFileEntity(item)?.let { entityList.add(it) }
    }
    return entityList
}

fun FileInfo.FileMapper.toFileItem(file: FileInfo?): ParcelableImageItem? {
    if (file == null) return null
    val item = ParcelableImageItem()
    item.resourceId = file.id
    item.label = file.key
    // The icon stays unset when there is no thumbnail; BitmapFactory.decodeByteArray returns null
    // for bytes it cannot decode.
    file.thumbnailData?.let {
        val bytes = Base64.decode(it, Base64.DEFAULT)
        item.icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
    return item
}

fun FileInfo.FileMapper.toFileItems(filesList: List<FileInfo>): List<ParcelableImageItem> {
    val items = mutableListOf<ParcelableImageItem>()
    for (file in filesList) {
        // Non-image files are dropped, so the result can be shorter than filesList.
        if (file.isImageFile()) {
            toFileItem(file)?.let { items.add(it) }
        }
    }
    return items
}

fun FileInfo.isImageFile(): Boolean {
    // The comparison ignores case, so "PNG" matches; a null mimeType falls to else and gives
    // false.
    return when (mimeType?.lowercase()) {
        "png", "jpg", "jpeg" -> true
        else -> false
    }
}
