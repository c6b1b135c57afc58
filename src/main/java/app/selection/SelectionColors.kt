package app.selection

import q1.i0_2

/**
 * Two instances are equal when both colors are equal; hashCode uses the same two fields, in order.
 */
class SelectionColors  {

    val selectionHandleColor: i0_2
    val selectionBackgroundColor: i0_2

    constructor(selectionHandleColor: i0_2, selectionBackgroundColor: i0_2) {

        this.selectionHandleColor = selectionHandleColor
        this.selectionBackgroundColor = selectionBackgroundColor
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }
        if (other !is SelectionColors) {
            return false
        }

        if (selectionHandleColor != other.selectionHandleColor) {
            return false
        }
        return selectionBackgroundColor == other.selectionBackgroundColor
    }

    override fun hashCode(): Int {

        // With field hashes 1 and 2 the result is 31 * 1 + 2 = 33; swapping the colors gives a
        // different value.
        var result = selectionHandleColor.hashCode()
        result = 31 * result + selectionBackgroundColor.hashCode()
        return result
    }

    override fun toString(): String {

        return "SelectionColors(selectionHandleColor=" + selectionHandleColor + ", selectionBackgroundColor=" + selectionBackgroundColor + ")"
    }
}
