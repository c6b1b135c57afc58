/*
 * Caches the child views of an advanced table-details row so that binding code can reach them
 * without repeated lookups. The Factory companion inflates the row layout and wraps it in a new
 * holder.
 */
package app.ui.cell

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import co.lujun.androidtagview.TagContainerLayout
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import app.list.items.BaseViewHolder

class TableDetailsViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * All lookups run once, when the holder is constructed. Each id must match the view type
     * declared for it here, or construction fails with a cast error.
     */
    val parentLayout: RelativeLayout = view.findViewById(ViewIds.parentLayout)
    val photoImageView: ImageView = view.findViewById(ViewIds.photoImageView)
    val photoContainerLayout: RelativeLayout = view.findViewById(ViewIds.photoContainerLayout)
    val disclosureImageViewContainerLayout: LinearLayout = view.findViewById(ViewIds.disclosureImageViewContainerLayout)
    val disclosureImageView: ImageView = view.findViewById(ViewIds.disclosureImageView)
    val infoImageView: ImageView = view.findViewById(ViewIds.infoImageView)
    val infoTextView: TextView = view.findViewById(ViewIds.infoTextView)
    val infoContainerLayout: LinearLayout = view.findViewById(ViewIds.infoContainerLayout)
    /**
     * The tags area is a TagContainerLayout from the androidtagview library, not a standard
     * Android list view.
     */
    val tagsListView: TagContainerLayout = view.findViewById(ViewIds.tagsListView)
    val titleTextView: TextView = view.findViewById(ViewIds.titleTextView)
    val valueTextView: TextView = view.findViewById(ViewIds.valueTextView)
    val descriptionTextView: TextView = view.findViewById(ViewIds.descriptionTextView)

    /**
     * Naming the companion Factory lets callers write TableDetailsViewHolder.create without an
     * instance.
     */
    companion object Factory {
        fun create(context: Context, parent: ViewGroup): TableDetailsViewHolder {
            // Passing parent lets the root's layout params resolve against it, while false leaves
            // the inflated view unattached so the caller decides where it goes.
            val layoutView = LayoutInflater.from(context)
                .inflate(
                    R.layout.table_details_advanced_holder_layout,
                    parent,
                    false
                )
            return TableDetailsViewHolder(layoutView)
        }
    }
}
