/*
 * Keeps the title, value, unit and icon of one odometer row and copies them into an
 * OdometerHolder. The setters only store values and change nothing on screen, so after a setter
 * the row must be bound again.
 */
package app.overview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

/**
 * Values only reach the screen through bind, which writes into the holder the list passes to it.
 * That must run first, because holder and context are lateinit.
 */
class OdometerItem : ListItemModel() {

    lateinit var infoHolder: OdometerHolder
    lateinit var context: Context

    private var title: String? = null
    private var value: String? = null
    private var unit: String? = null
    private var iconRes: Int? = null

    fun setValue(value: String?) {
        this.value = value
    }

    fun setUnit(unit: String?) {
        this.unit = unit
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setIconRes(iconRes: Int?) {
        this.iconRes = iconRes
    }

    fun bind() {
        // A null icon clears the image, so a recycled holder does not keep the previous row's
        // icon.
        if (iconRes != null) {
            infoHolder.icon.setImageResource(iconRes!!)
        } else {
            infoHolder.icon.setImageDrawable(null)
        }

        infoHolder.titleView.text = title
        infoHolder.valueView.text = value
        infoHolder.unitView.text = unit
    }

    /**
     * Replaces the holder stored by createViewHolder with the one RecyclerView passes, which may
     * be a recycled holder.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        infoHolder = holder as OdometerHolder
        bind()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        infoHolder = OdometerHolder.create(context, parent)
        return infoHolder
    }
}
