/*
 * Binds vehicle control overview items to quick action cells. setMenuItems only swaps the list and
 * does not notify the adapter, so the caller has to request a refresh. Each cell shows either its
 * icon or the badge layout. A positive badge number tints the icon red and shows the background.
 * Taps go to the optional listener.
 */
package menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.machines3.VehicleControlOverviewItem2 as VehicleControlOverviewItem
import com.tortevio.vallevel.R

class QuickActionAdapter(private val context: Context, private val listener: QuickActionListener?) : RecyclerView.Adapter<QuickActionViewHolder>() {

    private var recyclerView: RecyclerView? = null
    private var menuItems: List<VehicleControlOverviewItem> = emptyList()

    override fun onBindViewHolder(holder: QuickActionViewHolder, position: Int) {
        // The position is a valid index because getItemCount returns the size of this same list.
        val menuItem = menuItems[position]

        // set title text
        holder.titleText.text = menuItem.title
        holder.titleText.setTextColor(ContextCompat.getColor(context, menuItem.titleColorId))

        // With no background id, the divider keeps whatever background the recycled cell already
        // had.
        menuItem.backgroundColorId?.also {
            holder.dividerView.background = ContextCompat.getDrawable(context, it)
        }

        menuItem.iconImageId?.also { iconImageId ->
            // set icon
            holder.iconView.setImageResource(iconImageId)
            // The rotation animates from the view's current angle, which on a recycled cell is the
            // angle left by its previous item.
            holder.iconView.animate().rotation(menuItem.iconRotationAngle)
            holder.iconView.visibility = View.VISIBLE
            holder.badgeLayout.visibility = View.GONE
        } ?: run {
            holder.iconView.visibility = View.GONE
            holder.badgeLayout.visibility = View.VISIBLE
        }

        // set badge
        if (menuItem.badgeNumber > 0) {
            // The tint changes the drawable that is already set, so it has to run after the icon
            // resource above.
            val icon = holder.iconView.drawable
            icon?.let {
                DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.error_color))
            }

            // set badge text
            holder.badgeText.text = menuItem.badgeNumber.toString()

            // set background visible
            holder.backgroundLayout.visibility = View.VISIBLE
        } else {
            // Clearing the tint list removes the red tint a recycled cell may still carry from an
            // item that had a badge.
            val icon = holder.iconView.drawable
            icon?.let {
                icon.setTintList(null)
            }

            // set background invisible
            holder.backgroundLayout.visibility = View.GONE
        }

        // set item listener
        holder.itemLayout.setOnClickListener { listener?.onMenuItemSelected(menuItem) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickActionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.quick_action_cell, parent, false)
        return QuickActionViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return menuItems.count()
    }

    fun setMenuItems(menuItems: List<VehicleControlOverviewItem>) {
        this.menuItems = menuItems
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so ids follow the position and not the item when the list
        // changes.
        return position.toLong()
    }

}
