/*
 * Gson model of a named office. OfficeId stays -1 when its key is absent.
 */
package app.fleet.report

import com.google.gson.annotations.SerializedName

class OfficeInfo {

    @SerializedName("Name")
    val name: String? = null

    @SerializedName("OfficeId")
    val officeId: Int = -1
}
