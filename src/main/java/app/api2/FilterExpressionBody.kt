package app.api2

import com.google.gson.annotations.SerializedName

/**
 * One filter condition serialized by Gson; fieldTypeName goes out as dataTypeName, and the
 * Any-typed fieldValue is written by its runtime type.
 */
data class FilterExpressionBody(
    @SerializedName("fieldName")
    var fieldName: String,
    @SerializedName("fieldValue")
    var fieldValue: Any,
    @SerializedName("dataTypeName")
    var fieldTypeName: String,
    @SerializedName("filterFunction")
    var filterFunction: String
)
