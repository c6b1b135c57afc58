/*
 * Shows machines in a RecyclerView, one row per entry in machines, each with a name, a formatted
 * position time, a marker icon and a two-column table of sensor readings. Rows come from
 * MachineViewHolder. Taps on a row body or its alert button are passed, with the bound machine, to
 * the optional MachineActionListener. getItemCount and onBindViewHolder read machines directly, so
 * the caller must notify the adapter after replacing the list.
 */
package app.machines.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.i18n.formatDate
import app.mapping.hasPosition
import app.mapping.isThresholdBreached
import app.mapping.nameSummary
import app.mapping.summaryLine
import app.mapping.toMapMarker
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class MachineAdapter(private val context: Context, private val listener: MachineActionListener?) : RecyclerView.Adapter<MachineViewHolder>() {

    private var recyclerView: RecyclerView? = null
    var machines: List<MachineWithPosition> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineViewHolder {
        return MachineViewHolder.create(context, parent)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(
            ListDividerDecoration(context)
        )
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val machine = machines[position]
        holder.titleView.text = machine.nameSummary
        // A null position time leaves the date view empty.
        holder.dateView.text = machine.positionLocalTime?.formatDate("dd/MM/yyyy, HH:mm")
        holder.iconView.setImageResource(machine.toMapMarker().iconRes)

        // A recycled holder may still carry the previous row's visibility, so both branches set
        // it. The alert button shows only for machines that have a position.
        if (machine.hasPosition()) {
            holder.alertButton.visibility = View.VISIBLE
        }
        else {
            holder.alertButton.visibility = View.GONE
        }

        // Listeners are replaced on every bind so they capture the machine at this position, not
        // the one the holder showed before.
        holder.detailsLayout.setOnClickListener { view -> onSelectClick(machine, view) }
        holder.alertButton.setOnClickListener { view -> onAlertClick(machine, view) }

        bindServices(holder, machine.sensors)
    }

    override fun getItemCount(): Int {
        return machines.size
    }

    /**
     * Ids equal adapter positions, so an id follows the slot rather than the machine.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun onSelectClick(machine: MachineWithPosition, view: View) {
        listener?.onMachineSelected(machine)
    }

    private fun onAlertClick(machine: MachineWithPosition, view: View) {
        listener?.onMachineAlert(machine)
    }

    private fun bindServices(holder: MachineViewHolder, sensors: List<SensorValue>) {
        //insert features
        holder.leftColumn.removeAllViews()
        holder.rightColumn.removeAllViews()

        // Recycled holders keep their old sensor views, so both columns are cleared first. Each
        // sensor then adds exactly one view to each column, which keeps name n beside value n. For
        // example, three sensors give three views per column.
        for (sensor in sensors) {
            val leftTextView = TextView(context)
            val rightTextView = TextView(context)

            rightTextView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            leftTextView.text = sensor.description
            leftTextView.textSize = 12f

            rightTextView.text = sensor.summaryLine()
            rightTextView.textSize = 12f

            // A breached threshold makes both cells flash in the error colour. Otherwise the name
            // is gray and the value black.
            if (sensor.isThresholdBreached) {
                leftTextView.animation = AnimationUtils.loadAnimation(context, R.anim.flashing)
                rightTextView.animation = AnimationUtils.loadAnimation(context, R.anim.flashing)
                leftTextView.setTextColor(ContextCompat.getColor(context, R.color.error_color))
                rightTextView.setTextColor(ContextCompat.getColor(context, R.color.error_color))
            }
            else {
                leftTextView.setTextColor(ContextCompat.getColor(context, R.color.Gray))
                rightTextView.setTextColor(ContextCompat.getColor(context, R.color.Black))
            }

            holder.leftColumn.addView(leftTextView)
            holder.rightColumn.addView(rightTextView)
        }
    }
}
