/*
 * Holds the views of one expandable group header row and inflates that row's layout.
 * MultipleOptionsAdapter creates it for header rows, then sets the title, summary, arrow, loading
 * state and click handler on these fields.
 */
package multipleoptions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class GroupViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view)
{
    /**
     * Each lookup runs once, when the holder is constructed, and assigns to a non-null type. If
     * the inflated layout lacks an id, construction fails with an exception instead of leaving a
     * null field.
     */
    val headerLayout: LinearLayout = view.findViewById(ViewIds.sb)
    val titleView: TextView = view.findViewById(ViewIds.th)
    val countView: TextView = view.findViewById(ViewIds.l3)
    val arrowView: ImageView = view.findViewById(ViewIds.M3)
    val contentLayout: LinearLayout = view.findViewById(ViewIds.N3)
    val progressBar: ProgressBar = view.findViewById(ViewIds.wc)

    companion object
    {
        fun create(context: Context, parent: ViewGroup): GroupViewHolder
        {
            val inflater = LayoutInflater.from(context)
            // Passing false for attachToRoot lets the parent size the view from its layout params
            // while leaving the attaching to RecyclerView.
            val view = inflater.inflate(R.layout.multiple_option_group_cell, parent, false)
            return GroupViewHolder(view)
        }
    }
}
