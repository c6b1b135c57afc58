/*
 * Pairs a view type with an optional payload: a file for file cells, and null for the add tile and
 * the text cell. Two items are equal when both parts match, and hashCode combines the same two
 * parts.
 */
package gallery

class GalleryItem(
    val viewType: GalleryViewType,
    private val value: Any?
) {
    val payload: Any?
        get() = this.value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GalleryItem) return false

        if (this.viewType != other.viewType) return false
        if (this.value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GalleryFileRecyclerViewItem(viewType=" + this.viewType + ", anObject=" + this.value + ")"
    }
}
