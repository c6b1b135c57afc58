package model

import app.fleet2.TodoType
import com.google.gson.annotations.SerializedName

class CategoryCount {

    @SerializedName("Count")
    var count: Int? = null
        private set

    @SerializedName("Category")
    var category: TodoType = TodoType.unknown
        private set

}
