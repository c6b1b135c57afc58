/*
 * Maintenance kinds, service (0) or inspection (1), plus unspecified (-1).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class MaintenanceType(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    service(0),
    @SerializedName("1")
    inspection(1);
}
