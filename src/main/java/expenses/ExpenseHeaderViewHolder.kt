/*
 * Wraps a group header row with a title, a tick, an expand icon and an action button. The adapter
 * sets the title directly and drives the other views through setState and setExpanded. Both
 * methods rewrite every view they touch on each call, so a recycled holder carries no earlier
 * state over.
 */
package expenses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ExpenseHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
    companion object ExpenseHeaderViewHolderFactory
    {
        fun create(context: Context, parent: ViewGroup): ExpenseHeaderViewHolder {
            return ExpenseHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.container_header, parent, false))
        }
    }

    val container: FrameLayout = view.findViewById(ViewIds.container)
    private val tickImage: ImageView = view.findViewById(ViewIds.headerTick)
    private val expandIcon: ImageView = view.findViewById(ViewIds.expandIcon)
    val titleText: TextView = view.findViewById(ViewIds.headerTitle)
    val actionButton: Button = view.findViewById(ViewIds.headerButton)

    fun setExpanded(expanded: Boolean)
    {
        // True shows the header_collapsed drawable and false shows header_expanded; the adapter
        // passes the group's loading flag here.
        if(expanded)
        {
            expandIcon.setImageResource(R.drawable.header_collapsed)
        }
        else
        {
            expandIcon.setImageResource(R.drawable.header_expanded)
        }
    }

    fun setState(visible: Boolean, selected: Boolean)
    {
        // Visibility hides the tick and the button together, but the tick image is set or cleared
        // separately, so a hidden header still updates its drawable.
        if(visible)
        {
            tickImage.visibility = View.VISIBLE
            actionButton.visibility = View.VISIBLE
        }
        else
        {
            tickImage.visibility = View.GONE
            actionButton.visibility = View.GONE
        }
        if(selected)
        {
            tickImage.setImageResource(R.drawable.header_tick)
        }
        else
        {
            tickImage.setImageDrawable(null)
        }
    }
}
