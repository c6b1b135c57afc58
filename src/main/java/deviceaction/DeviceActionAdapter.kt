/*
 * Supplies one list item that shows four text lines in a DeviceActionHolder row. The list calls
 * createViewHolder to inflate the row, and later calls bind with a holder, which copies the four
 * stored strings into that holder's text views. The lines are set on the item beforehand and are
 * read only at bind time.
 */
package deviceaction

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

class DeviceActionAdapter : ListItemModel() {

    public var line1Value: String? = null
    public var line2Value: String? = null
    public var line3Value: String? = null
    public var line4Value: String? = null

    /**
     * Both lateinit fields are assigned only in createViewHolder, so reading either one before
     * that call throws.
     */
    lateinit var context: Context
    lateinit var deviceActionHolder: DeviceActionHolder

    public fun bindData(holder: DeviceActionHolder, context: Context) {
        holder.line1Text.text = line1Value
        holder.line2Text.text = line2Value
        holder.line3Text.text = line3Value
        holder.line4Text.text = line4Value
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // This binds the holder passed in, using that holder's own view context.
        bindData(holder as DeviceActionHolder, holder.itemView.context)
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        this.deviceActionHolder = DeviceActionHolder.Companion.create(context, parent)
        return deviceActionHolder
    }

}
