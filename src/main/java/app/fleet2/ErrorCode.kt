/*
 * Names error kinds as the integer codes 0 to 5, with unknown at 0 and no -1 entry.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ErrorCode(val value: Int) {
    @SerializedName("0") unknown(0),
    @SerializedName("1") partnerError(1),
    @SerializedName("2") invalidEmployeeNumber(2),
    @SerializedName("3") invalidCostCenter(3),
    @SerializedName("4") invalidRegistrationNumber(4),
    @SerializedName("5") invalidCatalogNumber(5),
}
