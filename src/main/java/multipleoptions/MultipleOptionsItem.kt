/*
 * Describes one row in the flattened options list: its view type, the group or option it shows (if
 * any), and its corner rounding. rebuildItems sets the rounding after creating the row, which is
 * why that field is mutable.
 */
package multipleoptions

import app.ui.rounding.RoundingType

class MultipleOptionsItem(
    val viewType: ItemViewType  = ItemViewType.unspecified,
    val value: Any?         = null,
    var roundingType: RoundingType = RoundingType.no
) {
    /**
     * Two items are equal when view type, value and rounding type all match, and values are
     * compared with their own equals.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is MultipleOptionsItem) return false

        if (viewType != other.viewType) return false
        if (value != other.value) return false
        if (roundingType != other.roundingType) return false

        return true
    }

    /**
     * Uses the same three fields as equals, with 0 standing in for a null value, so equal items
     * get equal hash codes.
     */
    override fun hashCode(): Int
    {
        var result = viewType.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + roundingType.hashCode()
        return result
    }

    override fun toString(): String
    {
        return "SelectMultipleOptionsListRecyclerViewItem(viewType=$viewType, anObject=$value, roundingType=$roundingType)"
    }
}
