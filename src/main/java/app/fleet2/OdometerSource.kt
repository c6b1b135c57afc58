/*
 * Records where an odometer reading came from as the codes -1 to 3. notApplicable (3) is distinct
 * from unspecified (-1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class OdometerSource(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") vehicleEcu(0),
    @SerializedName("1") externalApi(1),
    @SerializedName("2") manual(2),
    @SerializedName("3") notApplicable(3),
}
