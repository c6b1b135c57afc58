/*
 * Gson-mapped beacon record that adds a UUID and major and minor ids, held as strings, to the
 * DeviceInfo fields.
 */
package app.model5

import com.google.gson.annotations.SerializedName

class Beacon : DeviceInfo() {

    @SerializedName("Uuid")
    private var uuid: String? = null

    @SerializedName("MajorId")
    var majorId: String? = null
        private set

    @SerializedName("MinorId")
    var minorId: String? = null
        private set

    var enabled = false
}
