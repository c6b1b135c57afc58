/*
 * Gson-mapped beacon identity. clean rewrites uuid through TextUtils.formatUuid and leaves null as
 * null. Within the class, clean is the only code that writes uuid.
 */
package app.tool

import app.cleanup.Cleanable
import app.json.TextUtils
import com.google.gson.annotations.SerializedName

class Beacon : Cleanable {
    @SerializedName("Uuid")
    var uuid: String? = null
        /**
         * Outside this class, uuid changes only through clean.
         */
        private set

    @SerializedName("MajorId")
    val majorId: String? = null
    @SerializedName("MinorId")
    val minorId: String? = null

    override fun clean() {
        uuid = uuid?.run {
            TextUtils.formatUuid(this)
        }
    }
}
