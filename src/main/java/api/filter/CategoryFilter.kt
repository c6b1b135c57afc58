package api.filter

import app.fleet2.FilterOperator
import app.fleet2.FilterValueType
import filters.FilterItem

/**
 * A to-do category filter, sent like any top-level filter.
 */
class CategoryFilter(
    fieldName: String?,
    fieldValue: Any?,
    dataType: FilterValueType?,
    filterFunction: FilterOperator,
    override val items: List<FilterItem>?
) : FilterItem(fieldName, fieldValue, dataType, filterFunction)
