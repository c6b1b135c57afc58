/*
 * Gson-mapped label that holds only an optional serial number.
 */
package app.tool

import com.google.gson.annotations.SerializedName

class Label {
    @SerializedName("SerialNumber")
    val serialNumber: String? = null
}
