/*
 * Fills an install-peripheral list row from nullable fields, where each field decides whether its
 * view is shown. The item builds its holder through InstallPeripheralViewHolder.create, and the
 * adapter then calls bind. Every optional view is set in both its present and absent branch, so a
 * reused holder takes no state from an earlier item. The icon and status colour are the
 * exceptions: they are only written when a value is given.
 */
package app.installperipheral

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.list.items.ListItemModel

/**
 * Each item creates and keeps its own holder, and bind draws into the holder it is given.
 */
class InstallStatusItem : ListItemModel() {

    lateinit var context: Context
    lateinit var holder: InstallPeripheralViewHolder

    var statusText: String? = null
    var title: String? = null
        set(value) { field = value; showTitle = value != null }
    private var showTitle: Boolean = false
    var subtitle: String? = null
    var iconResId: Int? = null
    var textColor: Int? = null
    var description: String? = null


    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // Draws into the holder passed in, using that holder's own context; position is ignored.
        bind(holder as InstallPeripheralViewHolder, holder.itemView.context)
    }

    fun bind(holder: InstallPeripheralViewHolder, context: Context) {
        holder.statusLayout.visibility = View.VISIBLE
        holder.statusView.visibility = View.GONE

        // With no iconResId the image is left untouched, so a recycled holder keeps the icon it
        // last showed.
        iconResId?.let { holder.icon.setImageResource(it) }

        if (this.showTitle) {
            holder.detailsLayout.visibility = View.VISIBLE

            // The label is a fixed translated string, and the title text goes in the value view
            // beside it.
            holder.titleView.text = normalize("machines_machine_title")
            holder.valueView.text = title

        } else {
            holder.detailsLayout.visibility = View.GONE
        }

        // These are the view's own layout params, changed and then reassigned so the new gravity
        // and margin take effect.
        val descriptionLayoutParams = holder.descriptionView.layoutParams as ViewGroup.MarginLayoutParams

        subtitle?.let {
            holder.subtitleView.visibility = View.VISIBLE
            holder.subtitleView.text = it
            holder.descriptionView.gravity = Gravity.END
            // The 4 is in raw pixels, because setMargins takes pixels. It leaves a gap between the
            // subtitle and the end-aligned description.
            descriptionLayoutParams.setMargins(4, 0, 0, 0)
            holder.descriptionView.layoutParams = descriptionLayoutParams
        } ?: run {
            holder.subtitleView.visibility = View.GONE
            holder.descriptionView.gravity = Gravity.START
            descriptionLayoutParams.setMargins(0, 0, 0, 0)
            holder.descriptionView.layoutParams = descriptionLayoutParams
        }

        statusText?.let {
            holder.statusView.visibility = View.VISIBLE
            holder.statusView.text = it
        } ?: run {
            holder.statusView.visibility = View.GONE
        }

        // The colour resource is resolved with the context passed to bind. When textColor is null
        // the status view keeps its previous colour.
        textColor?.let {
            holder.statusView.setTextColor(ContextCompat.getColor(context, it))
        }

        holder.descriptionView.text = description
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        // Kept on the item; bind(holder, position) draws into the holder the adapter passes.
        this.context = context
        this.holder = InstallPeripheralViewHolder.create(context, parent)
        return this.holder
    }

}
