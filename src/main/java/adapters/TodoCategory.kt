package adapters

import android.graphics.Color

import app.fleet2.TodoType

import app.i18n.normalize

/**
 * Each key is "my_fleet_todo_category_" followed by the type name in snake case, and new_ maps to
 * "new".
 */
fun TodoType.categoryTitle(): String = when (this) {
    TodoType.unknown -> "my_fleet_todo_category_unknown".normalize()
    TodoType.urgent -> "my_fleet_todo_category_urgent".normalize()
    TodoType.missingInfo -> "my_fleet_todo_category_missing_info".normalize()
    TodoType.new_ -> "my_fleet_todo_category_new".normalize()
    TodoType.service -> "my_fleet_todo_category_service".normalize()
    TodoType.inspection -> "my_fleet_todo_category_inspection".normalize()
    TodoType.device -> "my_fleet_todo_category_device".normalize()
    TodoType.calendar -> "my_fleet_todo_category_calendar".normalize()
    TodoType.compliance -> "my_fleet_todo_category_compliance".normalize()
    TodoType.usageData -> "my_fleet_todo_category_usage_data".normalize()
    TodoType.leasing -> "my_fleet_todo_category_leasing".normalize()
    TodoType.sold -> "my_fleet_todo_category_sold".normalize()
    TodoType.disposed -> "my_fleet_todo_category_disposed".normalize()
}

/**
 * unknown and leasing get black, missingInfo and new_ share one light green, and sold and disposed
 * share one light grey.
 */
fun TodoType.categoryBackgroundColor(): Int = when (this) {
    TodoType.unknown -> Color.rgb(0, 0, 0)
    TodoType.urgent -> Color.rgb(255, 229, 229)
    TodoType.missingInfo -> Color.rgb(230, 255, 238)
    TodoType.new_ -> Color.rgb(230, 255, 238)
    TodoType.service -> Color.rgb(252, 240, 233)
    TodoType.inspection -> Color.rgb(255, 251, 229)
    TodoType.device -> Color.rgb(232, 248, 252)
    TodoType.calendar -> Color.rgb(252, 232, 252)
    TodoType.compliance -> Color.rgb(242, 230, 255)
    TodoType.usageData -> Color.rgb(229, 240, 255)
    TodoType.leasing -> Color.rgb(0, 0, 0)
    // For example, Color.rgb(242, 242, 242) packs to 0xFFF2F2F2.
    TodoType.sold, TodoType.disposed -> Color.rgb(242, 242, 242)
}

/**
 * This pairs with categoryBackgroundColor: the two black backgrounds get white text, and sold and
 * disposed share the mid grey 0xFF666666.
 */
fun TodoType.categoryTextColor(): Int = when (this) {
    TodoType.unknown -> Color.rgb(255, 255, 255)
    TodoType.urgent -> Color.rgb(153, 26, 0)
    TodoType.missingInfo -> Color.rgb(0, 102, 34)
    TodoType.new_ -> Color.rgb(0, 102, 34)
    TodoType.service -> Color.rgb(166, 79, 23)
    TodoType.inspection -> Color.rgb(134, 112, 45)
    TodoType.device -> Color.rgb(0, 153, 204)
    TodoType.calendar -> Color.rgb(237, 94, 237)
    TodoType.compliance -> Color.rgb(166, 76, 255)
    TodoType.usageData -> Color.rgb(0, 96, 230)
    TodoType.leasing -> Color.rgb(255, 255, 255)
    TodoType.sold, TodoType.disposed -> Color.rgb(102, 102, 102)
}
