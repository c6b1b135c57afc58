/*
 * Shows a list of MachineWithPosition rows. On bind, each row is filled from the machines list and
 * wired to the optional listener: a tap on the row calls onFirstAction, and a tap on the action
 * button calls onSecondAction. With a null listener, taps do nothing.
 */
package app.machines

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.mapping.getStatusText
import app.mapping.nameSummary
import app.mapping.toMapMarker
import app.ui.ListDividerDecoration

class MachineListAdapter(
	private val context: Context,
	private val listener: MachineActionListener?
) : RecyclerView.Adapter<MachineViewHolder>() {

	private var recyclerView: RecyclerView? = null

	/**
	 * Assigning a new list does not notify the adapter, so a change appears only after a notify
	 * call.
	 */
	var machines = emptyList<MachineWithPosition>()

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	) = MachineViewHolder.create(context, parent)

	override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
		val machine = machines[position]
		holder.nameView.text = machine.nameSummary
		holder.imageView.setImageResource(machine.toMapMarker().iconRes)
		// Labels get a trailing colon, so the label and value views read as "title: value".
		holder.companyLabel.text = "machines_company_title".normalize() + ":"
		holder.companyView.text = machine.organization
		holder.statusLabel.text = "machines_status_title".normalize() + ":"
		holder.statusView.text = machine.getStatusText()
		// listener
		holder.rootLayout.setOnClickListener { view -> onFirstActionClick(machine, view) }
		holder.actionButton.setOnClickListener { view -> onSecondActionClick(machine, view) }
	}

	override fun getItemCount(): Int {
		return machines.size
	}

	/**
	 * The id equals the position, so an item's id changes whenever rows shift.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	private fun onFirstActionClick(machine: MachineWithPosition, view: View) =
		listener?.onFirstAction(machine)

	private fun onSecondActionClick(machine: MachineWithPosition, view: View) =
		listener?.onSecondAction(machine)

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		// A divider decoration is added on each attach to a RecyclerView.
		recyclerView.addItemDecoration(ListDividerDecoration(context))
		this.recyclerView = recyclerView
	}
}
