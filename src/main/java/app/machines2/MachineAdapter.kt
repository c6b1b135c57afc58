/*
 * Shows a list of machines with their daily-check state. onBindViewHolder maps each
 * DailyCheckResponse to a name summary, a status badge, a status label coloured by whether a check
 * is required, and a remark. Row taps go to the optional MachineSelectListener.
 */
package app.machines2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.CheckStatus
import app.fleet2.DailyCheckResponse
import app.machines.holder.MachineViewHolder
import app.mapping.getDailyCheckStatusIcon
import app.mapping.getDailyCheckStatusText
import app.mapping.nameSummary
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class MachineAdapter(
    private val context: Context,
    private val listener: MachineSelectListener?
) : RecyclerView.Adapter<MachineViewHolder>() {

    /**
     * Assigning this does not notify the adapter, so the caller has to trigger a refresh of the
     * RecyclerView itself.
     */
    var machines: List<DailyCheckResponse> = emptyList()
    private var recyclerView: RecyclerView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineViewHolder {
        return MachineViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val machine = machines[position]

        // The click listener is set again on every bind and captures this position's machine, so a
        // recycled row reports its current item.
        holder.container.setOnClickListener { v -> onItemClicked(machine, v) }
        holder.statusText.text = nameSummary(machine)

        val dailyCheck = machine.currentDailyCheck
        holder.iconView.setImageResource(R.drawable.daily_check_machine)
        val primaryIcon = dailyCheck?.getDailyCheckStatusIcon
        if (primaryIcon != null) {
            holder.badgeView.setImageResource(primaryIcon)
            holder.badgeView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the badge's layout space when there is no icon or
            // no current check.
            holder.badgeView.visibility = View.INVISIBLE
        }
        holder.labelView.text = dailyCheck?.getDailyCheckStatusText
        // Only the required status picks the required colour. Any other status, or a null current
        // check, falls back to the neutral colour.
        val labelColor = if (dailyCheck?.status == CheckStatus.  required)
            R.color.daily_check_required_color
        else
            R.color.neutral_color
        holder.labelView.setTextColor(ContextCompat.getColor(context, labelColor))
        // A null check or remark writes an empty string, which clears the remark a recycled row
        // showed before.
        holder.primaryText.text = dailyCheck?.remark ?: ""
    }

    override fun getItemCount(): Int {
        return machines.size
    }

    /**
     * The id is just the position, so an item's id changes whenever the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A divider decoration is added each time the adapter is attached to a RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    private fun onItemClicked(machine: DailyCheckResponse, v: View) {
        // With no listener, taps do nothing.
        listener?.onMachineSelected(machine)
    }
}
