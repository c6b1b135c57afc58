/*
 * Holds the text views of one ranking row. Each view is looked up by id once, when the holder is
 * built, so binding only has to set text. The companion factory inflates `driving_rank_layout` for
 * each new holder.
 */
package app.drivingranks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class DrivingRankViewHolder(view: View): RecyclerView.ViewHolder(view)  {
    private val container = view.findViewById<LinearLayout>(ViewIds.rankItemContainer)
    val titleView = view.findViewById<TextView>(ViewIds.driverNameText)
    val rankView = view.findViewById<TextView>(ViewIds.rankText)
    val scoreLabelView = view.findViewById<TextView>(ViewIds.scoreLabelText)
    val scoreView = view.findViewById<TextView>(ViewIds.scoreText)
    val descriptionView = view.findViewById<TextView>(ViewIds.machineDescriptionText)

    companion object  ViewHolderFactory {
        fun create(context: Context, parent: ViewGroup): DrivingRankViewHolder {
            // Passing `parent` gives the row its layout params. Passing `false` leaves adding the
            // view to the RecyclerView.
            val view = LayoutInflater.from(context).inflate(R.layout.driving_rank_layout, parent, false)
            return DrivingRankViewHolder(view)
        }
    }
}
