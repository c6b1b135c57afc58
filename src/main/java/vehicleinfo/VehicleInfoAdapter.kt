/*
 * Holds optional vehicle details as a list item and shows them as one row per field in a reusable
 * view holder. createViewHolder inflates the holder through VehicleInfoViewHolder.create and keeps
 * both the holder and the context. bind casts whatever holder the list passes in and hands it to
 * bindTelsaToInfo. That method walks the eight fields and, for each one, either fills the label
 * and value and shows the row, or hides the row.
 */
package vehicleinfo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import i18n.normalize
import app.list.items.ListItemModel

/**
 * Элемент списка с информацией о транспортном средстве.
 */
class VehicleInfoAdapter : ListItemModel() {
    /**
     * Each of these eight nullable fields controls one row. Null hides the row. Any non-null
     * value, including an empty string, shows the row with that text as its value.
     */
    var registrationNumber: String? = null
    var vehicleType: String? = null
    var manufacturer: String? = null
    var model: String? = null
    var serialNumber: String? = null
    var productionYear: String? = null
    var fuelType: String? = null
    var fuelTankCapacity: String? = null

    /**
     * Set only in createViewHolder. Reading this field or the holder field before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var telsaToInfoHolder: VehicleInfoViewHolder

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        telsaToInfoHolder = VehicleInfoViewHolder.create(context, parent)
        return telsaToInfoHolder
    }

    /**
     * The cast throws ClassCastException if the list hands over a holder of another type, so this
     * item must only be bound to holders made by VehicleInfoViewHolder.create.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // Binds the holder passed in by the list, which may have been created by another item.
        bindTelsaToInfo(holder as VehicleInfoViewHolder, holder.itemView.context)
    }

    /**
     * Заполнить строки holder'а; строки без значения скрываются.
     */
    fun bindTelsaToInfo(holder: VehicleInfoViewHolder, context: Context) {
        // Every branch sets visibility both ways because holders are reused. Without the else
        // branch, a row hidden for an earlier item would stay hidden, and a shown row would keep
        // that item's old text. Each label comes from normalize with a fixed key for that row.
        if (registrationNumber != null) {
            holder.registrationNumberRow.visibility = View.VISIBLE
            holder.registrationNumberLabel.text = normalize("machine_registration_number")
            holder.registrationNumberValue.text = registrationNumber
        } else {
            holder.registrationNumberRow.visibility = View.GONE
        }

        if (vehicleType != null) {
            holder.vehicleTypeRow.visibility = View.VISIBLE
            holder.vehicleTypeLabel.text = normalize("machine_vehicle_type")
            holder.vehicleTypeValue.text = vehicleType
        } else {
            holder.vehicleTypeRow.visibility = View.GONE
        }

        if (manufacturer != null) {
            holder.manufacturerRow.visibility = View.VISIBLE
            holder.manufacturerLabel.text = normalize("machine_manufacturer")
            holder.manufacturerValue.text = manufacturer
        } else {
            holder.manufacturerRow.visibility = View.GONE
        }

        if (model != null) {
            holder.modelRow.visibility = View.VISIBLE
            holder.modelLabel.text = normalize("machine_model")
            holder.modelValue.text = model
        } else {
            holder.modelRow.visibility = View.GONE
        }

        if (serialNumber != null) {
            holder.serialNumberRow.visibility = View.VISIBLE
            holder.serialNumberLabel.text = normalize("serial_number_no_colon")
            holder.serialNumberValue.text = serialNumber
        } else {
            holder.serialNumberRow.visibility = View.GONE
        }

        if (fuelType != null) {
            holder.fuelTypeRow.visibility = View.VISIBLE
            holder.fuelTypeLabel.text = normalize("machine_fuel_type")
            holder.fuelTypeValue.text = fuelType
        } else {
            holder.fuelTypeRow.visibility = View.GONE
        }

        if (fuelTankCapacity != null) {
            holder.fuelTankRow.visibility = View.VISIBLE
            holder.fuelTankLabel.text = normalize("machine_fuel_tank_capacity")
            holder.fuelTankValue.text = fuelTankCapacity
        } else {
            holder.fuelTankRow.visibility = View.GONE
        }

        // Rows are filled in a different order from the field declarations. Where each row appears
        // on screen depends on the layout, not on the order of these calls.
        if (productionYear != null) {
            holder.productionYearRow.visibility = View.VISIBLE
            holder.productionYearLabel.text = normalize("machine_production_year")
            holder.productionYearValue.text = productionYear
        } else {
            holder.productionYearRow.visibility = View.GONE
        }
    }
}
