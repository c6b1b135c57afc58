/*
 * Binds the rental vehicle list to a RecyclerView by handing each row to a fresh
 * RentalVehicleAdapter, which creates and fills the rows, and reports row taps with the adapter's
 * rentalState. Assigning vehicles or rentalState does not notify the RecyclerView, so the owner
 * must call a notify method after changing them.
 */
package rental.machines

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import app.rental.RentalMachineViewHolder
import app.rental.RentalVehicleAdapter

/**
 * Displays the list of rental machines inside the RecyclerView.
 *
 * @param context The context
 * @param clickListener Notified when a vehicle is clicked.
 */
class RentalMachinesAdapter(
        private var context: Context,
        clickListener: VehicleClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The vehicles that are displayed inside the RecyclerView.
     */
    var vehicles = emptyList<TripSummary>()

    /**
     * The status of the vehicle to adapt layout.
     *
     * @see [ReturnStatus]
     */
    var rentalState: ReturnStatus = ReturnStatus.unspecified

    private var clickListener: VehicleClickListener? = null
    private var recyclerView: RecyclerView? = null

    init {
        this.clickListener = clickListener
    }

    /**
     * The listener gets rentalState as it is at tap time, not at bind time; with no listener a tap
     * does nothing.
     */
    private fun notifyVehicleClicked(vehicle: TripSummary, view: View): Unit {
        clickListener?.let { vehicleClickListener ->
            vehicleClickListener.onVehicleSelected(rentalState, vehicle)
        }

    }

    override fun getItemCount() = vehicles.size

    /**
     * Ids are row positions, so an item's id changes whenever the list is reordered or shortened.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onAttachedToRecyclerView(view: RecyclerView) {
        super.onAttachedToRecyclerView(view)
        recyclerView = view
    }

    /**
     * The casts rely on RentalVehicleAdapter.createViewHolder returning RentalMachineViewHolder
     * rows; isLast is true for every row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vehicle = vehicles[position]

        RentalVehicleAdapter().run {
            rentalVehicle = vehicle
            status = rentalState
            isLast = true
            bindHolder(holder as RentalMachineViewHolder, this@RentalMachinesAdapter.context)
        }

        (holder as RentalMachineViewHolder).rootLayout.setOnClickListener { view ->
            notifyVehicleClicked(vehicle, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return RentalVehicleAdapter().createViewHolder(context, parent, this)
    }


}
