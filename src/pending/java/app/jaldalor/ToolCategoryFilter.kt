package app.jaldalor

import app.tool.Category
import c10.l_2

class ToolCategoryFilter {
    /**
     * An empty keyword returns the same list instance. Categories with a null name never match.
     */
    fun filterByKeyword(toolCategoriesList: MutableList<Category>, keyword: String): List<Category> {
        if (keyword.isEmpty()) {
            return toolCategoriesList
        }

        return toolCategoriesList.filter { category ->
                category.name?.let {
                    l_2.K(it, keyword, true)
                } ?: false
        }
    }
}
