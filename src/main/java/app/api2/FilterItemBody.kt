package app.api2

import ww.c_2

/**
 * Every field except filterFunction is nullable. filterExpressions nests FilterExpressionBody
 * items.
 */
data class FilterItemBody(
    @c_2("fieldName")
    var fieldName: String?,
    @c_2("fieldValue")
    var fieldValue: Any?,
    @c_2("dataTypeName")
    var fieldTypeName: String?,
    @c_2("filterFunction")
    var filterFunction: String,
    @c_2("filterExpressions")
    var filterExpressions: List<FilterExpressionBody>?
)
