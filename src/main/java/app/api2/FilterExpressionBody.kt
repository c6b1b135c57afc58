package app.api2

import ww.c_2

/**
 * The property fieldTypeName goes out under the string dataTypeName, so renaming the property
 * leaves that string unchanged.
 */
data class FilterExpressionBody(
    @c_2("fieldName")
    var fieldName: String,
    @c_2("fieldValue")
    var fieldValue: Any,
    @c_2("dataTypeName")
    var fieldTypeName: String,
    @c_2("filterFunction")
    var filterFunction: String
)
