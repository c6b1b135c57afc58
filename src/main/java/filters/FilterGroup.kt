package filters

import app.fleet2.FilterOperator
import app.fleet2.FilterValueType

/**
 * A filter that joins the conditions it holds, e.g. a composite of several FilterItem.
 */
class FilterGroup(
    fieldName: String?,
    fieldValue: Any?,
    dataType: FilterValueType?,
    filterFunction: FilterOperator,
    override val items: List<FilterItem>?
) : FilterItem(fieldName, fieldValue, dataType, filterFunction)
