/*
 * Shows a list of DriverRanking entries as rows of a RecyclerView. Callers assign `items`, which
 * `getItemCount` and `onBindViewHolder` then read by position. Each row gets its text from the
 * entry's name, rank, score and machine description through the holder's views.
 */
package app.drivingranks

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.format.NumberParser
import app.i18n.normalize
import app.ui.ListDividerDecoration
import java.util.Locale
import ranking.DriverRanking

class DrivingRankAdapter (private val context: Context) : RecyclerView.Adapter<DrivingRankViewHolder>() {


    private var recyclerView: RecyclerView? = null
    var items = listOf<DriverRanking>()


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The divider decoration is added on every attach, not just once when the adapter is
        // created.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return  items.size
    }

    override fun onBindViewHolder(holder: DrivingRankViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.text = item.driverName
        holder.rankView.text = NumberParser.formatInteger(item.rank)
        holder.scoreLabelView.text = normalize("driving_behavior_score")

        val score = item.score
        // A missing or negative score shows the lowercased "none" text instead of a number, so -1
        // never appears. Zero and above are formatted as integers.
        if (score == null || score < 0) {
            holder.scoreView.text = normalize("none").lowercase(Locale.getDefault())
        }else {
            holder.scoreView.text = NumberParser.formatInteger(score)
        }
        holder.descriptionView.text = item.machineDescription
    }

    /**
     * Ids equal positions, so the row at position 3 has id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrivingRankViewHolder {
        return  DrivingRankViewHolder.create(context, parent)
    }

}
