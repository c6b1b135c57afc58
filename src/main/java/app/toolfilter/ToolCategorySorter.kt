/*
 * Returns a new list of categories ordered by lowercased name in the default locale; compareValues
 * puts null names first, and the stable sort keeps equal names in input order.
 */
package app.toolfilter

import app.tool.Category
import java.util.Locale

class ToolCategorySorter {
    fun sortByName(toolCategoriesList: List<Category>): List<Category> {
        val sortedTools = toolCategoriesList.sortedWith(CategoryNameComparator())

        return sortedTools
    }

    class CategoryNameComparator: Comparator<Category> {
        override fun compare(lhs: Category, rhs: Category): Int {
            return compareValues(
                lhs.name?.lowercase(Locale.getDefault()),
                rhs.name?.lowercase(Locale.getDefault())
            )
        }
    }
}
