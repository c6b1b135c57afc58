/*
 * Holds the views of one selectable option row: the clickable row layout, the title and the check
 * icon. MultipleOptionsAdapter creates it for rows of type cell, binds the title and check state,
 * and puts the toggle click handler on the row layout.
 */
package multipleoptions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class OptionViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view)
{
    /**
     * Found when the holder is constructed. A missing id makes construction fail, because the
     * field has a non-null type.
     */
    val rowLayout: LinearLayout = view.findViewById(ViewIds.sb)
    val titleView:TextView = view.findViewById(ViewIds.th)
    val checkIcon: ImageView = view.findViewById(ViewIds.G1)

    companion object
    {
        fun create(context: Context, parent: ViewGroup): OptionViewHolder
        {
            val inflater = LayoutInflater.from(context)
            // Inflated against the parent but not attached to it, so RecyclerView can attach the
            // view when it needs to.
            val view = inflater.inflate(R.layout.multiple_option_item_cell, parent, false)
            return OptionViewHolder(view)
        }
    }
}
