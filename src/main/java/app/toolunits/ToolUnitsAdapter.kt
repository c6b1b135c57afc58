/*
 * Shows tool units in a RecyclerView as one flat row list: a beacon section, then a label section,
 * each a header row followed by one cell per TelvoRo. Assigning either list property rebuilds all
 * rows from both lists. getItemViewType reports each row's enum code. onCreateViewHolder turns
 * that code back into a header, beacon or label holder. onBindViewHolder then fills the holder
 * from the row's payload and sends cell taps to the optional listener.
 */
package app.toolunits

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.mapping.isConfigured
import app.mapping.majorHexText
import app.mapping.minorHexText
import app.tool.TelvoRo
import app.ui.ListDividerDecoration
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import tabledetails3.TableDetailsHeaderHolder

class ToolUnitsAdapter(
        private var context: Context,
        private val listener: ToolUnitClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order, replaced by a new list in rebuildItems; headers carry a null payload
     * and cells a TelvoRo.
     */
    private var items: MutableList<ToolUnitsRecyclerViewItem> = ArrayList()
    private var recyclerView: RecyclerView? = null

    /**
     * Both setters store the list and then rebuild every row, so setting beacons and then labels
     * rebuilds twice, and the second pass sees both lists.
     */
    var beaconIxtaRa : List<TelvoRo> = emptyList()
        set(value)
        {
            field = value
            rebuildItems()
        }

    var labelIxtaRa: List<TelvoRo> = emptyList()
        set(value)
        {
            field = value
            rebuildItems()
        }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun getItemViewType(position: Int): Int {

        val index: Int = position
        return items[index].viewType.value
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A divider decoration built from the adapter's context is added on each attach.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vItem: ToolUnitsRecyclerViewItem = items[position]
        // Header titles come from calling normalize on a fixed key per header type; any other row
        // type leaves the title as it was.
        if (holder is TableDetailsHeaderHolder) {
            when(vItem.viewType) {
                ToolUnitViewType.telvoRoBeaconHeader -> {
                    holder.titleView.text = "units_beacons".normalize()
                }
                ToolUnitViewType.telvoRoLabelHeader -> {
                    holder.titleView.text = "units_labels".normalize()
                }
                else -> {}
            }
        } else if (holder is ToolUnitCellHolder) {
            // A cell row whose payload is not a TelvoRo is left unbound; after this check, item is
            // a TelvoRo.
            if (vItem.anObject !is TelvoRo) return@onBindViewHolder
            val item = vItem.anObject
            // Only configured units get a title and a visible status area; the title is the
            // trimmed tool description, or "-" when it is missing or blank. Other units hide the
            // status area, and their title is not set here.
            if (item.isConfigured()) {
                val telvoRoName = item.tool?.description?.trim() ?: ""
                if (telvoRoName.isEmpty()) {
                    holder.titleView.text = "-"
                } else {
                    holder.titleView.text = telvoRoName
                }
                holder.statusLayout.visibility = View.VISIBLE
            }else {
                holder.statusLayout.visibility = View.GONE
            }

            // The listener is set on every bind, so a recycled holder reports the unit it now
            // shows.
            holder.container.setOnClickListener { listener?.onTelvoRoSelected(item) }
            when(holder){
                is ToolUnitBeaconCellHolder -> {
                    holder.primaryText.text = item.majorHexText()
                    holder.secondaryText.text = item.minorHexText()
                    // A non-null beaconDistance picks the detected icon; a beacon with no distance
                    // shows the plain BLE icon.
                    if(item.beaconDistance != null){
                        holder.iconView.setImageResource(R.drawable.icon_tool_unit_ble_detected)
                    } else {
                        holder.iconView.setImageResource(R.drawable.icon_tool_unit_ble)
                    }
                }
                is ToolUnitLabelCellHolder -> {
                    holder.primaryText.text = item.label?.serialNumber ?: ""
                    holder.iconView.setImageResource(R.drawable.icon_tool_unit_label)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // A code with no matching constant yields null and falls through to the else branch.
        val vType: ToolUnitViewType? = ToolUnitViewType.fromValue(viewType)
        val ret: RecyclerView.ViewHolder
        when(vType) {
            ToolUnitViewType.telvoRoLabelCell -> {
                ret = ToolUnitLabelCellHolder.create(context, parent)
            }
            ToolUnitViewType.telvoRoBeaconCell -> {
                ret = ToolUnitBeaconCellHolder.create(context, parent)
            }
            ToolUnitViewType.telvoRoBeaconHeader, ToolUnitViewType.telvoRoLabelHeader -> {
                ret = TableDetailsHeaderHolder.create(context, parent)
            }
            else -> {
                ret = TicketGroupViewHolder.Factory.create(context, parent)
            }
        }

        return ret
    }

    /**
     * Ids equal positions, so an id names a slot, not a unit, and it changes when rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * An empty list adds no header. Example: two beacons and no labels give three rows: the beacon
     * header, then two beacon cells.
     */
    private fun rebuildItems() {
        items = ArrayList()
        if (beaconIxtaRa.isNotEmpty()) {
            val item = ToolUnitsRecyclerViewItem(ToolUnitViewType.telvoRoBeaconHeader, null)
            items.add(item)
            beaconIxtaRa.forEach {
                val item2 = ToolUnitsRecyclerViewItem(ToolUnitViewType.telvoRoBeaconCell, it)
                items.add(item2)
            }
        }
        if (labelIxtaRa.isNotEmpty()) {
            val item = ToolUnitsRecyclerViewItem(ToolUnitViewType.telvoRoLabelHeader, null)
            items.add(item)
            labelIxtaRa.forEach {
                val item2 = ToolUnitsRecyclerViewItem(ToolUnitViewType.telvoRoLabelCell, it)
                items.add(item2)
            }
        }
    }


}
