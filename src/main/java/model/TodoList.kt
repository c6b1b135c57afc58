package model

import ww.c_2

class TodoList {

    /**
     * A separate field, not derived from items.size; all three are non-null.
     */
    @c_2("TotalCount")
    var totalCount: Int = 0
        private set

    @c_2("Items")
    var items: List<TodoItem> = listOf()
        private set

    @c_2("FilterCategories")
    var filterCategories: List<CategoryCount> = listOf()
        private set

}
