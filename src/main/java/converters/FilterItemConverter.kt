/*
 * Maps each FilterItem, in order, to a FilterItemBody that carries its name, value, data type and
 * function, and its inner items as FilterExpressionBody items.
 */
package converters

import app.api2.FilterExpressionBody
import app.api2.FilterItemBody
import filters.FilterItem

/**
 * Turns filters into request bodies: each top-level filter one FilterItemBody, its inner
 * conditions FilterExpressionBody items.
 */
class FilterItemConverter {

    /**
     * Null inner fields become empty strings, while a null top-level data type or inner list stays
     * null.
     */
    fun convert(filterItems: List<FilterItem>): List<FilterItemBody> = filterItems.map { item ->
        FilterItemBody(
            item.fieldName,
            item.fieldValue,
            item.dataType?.value,
            item.filterFunction.value,
            item.items?.map { inner ->
                FilterExpressionBody(
                    inner.fieldName ?: "",
                    inner.fieldValue ?: "",
                    inner.dataType?.value ?: "",
                    inner.filterFunction.value
                )
            }
        )
    }
}
