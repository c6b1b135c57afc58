/*
 * Feeds a RecyclerView with a tool list built from two lists, myTools and otherTools, drawing each
 * tool as a card with status, battery, location and click actions. Assigning either list flattens
 * both into items, which getItemCount, getItemViewType and onBindViewHolder all index by position.
 * onCreateViewHolder maps the view type to a header or cell holder; onBindViewHolder titles
 * headers by position and fills cells from the Tool, resetting most view states on each bind
 * because holders are reused. Taps are forwarded to the optional ToolActionListener.
 */
package app.tools2

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.OperationalState
import app.format.DistanceFormatter
import app.i18n.normalize
import app.mapping.batteryText
import app.mapping.batteryValue
import app.mapping.hasExtraInfo
import app.mapping.isActive
import app.mapping.hasValidCoordinates
import app.mapping.statusMessage
import app.ui.holder.TicketGroupViewHolder
import app.tool.Tool
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R
import device.info.ReminderIntervals

class ToolsAdapter(private val context: Context, private val listener: ToolActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment rebuilds items from both lists, so replace the list rather than expecting
     * changes inside it to show.
     */
    var myTools = listOf<Tool>()
        set(value) {
            field = value
            rebuildItems()
        }
    var otherTools = listOf<Tool>()
        set(value) {
            field = value
            rebuildItems()
        }
    /**
     * Flat row list mixing headers, which carry a null object, and tool cells.
     */
    private var items = mutableListOf<ToolsRecyclerViewItem>()
    private var recyclerView: RecyclerView? = null

    /**
     * Headers appear only when myTools is non-empty: e.g. two own and three other tools give
     * header, 2 cells, header, 3 cells, seven rows in all; with no own tools the other tools are
     * listed with no header.
     */
    private fun rebuildItems() {
        items = mutableListOf()
        if (myTools.isNotEmpty()) {
            items.add(ToolsRecyclerViewItem(ToolViewType.toolHeader, null))
            myTools.forEach {
                items.add(ToolsRecyclerViewItem(ToolViewType.toolCell, it))
            }
            if (otherTools.isNotEmpty()) {
                items.add(ToolsRecyclerViewItem(ToolViewType.toolHeader, null))
            }
        }
        otherTools.forEach {
            items.add(ToolsRecyclerViewItem(ToolViewType.toolCell, it))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.value
    }

    /**
     * Ids are row positions, so an id follows the position and not the tool.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Adds a divider decoration to the list each time the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The else branch is reached only for a view type that matches no ToolViewType; items only
        // produce the two known types.
        return when (ToolViewType.fromValue(viewType)) {
            ToolViewType.toolCell -> {
                ToolCellViewHolder.create(context, parent)
            }
            ToolViewType.toolHeader -> {
                ToolHeaderViewHolder.create(context, parent)
            }
            else -> {
                TicketGroupViewHolder.Factory.create(context, parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ToolHeaderViewHolder) {
            // The header at position 0 can only be the first one, which exists only when myTools
            // is non-empty, so any later header is the one before otherTools.
            if (position == 0) {
                holder.titleText.text = normalize("my_tools")
                holder.container.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.tools_list_header_small_height))
            } else {
                holder.titleText.text = normalize("other_tools")
                holder.container.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.tools_list_header_big_height))
            }
        } else if (holder is ToolCellViewHolder) {
            if (item.anObject is Tool) {
                val tool = item.anObject
                holder.nameText.text = tool.description
                // Active tools get the selected icon and background; both branches set them so a
                // reused card loses a previous state.
                if (tool.active) {
                    holder.selectionIcon.setImageResource(R.drawable.selection_active)
                    holder.rootContainer.setBackgroundResource(R.drawable.card_cell_layout_shape_selected)
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.selection_normal)
                    holder.rootContainer.setBackgroundResource(R.drawable.card_cell_layout_shape)
                }
                holder.assignButton.text = tool.category?.name ?: ""
                holder.assignButton.setTextColor(Color.WHITE)
                holder.assignButton.setBackgroundResource(R.drawable.category_background_standard)

                // Made visible first because one branch below hides it and a recycled card may
                // still be hidden.
                holder.statusButton.visibility = View.VISIBLE

                // With extra info, a visible tool is labelled as the user's own and other tools
                // show their responsible user's name; without extra info the button reads not
                // assigned in gray.
                if (tool.hasExtraInfo()) {
                    if (tool.visible) { // own
                        holder.statusButton.text = normalize("my_tool")
                        holder.statusButton.setTextColor(Color.WHITE)
                        holder.statusButton.setBackgroundResource(R.drawable.category_background_success)
                    } else {
                        // A name of only spaces counts as empty and hides the button, while a
                        // shown name is used untrimmed.
                        if (!tool.responsibleUser?.name?.trim().isNullOrEmpty()) {
                            holder.statusButton.text = tool.responsibleUser?.name ?: ""
                            holder.statusButton.setTextColor(Color.WHITE)
                            holder.statusButton.setBackgroundResource(R.drawable.category_background_error)
                        } else { // not assigned
                            holder.statusButton.visibility = View.GONE
                        }
                    }
                } else {
                    holder.statusButton.text = normalize("not_assigned")
                    holder.statusButton.setTextColor(ContextCompat.getColor(context, R.color.ordinary_text_color))
                    holder.statusButton.setBackgroundResource(R.drawable.rounded_button_tool_gray)
                }
                val telvoRo = tool.telvoRo
                val statusText = telvoRo?.let { it.batteryText() }
                // The battery block appears only when telvoRo exists and batteryText gives a
                // non-empty string; the icon comes from batteryValue or is cleared when that is
                // null.
                if (telvoRo != null && !statusText.isNullOrEmpty()) {
                    holder.scanInfoContainer.visibility = View.VISIBLE
                    holder.scanText.text = statusText

                    val resId = telvoRo.batteryValue()
                    if (resId != null) {
                        holder.scanIcon.setImageResource(resId)
                    } else {
                        holder.scanIcon.setImageDrawable(null)
                    }

                    if (telvoRo.isActive()) {
                        holder.linkText.visibility = View.VISIBLE
                        holder.linkText.text = telvoRo.statusMessage()
                        // OR-ing the flag keeps the other paint flags and does nothing extra when
                        // the card is bound again.
                        holder.linkText.paintFlags = holder.linkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        holder.linkText.setOnClickListener {
                            listener?.onDrameVoClicked(tool)
                        }
                    } else {
                        holder.linkText.visibility = View.GONE
                    }
                } else {
                    // Clears text and icon so a recycled card shows no previous tool's battery
                    // data.
                    holder.scanInfoContainer.visibility = View.GONE
                    holder.scanText.text = ""
                    holder.scanIcon.setImageDrawable(null)
                }

                // A locked tool shows the progress bar; INVISIBLE keeps the location area's space
                // so the card layout does not shift.
                if (tool.locked) {
                    holder.progressBar.visibility = View.VISIBLE
                    holder.locationContainer.visibility = View.INVISIBLE
                } else {
                    holder.progressBar.visibility = View.GONE
                    val distance: Double? = telvoRo?.beaconDistance
                    // A beacon distance takes precedence over coordinates: with one, the BLE icon
                    // and formatted distance show; without it, only the plain icon shows, and only
                    // for valid coordinates.
                    if (distance != null) {
                        holder.locationIcon.setImageResource(R.drawable.icon_location_ble)
                        val distanceStr = DistanceFormatter.formatMeters(distance, ReminderIntervals.reminderIntervals)
                        holder.distanceText.text = distanceStr
                        holder.distanceText.visibility = View.VISIBLE
                        holder.locationContainer.visibility = View.VISIBLE
                    } else {
                        holder.distanceText.visibility = View.GONE
                        if (tool.hasValidCoordinates()) {
                            holder.locationIcon.setImageResource(R.drawable.icon_location)
                            holder.locationContainer.visibility = View.VISIBLE
                        } else {
                            holder.locationContainer.visibility = View.INVISIBLE
                        }
                    }
                }
                // Out-of-order tools fade the name and both buttons to half opacity; the else
                // restores full opacity on reused cards.
                if (tool.operationalStatus == OperationalState.outOfOrder) {
                    holder.nameText.alpha = 0.5f
                    holder.assignButton.alpha = 0.5f
                    holder.statusButton.alpha = 0.5f
                } else {
                    holder.nameText.alpha = 1.0f
                    holder.assignButton.alpha = 1.0f
                    holder.statusButton.alpha = 1.0f
                }
                // Listeners are set again on every bind so they capture this row's tool; with no
                // listener, taps do nothing.
                holder.rootContainer.setOnClickListener {
                    listener?.onToolRowClicked(tool)
                }
                holder.optionsContainer.setOnClickListener {
                    listener?.onToolOptionsClicked(tool)
                }
                holder.assignContainer.setOnClickListener {
                    listener?.onToolAssignClicked(tool)
                }
            }
        }
    }
}
