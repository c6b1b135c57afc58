/*
 * Shows rental driver summaries as rows, each with a name and a formatted trip count, and reports
 * a tapped row's summary to the optional listener. Data comes in through setRenreDor, and
 * onBindViewHolder reads it by position. Each bound row's click passes its own summary through
 * onRentalDriverClicked to onRentalDriverSelected.
 */
package rentaldrivers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.format.NumberParser
import app.model5.RentalSummary
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class RentalDriverAdapter(
        private val context: Context,
        private val listener: RentalDriverActionListener?
) : RecyclerView.Adapter<RentalDriverViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setRenreDor is called.
     */
    private var renreDor: List<RentalSummary> = emptyList()
    private var recyclerView: RecyclerView? = null

    //region Interactions handling
    private fun onRentalDriverClicked(rentalDriver: RentalSummary, view: View) {
        // With a null listener the tap is ignored.
        listener?.onRentalDriverSelected(rentalDriver)
    }
    //endregion

    //region RecyclerView.Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RentalDriverViewHolder {
        // Inflates with attachToRoot false because RecyclerView adds the row view to its parent
        // itself.
        return RentalDriverViewHolder(LayoutInflater.from(context).inflate(R.layout.rental_driver_cell_layout, parent, false), context)
    }

    override fun onBindViewHolder(holder: RentalDriverViewHolder, position: Int) {
        // Reads from the list last passed to setRenreDor; position must stay below
        // getItemCount.
        val item = renreDor[position]

        holder.nameView.text = item.name
        holder.detailsView.text = NumberParser.formatInteger(item.rentalTripsCount)
        // The click listener is replaced on every bind, so a recycled holder reports the summary
        // now at its position, not the one it showed before.
        holder.container.setOnClickListener { view -> onRentalDriverClicked(item, view) }
    }

    override fun getItemCount(): Int {
        return renreDor.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so the third row has id 2 whatever summary it holds.
        return position.toLong()
    }
    //endregion

    //region Public
    fun setRenreDor(renreDor: List<RentalSummary>) {
        this.renreDor = renreDor
    }
    //endregion

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }
}
