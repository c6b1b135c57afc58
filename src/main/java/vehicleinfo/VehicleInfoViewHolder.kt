/*
 * Finds, once per inflated item view, the row container, label and value views for eight vehicle
 * details, and exposes them for the list item to fill. The companion create inflates the item
 * layout without attaching it and wraps it in a new holder. As a result, every view lookup happens
 * in the constructor, and binding a reused holder does no further lookups.
 */
package vehicleinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

/**
 * Holder строк с информацией о транспортном средстве.
 */
class VehicleInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootLayout: RelativeLayout = view.findViewById(ViewIds.vehicleInfoRoot)
    /**
     * Each lookup runs during construction. If the layout lacks one of these ids, findViewById
     * yields null, and assigning that to these non-null properties throws NullPointerException
     * before the holder exists.
     */
    val registrationNumberRow: LinearLayout = view.findViewById(ViewIds.registrationNumberRow)
    val registrationNumberLabel: TextView = view.findViewById(ViewIds.registrationNumberLabel)
    val registrationNumberValue: TextView = view.findViewById(ViewIds.registrationNumberValue)

    /**
     * Each detail is a group of row, label and value. The row is what gets shown or hidden, and
     * the other two receive text.
     */
    val vehicleTypeRow: LinearLayout = view.findViewById(ViewIds.vehicleTypeRow)
    val vehicleTypeLabel: TextView = view.findViewById(ViewIds.vehicleTypeLabel)
    val vehicleTypeValue: TextView = view.findViewById(ViewIds.vehicleTypeValue)

    val manufacturerRow: LinearLayout = view.findViewById(ViewIds.manufacturerRow)
    val manufacturerLabel: TextView = view.findViewById(ViewIds.manufacturerLabel)
    val manufacturerValue: TextView = view.findViewById(ViewIds.manufacturerValue)

    val modelRow: LinearLayout = view.findViewById(ViewIds.modelRow)
    val modelLabel: TextView = view.findViewById(ViewIds.modelLabel)
    val modelValue: TextView = view.findViewById(ViewIds.modelValue)

    val serialNumberRow: LinearLayout = view.findViewById(ViewIds.serialNumberRow)
    val serialNumberLabel: TextView = view.findViewById(ViewIds.serialNumberLabel)
    val serialNumberValue: TextView = view.findViewById(ViewIds.serialNumberValue)

    val productionYearRow: LinearLayout = view.findViewById(ViewIds.productionYearRow)
    val productionYearLabel: TextView = view.findViewById(ViewIds.productionYearLabel)
    val productionYearValue: TextView = view.findViewById(ViewIds.productionYearValue)

    val fuelTypeRow: LinearLayout = view.findViewById(ViewIds.fuelTypeRow)
    val fuelTypeLabel: TextView = view.findViewById(ViewIds.fuelTypeLabel)
    val fuelTypeValue: TextView = view.findViewById(ViewIds.fuelTypeValue)

    val fuelTankRow: LinearLayout = view.findViewById(ViewIds.fuelTankRow)
    val fuelTankLabel: TextView = view.findViewById(ViewIds.fuelTankLabel)
    val fuelTankValue: TextView = view.findViewById(ViewIds.fuelTankValue)

    /**
     * Фабрика holder'ов.
     */
    companion object Factory {

        // Passing parent gives the inflated root layout parameters from it. Passing false leaves
        // attaching the view to RecyclerView rather than to this call.
        fun create(context: Context, parent: ViewGroup): VehicleInfoViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.install_vehicle_info_layout, parent, false)
            return VehicleInfoViewHolder(view)
        }
    }
}
