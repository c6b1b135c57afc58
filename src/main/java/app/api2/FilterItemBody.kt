package app.api2

import com.google.gson.annotations.SerializedName

/**
 * Filter entry whose field name, value, type and nested FilterExpressionBody list are all
 * nullable; only filterFunction is required, and fieldTypeName serializes as dataTypeName.
 */
data class FilterItemBody(
    @SerializedName("fieldName")
    var fieldName: String?,
    @SerializedName("fieldValue")
    var fieldValue: Any?,
    @SerializedName("dataTypeName")
    var fieldTypeName: String?,
    @SerializedName("filterFunction")
    var filterFunction: String,
    @SerializedName("filterExpressions")
    var filterExpressions: List<FilterExpressionBody>?
)
