/*
 * Shows module items in a RecyclerView, with one ModuleViewHolder row per item, and passes a tap
 * on a row to the optional ModuleClickListener. Callers replace moduleItems to change the list.
 * Assigning moduleItems does not redraw the rows by itself, so the adapter still has to be
 * notified afterwards.
 */
package app.dashboard

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.machines3.ModuleItem

class ModuleListAdapter(
        private var context: Context,
        private val listener: ModuleClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    var moduleItems: List<ModuleItem> = emptyList()

    override fun getItemCount(): Int {
        return moduleItems.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * The id is the row position, so an item gets a different id when it moves to another
     * position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ModuleViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = moduleItems[position]

        when (holder) {
            is ModuleViewHolder -> {
                holder.titleView.text = item.title
                // A null count clears the image, so a recycled row does not keep the icon of the
                // item it showed before.
                item.count?.let {
                    holder.imageView.setImageResource(it)
                } ?: holder.imageView.setImageDrawable(null)


                // The click handler is set again on each bind, so a tap reports the item currently
                // bound to the row. When the listener is null, a tap does nothing.
                holder.container.setOnClickListener {
                    listener?.onModuleSelected(item)
                }
            }
        }
    }
}
