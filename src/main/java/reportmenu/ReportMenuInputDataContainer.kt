package reportmenu

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

/**
 * What the report menu opens with: the car the reports are about. ReportMenuNavigation carries it as
 * JSON in the fragment's arguments.
 */
data class ReportMenuInputDataContainer(
    @SerializedName("Machine") val machine: Machine?
)
