/*
 * Holds the views of one gallery row: title, file count, limit text, the nested grid and the empty
 * message, each looked up once by id on construction. The Factory inflates the row layout without
 * attaching it to the parent, as RecyclerView expects of new holders. GalleryController fills
 * these views on each update.
 */
package gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class GalleryHolder(view: View) : BaseViewHolder(view) {
    private val container: LinearLayout
    val titleText: TextView
    val subtitleText: TextView
    val countText: TextView
    val recyclerView: RecyclerView
    /**
     * Shown instead of the grid when the gallery has no files and is not editable.
     */
    val emptyText: TextView

    init {
        container = view.findViewById<LinearLayout>(ViewIds.galleryContainer)
        titleText = view.findViewById<TextView>(ViewIds.galleryTitle)
        subtitleText = view.findViewById<TextView>(ViewIds.gallerySubtitle)
        countText = view.findViewById<TextView>(ViewIds.galleryLimitText)
        recyclerView = view.findViewById<RecyclerView>(ViewIds.galleryRecyclerView)
        emptyText = view.findViewById<TextView>(ViewIds.galleryEmptyText)

    }

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): GalleryHolder {
            // Inflate the layout file
            val view = LayoutInflater.from(context).inflate(
                R.layout.table_details_gallery_holder_layout,
                parent,
                false
            )

            // Create and return the GalleryHolder instance
            return GalleryHolder(view)
        }
    }
}
