/*
 * Machine and module type handed to the accident report screen, with the JSON names Gson uses.
 */
package accident.report

import app.fleet2.Machine
import app.fleet2.MenuItem2
import com.google.gson.annotations.SerializedName

data class ReportAccidentInputDataContainer(
    @SerializedName("Machine") val machine: Machine?,
    @SerializedName("ModuleType") val moduleType: MenuItem2?
)
