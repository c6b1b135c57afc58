/*
 * Feeds a RecyclerView with FleetMachine rows plus an optional trailing loading row. Callers
 * replace the list with setMachines and toggle the loading row with showLoading and hideLoading.
 * These only change the state that getItemCount, getItemViewType and onBindViewHolder read.
 * Binding a machine row wires its header click and tag-container touch to the listener's
 * onMachineSelected. Binding the last position posts onLoadMore to the main looper, which lets the
 * listener page in more data as the user scrolls.
 */
package app.fleet

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.holder.TicketGroupViewHolder
import loading.LoadingCellViewHolder
import machines.FleetMachine

class MachineAdapter(
    private val context: Context,
    private val listener: MachineListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var loading = false
    private var machines: List<FleetMachine> = listOf()

    override fun getItemCount(): Int {
        // The loading row adds one slot after the machines: with 5 machines and loading on, the
        // count is 6 and index 5 is the loading row.
        return machines.count() + (if (loading) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row can only sit at index machines.count(), which is one past the last
        // machine.
        if (loading && position == machines.count())
            return ViewType.loadingCell.value

        return ViewType.cell.value
    }

    fun setMachines(machines: List<FleetMachine>) {
        this.machines = machines
    }

    fun showLoading() {
        if (!loading) {
            loading = true
        }
    }

    fun hideLoading() {
        if (loading) {
            loading = false
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This guard skips the loading row, whose position equals machines.count() and whose
        // holder is not a FleetMachineViewHolder.
        if (position >= 0 && position < machines.count() && holder is FleetMachineViewHolder) {
            val machine = machines[position]
            FleetMachineBinder.bind(context, holder, machine, true, false, true, true, true)
            holder.HeaderLayout.setOnClickListener { handleItemClick(this, machine, view = it) }
            holder.TagContainer.setOnTouchListener { _, event -> handleItemTouch(this, machine, event) }
        }

        // ask the listener for more items once the last one is bound
        if (position >= machines.count() - 1) {
            // Posting runs onLoadMore after the current bind call returns rather than inside it.
            Handler(Looper.getMainLooper()).post{
                handleLoadMore(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // fromValue returns null for an unknown value, and that case goes to the else branch.
        return when(ViewType.fromValue(viewType)) {
            ViewType.cell -> FleetMachineViewHolder.create(context, parent)
            ViewType.loadingCell -> LoadingCellViewHolder.create(context, parent)
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    /**
     * Ids follow the position, not the machine, so a row's id changes when the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun handleItemClick(adapter: MachineAdapter, machine: FleetMachine, view: View) {
        val listener = adapter.listener
        if (listener != null) {
            listener.onMachineSelected(machine)
            return
        }
    }

    private fun handleItemTouch(adapter: MachineAdapter, machine: FleetMachine, event: MotionEvent): Boolean {
        // Selection fires only when the finger lifts. Returning true consumes every touch event on
        // the tag container.
        if (event.action == MotionEvent.ACTION_UP) {
            adapter.listener?.onMachineSelected(machine)
        }
        return true
    }

    private fun handleLoadMore(adapter: MachineAdapter) {
        val listener: MachineListener? = adapter.listener
        if (listener != null) {
            listener.onLoadMore()
        }
    }
}
