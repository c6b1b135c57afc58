/*
 * Supplies one list row that shows an instruction text with an optional icon. createViewHolder
 * inflates an InstallInstructionHolder and stores it along with the context. bind then fills that
 * stored holder from text and installIcon.
 */
package app.install2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

class InstallInstructionAdapter : ListItemModel() {
    lateinit var holder: InstallInstructionHolder
    lateinit var context: Context

    var text: String? = null
    var installIcon: Int? = null

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.holder = InstallInstructionHolder.create(context, parent)
        return this.holder
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // This fills the holder stored by createViewHolder, not the argument, so createViewHolder
        // must have run on this instance first or the lateinit access throws.
        this.bindHolder(this.holder)
    }

    fun bindHolder(holder: InstallInstructionHolder) {
        holder.label.text = this.text
        val icon = this.installIcon
        // A null installIcon hides the icon with GONE, so it takes no layout space, and clears its
        // drawable so a reused view shows no old image.
        if (icon != null) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(icon)
        } else {
            holder.icon.visibility = View.GONE
            holder.icon.setImageDrawable(null)
        }
    }
}
