package model

import com.google.gson.annotations.SerializedName

class TodoList {

    /**
     * A separate field, not derived from items.size; all three are non-null.
     */
    @SerializedName("TotalCount")
    var totalCount: Int = 0
        private set

    @SerializedName("Items")
    var items: List<TodoItem> = listOf()
        private set

    @SerializedName("FilterCategories")
    var filterCategories: List<CategoryCount> = listOf()
        private set

}
