/*
 * Filter value types spelled as .NET type names such as System.Int32, used both as value and as
 * the text Gson writes.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FilterValueType(val value: String) {
    @SerializedName("System.Int32")
    typeInt("System.Int32"),

    @SerializedName("System.DateTime")
    typeDate("System.DateTime"),

    @SerializedName("System.String")
    typeString("System.String"),

    @SerializedName("System.Double")
    typeDouble("System.Double"),

    @SerializedName("System.Boolean")
    typeBoolean("System.Boolean")
}
