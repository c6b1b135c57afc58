package model

import app.fleet2.TodoType
import ww.c_2

class CategoryCount {

    @c_2("Count")
    var count: Int? = null
        private set

    @c_2("Category")
    var category: TodoType = TodoType.unknown
        private set

}
