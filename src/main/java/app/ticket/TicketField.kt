/*
 * Gson-mapped name and string value of one ticket field, plus free-form metadata, a private view
 * order and a nullable type that defaults to unspecified.
 */
package app.ticket

import app.fleet2.FieldType
import com.google.gson.annotations.SerializedName

class TicketField {
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("Value")
    var value: String? = null
    @SerializedName("MetaData")
    var metaData: Any? = null
    @SerializedName("ViewOrder")
    private var viewOrder: Int? = null
    @SerializedName("Type")
    var type: FieldType? = FieldType.unspecified
}
