/*
 * Report output formats, pdf (0) or excel (1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ReportFormat(val value: Int) {
    @SerializedName("0")
    pdf(0),
    @SerializedName("1")
    excel(1);

    companion object
}
