/*
 * Keeps categories whose name contains the keyword, ignoring case; an empty keyword returns the
 * input list, and null names never match.
 */
package app.toolfilter

import app.tool.Category

class ToolCategoryFilter {
    fun filterByKeyword(toolCategoriesList: List<Category>, keyword: String): List<Category> {
        if (keyword.isEmpty()) {
            return toolCategoriesList
        }

        return toolCategoriesList.filter { category ->
                category.name?.let {
                    it.contains(keyword, true)
                } ?: false
        }
    }
}
