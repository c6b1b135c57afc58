/*
 * A list row model that fills an install status cell with optional header, machines and detail
 * text, plus the main text. createViewHolder inflates the holder and keeps the context. bind takes
 * the context from the row and passes the holder to bindHolder, which sets every view on each
 * call. Rows are reused, so each optional value either shows its view or hides it, and nothing
 * from a previous row stays visible.
 */
package app.install.status

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R

import app.i18n.normalize
import app.list.items.ListItemModel

class InstallStatusItem: ListItemModel() {
    lateinit var context: Context
    lateinit var installStatusHolder: InstallStatusHolder
    var headerText: String? = null

    /**
     * The setter of machinesValue updates this flag, so setting machinesValue to null hides the
     * machines row on the next bind.
     */
    private var hasMachines: Boolean = false
    var machinesValue: String? = null
        set(value) { field = value; hasMachines = value != null }

    var detailText: String? = null
    var mainText: String? = null

    fun bindHolder(holder: InstallStatusHolder) {
        headerText?.let {
            holder.headerText.visibility = View.VISIBLE
            holder.headerText.text = it
        } ?: run {
            holder.headerText.visibility = View.GONE
        }

        if (hasMachines) {
            holder.machinesRow.visibility = View.VISIBLE
            holder.machinesTitle.text = "machines_machine_title".normalize()
            holder.machinesValue.text = machinesValue
        } else {
            holder.machinesRow.visibility = View.GONE
        }

        // Both branches edit this params object and assign it back, because assigning it is what
        // makes the margin change take effect.
        val layoutParams = holder.mainText.layoutParams as ViewGroup.MarginLayoutParams
        detailText?.let {
            holder.detailText.visibility = View.VISIBLE
            holder.detailText.text = it
            // With detail text, the main text aligns to the end and gets a left margin from the
            // dimension resource. Without it, the main text aligns to the start and all margins
            // are zero.
            holder.mainText.gravity = Gravity.END
            layoutParams.setMargins(context.resources.getDimensionPixelSize(R.dimen.device_cell_text_views_horizontal_distance),0,0,0)
            holder.mainText.layoutParams = layoutParams
        } ?: run {
            holder.detailText.visibility = View.GONE
            holder.mainText.gravity = Gravity.START
            layoutParams.setMargins(0,0,0,0)
            holder.mainText.layoutParams = layoutParams
        }

        holder.mainText.text = mainText
    }

    /**
     * Binds the holder passed in; position is not read.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        context = holder.itemView.context
        bindHolder(holder as InstallStatusHolder)
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        installStatusHolder = InstallStatusHolder.create(context, parent)

        return installStatusHolder
    }

}
