/*
 * Adapts a CategoryCount into a selectable list entry titled with the category's title plus its
 * formatted count, with the category's value as position.
 */
package adapters

import model.CategoryCount

import app.machines3.SelectableItem

import app.format.NumberParser

import app.i18n.normalize

fun CategoryCount.toTodoItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String
            get() {
                // When formatInteger returns null, only the title is shown. If it returns "3", the
                // text becomes the category title followed by " (3)".
                val countStr = NumberParser.formatInteger(count)
                return if (countStr != null) "${category.categoryTitle()} ($countStr)" else category.categoryTitle()
            }
        override val label: String? = null
        override val position: Int get() = category.value
    }
