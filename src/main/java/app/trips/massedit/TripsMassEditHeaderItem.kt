/*
 * A header row model that writes a title number and a count into a mass edit header cell. bind
 * stores the holder it receives and then calls bindHeader. bindHeader can only run after bind or
 * createViewHolder has set that holder.
 */
package app.trips.massedit

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.list.items.ListItemModel

class TripsMassEditHeaderItem: ListItemModel() {
    lateinit var context: Context
    lateinit var tripsMassEditHeaderHolder: TripsMassEditHeaderHolder
    var title: Int? = null
    var count: Int? = null

    fun bindHeader() {
        // Both values are shown as decimal text through toString, so a title of 12 appears as
        // "12". No resource lookup is made.
        tripsMassEditHeaderHolder.titleText.text = title.toString()
        tripsMassEditHeaderHolder.countText.text = count.toString()
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        tripsMassEditHeaderHolder = holder as TripsMassEditHeaderHolder
        bindHeader()
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        tripsMassEditHeaderHolder = TripsMassEditHeaderHolder.create(context, parent)
        return tripsMassEditHeaderHolder
    }
}
