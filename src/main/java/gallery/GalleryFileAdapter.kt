/*
 * Turns a file list into grid items: one file cell per file, then, when editable, an add tile and,
 * if there are no files, a text cell prompting the user to add a photo. Binding wires each cell's
 * taps to a GalleryFileListener. Tapping a file previews it, or restores it if it is marked
 * selected, while its button toggles that mark and reports removal or restoration. The limit is
 * read only at bind and click time to dim and block the add tile, so the caller must rebind after
 * changing it.
 */
package gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import i18n.normalize
import app.machines3.ParcelableImageItem
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R

class GalleryFileAdapter(private val context: Context, private val listener: GalleryFileListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale by rebuildItems; each position maps to one item.
     */
    private var items: MutableList<GalleryItem> = ArrayList<GalleryItem>()
    private var files: List<ParcelableImageItem> = emptyList()
    private var editable: Boolean = false
    private var limit: Int? = null
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the enum's int so that onCreateViewHolder can map it back with findByValue.
     */
    override fun getItemViewType(position: Int): Int {
        return items.get(position).viewType.value
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        rebuildItems()
    }

    fun setFiles(files: List<ParcelableImageItem>) {
        this.files = files
        rebuildItems()
    }

    /**
     * Unlike the other setters, this does not rebuild the items, as the limit affects only how the
     * add tile is bound.
     */
    fun setLimit(limit: Int?) {
        this.limit = limit
    }

    /**
     * With three files and editable, the items are file, file, file, add tile. With no files and
     * editable, they are add tile, text cell. With no files and not editable, the list is empty.
     */
    fun rebuildItems() {
        items = ArrayList<GalleryItem>()
        for (file in this.files) {
            val item = GalleryItem(GalleryViewType.galleryFileCell, file)
            items.add(item)
        }
        if (editable) {
            var item = GalleryItem(GalleryViewType.galleryAddHeader, null)
            items.add(item)

            if (files.size == 0) {
                item = GalleryItem(GalleryViewType.galleryAddImageTextCell, null)
                items.add(item)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.items.get(position)

        if (holder is AddHeaderViewHolder) {
            // The limit and the file count are read at click time: with a limit of 3 and 3 files,
            // a tap is ignored.
            holder.addLayout.setOnClickListener(View.OnClickListener {
                // Call the function to handle the add click
                val limit = this.limit
                if (limit == null || files.size < limit) {
                    listener?.onAddClicked()
                }
            })

            val limit = this.limit
            // The file count includes marked files, so with a limit of 3 and 3 files, one of them
            // marked, the tile is still drawn at half opacity.
            if (limit != null && files.size >= limit) {
                holder.addLayout.setAlpha(0.5f)
            } else {
                holder.addLayout.setAlpha(1f)
            }
        } else {
            val payload = item.payload

            // The text cell matches neither branch and keeps the text set when it was created.
            if (holder is GalleryFileViewHolder && payload is ParcelableImageItem) {
                holder.container.setOnClickListener(View.OnClickListener {
                    // Tapping a marked file restores it instead of opening its preview.
                    if (payload.selected) {
                        payload.selected = false

                        listener?.onFileChanged(payload)
                    } else {
                        listener?.onFilePreview(payload)
                    }
                })


                val icon = payload.icon
                if (icon != null) {
                    holder.image.setImageBitmap(icon)
                } else {
                    holder.image.setImageDrawable(null)
                }

                // Marked files are drawn faded with a refresh icon on the button; the others are
                // drawn at full opacity with a delete icon.
                if (payload.selected) {
                    holder.card.setAlpha(0.3f)
                    holder.button.setImageResource(R.drawable.icon_refresh_item)
                } else {
                    holder.card.setAlpha(1.0f)
                    holder.button.setImageResource(R.drawable.icon_delete_item)
                }

                if (editable) {
                    holder.button.setVisibility(View.VISIBLE)
                } else {
                    holder.button.setVisibility(View.GONE)
                }


                holder.button.setOnClickListener(View.OnClickListener {
                    // The flag flips before the listener runs, so onFileRemove receives an item
                    // that is already marked.
                    payload.selected = !payload.selected

                    if (payload.selected) {
                        listener?.onFileRemove(payload)
                    } else {
                        listener?.onFileChanged(payload)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Items here produce only enum values, so the fallback below applies only to ids that
        // findByValue cannot map.
        val type = GalleryViewType.findByValue(viewType)
        if (type != null) {
            when (type) {
                GalleryViewType.galleryFileCell -> {
                    val v = LayoutInflater.from(context)
                        .inflate(R.layout.gallery_file_layout, parent, false)
                    return GalleryFileViewHolder(v, context)
                }

                GalleryViewType.galleryAddHeader -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.gallery_add_layout, parent, false)
                    return AddHeaderViewHolder(view, context)
                }

                GalleryViewType.galleryAddImageTextCell -> {
                    val emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.gallery_add_image_text_layout, parent, false)
                    val textHolder = AddImageTextViewHolder(emptyView, context)

                    // The prompt text is set once at creation, not on each bind.
                    textHolder.textView.text = normalize("gallery_photos_add_photo")

                    return textHolder
                }
            }
        }

        return TicketGroupViewHolder.Factory.create(context, parent)
    }

    /**
     * Ids equal positions, so an id follows the slot, not the file.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
