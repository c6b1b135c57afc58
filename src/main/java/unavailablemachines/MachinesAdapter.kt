/*
 * Shows each machine's registration number as one RecyclerView row, inflating the cell layout for
 * each new holder and reading rows straight from the machines list. Replacing machines makes no
 * notify call in this class.
 */
package unavailablemachines

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class MachinesAdapter(private val context: Context) :
        RecyclerView.Adapter<MachineViewHolder>() {

    var machines: List<MachineWithPosition> = emptyList()
    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val viewModel = machines[position]
        // A null registration number sets an empty label, so a recycled holder never keeps an
        // earlier row's text.
        holder.machineLabel.text = viewModel.registrationNumber ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineViewHolder {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.driver_light_unavailable_machine_cell, parent, false)
        return MachineViewHolder(root, context)
    }

    override fun getItemCount(): Int {
        return machines.size
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Adds the divider decoration on attach and keeps a reference to the RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    /**
     * Ids are positions, so a machine's id changes whenever the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
