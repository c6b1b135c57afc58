/*
 * Holds the handle and background colors for text selection as an immutable value, with equality,
 * hashing and printing based on both colors.
 */
package app.selection

import androidx.compose.ui.graphics.Color

class SelectionColors  {

    val selectionHandleColor: Color
    val selectionBackgroundColor: Color

    constructor(selectionHandleColor: Color, selectionBackgroundColor: Color) {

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

        // The handle color is compared first, and objects are equal only when both colors match.
        if (selectionHandleColor != other.selectionHandleColor) {
            return false
        }
        return selectionBackgroundColor == other.selectionBackgroundColor
    }

    override fun hashCode(): Int {

        var result = selectionHandleColor.hashCode()
        // Combines the two hashes with the 31 multiplier, so swapping the colors generally changes
        // the hash.
        result = 31 * result + selectionBackgroundColor.hashCode()
        return result
    }

    override fun toString(): String {

        return "SelectionColors(selectionHandleColor=" + selectionHandleColor + ", selectionBackgroundColor=" + selectionBackgroundColor + ")"
    }
}
