/*
 * Gson-mapped definition of a configurable ticket field. Gson fills properties by reflection, so
 * private fields and private setters still receive JSON values. Outside code can only read the
 * caption, the textual bounds and the accepted values. Keys missing from the JSON keep their
 * initializer defaults.
 */
package app.ticket

import app.fleet2.FieldType
import com.google.gson.annotations.SerializedName

class FieldDefinition {
    @SerializedName("Name")
    private var name: String? = null
    @SerializedName("Category")
    private var category: List<String> = emptyList()
    @SerializedName("Caption")
    var caption: String? = null
        private set
    @SerializedName("DefaultValue")
    private var defaultValue: Any? = null
    @SerializedName("MinValueAsString")
    var minValueAsString: String? = null
        private set
    @SerializedName("MaxValueAsString")
    var maxValueAsString: String? = null
        private set
    @SerializedName("Required")
    private var required = false
    @SerializedName("UseOnInvoice")
    private var useOnInvoice = false
    @SerializedName("Hidden")
    private var hidden = false
    @SerializedName("MaxLength")
    private var maxLength: Int? = null
    @SerializedName("Type")
    private var type = FieldType.unspecified
    @SerializedName("AcceptedValues")
    var acceptedValues: List<String> = emptyList()
        private set
}
