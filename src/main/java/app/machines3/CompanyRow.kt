/*
 * Company row kinds; Gson reads and writes each one as its numeric string, such as "2".
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class CompanyRow(val value: Int) {
    @SerializedName("0") status(0),
    @SerializedName("1") peripheral(1),
    @SerializedName("2") vehicleInformation(2),
    @SerializedName("3") confirmation(3)
}
