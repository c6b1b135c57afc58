/*
 * Holds the views of one score row, found once by id in the inflated item view, so that
 * ScoreAdapter can set the label and value text without searching the view tree again.
 */
package drivingbehavior

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ScoreViewHolder(view: View) : BaseViewHolder(view){

    private val rootLayout = view.findViewById<LinearLayout>(ViewIds.itemLayout)
    /**
     * Public because ScoreAdapter sets the label and value text directly.
     */
    val labelText = view.findViewById<TextView>(ViewIds.labelText)
    val valueText = view.findViewById<TextView>(ViewIds.valueText)
    private val detailText = view.findViewById<TextView>(ViewIds.detailText)


    companion object {
        // The row is inflated with the parent for its layout parameters but not attached to it,
        // because the list attaches the row itself.
        fun create(context: Context, parent: ViewGroup): ScoreViewHolder =
                ScoreViewHolder(LayoutInflater.from(context).inflate(R.layout.table_details_score_holder_layout, parent, false))
    }



}
