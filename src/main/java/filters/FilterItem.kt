package filters

import app.fleet2.FilterOperator
import app.fleet2.FilterValueType

/**
 * One server filter condition: a field compared with a value by an operator. A group adds the
 * conditions it holds.
 */
open class FilterItem(
    val fieldName: String?,
    val fieldValue: Any?,
    val dataType: FilterValueType?,
    val filterFunction: FilterOperator
) {
    open val items: List<FilterItem>? get() = null
}
