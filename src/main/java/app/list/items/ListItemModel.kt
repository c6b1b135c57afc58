/*
 * Base model for one list row, which builds and binds its own holder and carries the flags the
 * adapter styles the row by.
 */
package app.list.items

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.rounding.RoundingType
import org.koin.core.component.KoinComponent

abstract class ListItemModel : KoinComponent {

    open var payload: Any? = null
    var highlighted = false
    var borderSide: RoundingType? = null
    var dividerVisible = true
    open var enabled = true
    open var visible = true
    var paddingEnabled = true

    abstract fun bind(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder

    open fun onReset() {
    }

    open fun onRecycled(holder: RecyclerView.ViewHolder) {
    }

    /**
     * The adapter uses this as both view type and item id, and creates holders from the first
     * model with a matching value.
     */
    open fun getTypeId(): Int = hashCode()
}
