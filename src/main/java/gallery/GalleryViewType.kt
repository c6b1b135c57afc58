/*
 * Lists the three grid cell kinds with the int ids that RecyclerView uses as view types;
 * findByValue returns null for any other id.
 */
package gallery

enum class GalleryViewType(val value: Int) {
    galleryFileCell(0),
    galleryAddHeader(1),
    galleryAddImageTextCell(2);

    companion object {
        fun findByValue(value: Int): GalleryViewType? {
            return GalleryViewType.entries.firstOrNull { it.value == value }
        }
    }
}
