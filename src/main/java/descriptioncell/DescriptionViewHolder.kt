/*
 * Wraps an inflated description_cell row and keeps its text view, so adapters can fill the row
 * without looking the view up each time.
 */
package descriptioncell

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R

/**
 * A row that shows one text: the description above a list.
 */
class DescriptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val descriptionTextView: TextView = view.findViewById(ViewIds.descriptionTextView)

    companion object {
        fun create(context: Context, parent: ViewGroup): DescriptionViewHolder {
            // Inflating against the parent without attaching applies the parent's layout params
            // and leaves adding the row to the RecyclerView.
            val view = LayoutInflater.from(context).inflate(R.layout.description_cell, parent, false)
            return DescriptionViewHolder(view)
        }
    }
}
