/*
 * Shows a list of stub items in a RecyclerView. setItems stores the list, and onCreateViewHolder
 * inflates a row and wraps it in a holder. onBindViewHolder fills in the title and description,
 * shows or hides the selected marker, and forwards row taps to the optional listener.
 */
package app.apistub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiStubItem
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

/**
 * [RecyclerView.Adapter] that can display a list of [ApiStubItem].
 */
class ApiStubItemAdapter(
    private var context : Context,
    private val listener: ApiStubItemListener?)
    :RecyclerView.Adapter<ApiStubItemViewHolder>() {

    private var items : List<ApiStubItem> = listOf()

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Each time the adapter attaches to a list it adds a row divider to it, and it keeps that
        // list in recyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))

        this.recyclerView = recyclerView
    }

    /**
     * The id is the row position, so an item's id changes when its place in the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ApiStubItemViewHolder, position: Int) {
        val item = items[position]

        // The lambda captures the item bound now, so a recycled holder reports the item from its
        // latest bind; with a null listener a tap does nothing.
        holder.container.setOnClickListener { listener?.onApiStubItemSelected(item) }

        holder.titleText.text = item.title
        holder.descriptionText.text = item.description

        if (item.isSelected){
            holder.selectedIcon.visibility = View.VISIBLE
        }else{
            holder.selectedIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiStubItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.api_stub_item_layout, parent, false)

        return ApiStubItemViewHolder.Factory.create(view)
    }

    /**
     * This only swaps the list reference and sends no change notification, so visible rows change
     * only when the adapter is next notified or rebound.
     */
    fun setItems(items: List<ApiStubItem>) {
        this.items = items
    }
}
