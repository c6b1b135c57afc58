/*
 * Pairs a tab title with an optional payload, comparing and hashing by both values so equal items
 * match in lists and hash sets.
 */
package app.paging

class PagingTabItem(val title: String, val anObject: Any?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PagingTabItem) return false

        if (title != other.title) return false
        if (anObject != other.anObject) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null payload contributes 0 to the hash.
        result = 31 * result + (anObject?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PagingTabItem(title=$title, anObject=$anObject)"
    }
}
