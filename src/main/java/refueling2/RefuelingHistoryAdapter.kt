/*
 * Flattens groups of refueling records into one list of header and cell rows for a RecyclerView,
 * and binds each row. setRefuelings stores the groups and rebuilds the flat list. getItemCount,
 * getItemViewType and onBindViewHolder all read that list by position, while onCreateViewHolder
 * picks a holder from the view type. Cell binding formats each record's figures through
 * ReadingMetrics and forwards taps to the optional listener.
 */
package refueling2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.format.DistanceFormatter
import app.format.ValueFormats
import i18n.formatDate
import app.i18n.normalize
import app.machines3.FilterState
import app.mapping.ReadingMetrics
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import model.RefuelingRecord
import tabledetails3.TableDetailsHeaderHolder

class RefuelingHistoryAdapter(
    private var context: Context,
    private val listener: RefuelingClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat row list in display order; it is only replaced and refilled by rebuildItems.
     */
    private var items: MutableList<RefuelingHistoryItem> = mutableListOf()

    /**
     * Rebuilds the rows at once, so positions match the new groups before they are next read.
     */
    fun setRefuelings(value: List<FilterState>) {
        this.refuelingContainers = value
        rebuildItems()
    }

    private var refuelingContainers: List<FilterState> = listOf()

    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns 0 for headers and 1 for cells, which onCreateViewHolder maps back through
     * findByValue.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.viewType.value
    }

    /**
     * Writes each group's header followed by its records. Example: groups holding 2 and 1 records
     * give header, cell, cell, header, cell, which is five rows with view types 0, 1, 1, 0, 1. An
     * empty group still yields its header row.
     */
    private fun rebuildItems() {
        items = mutableListOf()

        refuelingContainers.forEach { container ->
            val headerItem = RefuelingHistoryItem()
            headerItem.viewType = ItemViewType.refuelingContainerHeader
            headerItem.payload = container
            items.add(headerItem)

            container.items.forEach { refueling ->
                val item = RefuelingHistoryItem()
                item.viewType = ItemViewType.refuelingCell
                item.payload = refueling
                items.add(item)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // Both the payload type and the holder type are checked; if they disagree, the row is left
        // unbound.
        if (item.payload is FilterState && holder is TableDetailsHeaderHolder) {
            val tableDetailsItem =
                (items[position].payload as FilterState)

            holder.titleView.text = tableDetailsItem.name
        } else if (item.payload is RefuelingRecord && holder is RefuelingCellViewHolder) {
            val refueling = item.payload as RefuelingRecord
            val cellViewHolder = holder

            cellViewHolder.litersText.text = ValueFormats.formatValue(refueling.liters, true, normalize("refueling_liters"), false)

            // Price per litre and its icon show only for a positive ratio; null, zero or a
            // negative value hides both. Both branches set visibility because a recycled holder
            // keeps the state of an earlier row.
            val ratio = ReadingMetrics.ratio(refueling)
            if (ratio != null && ratio > 0) {
                cellViewHolder.pricePerLiterText.visibility = View.VISIBLE
                cellViewHolder.pricePerLiterText.text = ValueFormats.formatValue(ratio, true, normalize("refueling_sek_liter"), false)
                cellViewHolder.icon.visibility = View.VISIBLE
            } else {
                cellViewHolder.pricePerLiterText.visibility = View.GONE
                cellViewHolder.icon.visibility = View.GONE
            }

            // A null date sets null text, leaving the field empty instead of showing an earlier
            // row's date.
            cellViewHolder.dateText.text = refueling.date?.let { date -> formatDate(date, "dd/MM/yyyy, HH:mm") }

            cellViewHolder.totalPriceText.text = ValueFormats.formatValue(refueling.totalPrice, true, normalize("refueling_sek"), false)

            cellViewHolder.fuelCostText.text = DistanceFormatter.formatKilometers(
                ReadingMetrics.roundedEndValue(refueling),
                withSpace = true
            )

            // A zero or null delta hides the whole delta block. A negative value such as -12.0
            // hides the label and uses the error colour, while a positive one shows the label with
            // a fixed colour.
            val priceDelta = ReadingMetrics.difference(refueling)
            if (priceDelta != null && priceDelta != 0.0) {
                cellViewHolder.priceDeltaLayout.visibility = View.VISIBLE

                if (priceDelta < 0) {
                    cellViewHolder.priceDeltaLabel.visibility = View.GONE
                    val errorColor = ContextCompat.getColor(context, R.color.error_color)
                    cellViewHolder.priceDeltaText.setTextColor(errorColor)
                } else {
                    cellViewHolder.priceDeltaLabel.visibility = View.VISIBLE
                    cellViewHolder.priceDeltaText.setTextColor(-7829368)
                }

                cellViewHolder.priceDeltaText.text = DistanceFormatter.formatKilometers(priceDelta, withSpace = true)
            } else {
                cellViewHolder.priceDeltaLayout.visibility = View.GONE
            }

            // Consumption figures need a full-tank record. Null or false shows the not-full-tank
            // message. A full tank with no scaleTen result shows the not-enough-data message
            // instead.
            val fullTank = refueling.fullTank
            if (fullTank != null && fullTank) {
                val scaled10 = ReadingMetrics.scaleTen(refueling)
                if (scaled10 == null) {
                    cellViewHolder.noDataLayout.visibility = View.VISIBLE
                    cellViewHolder.litersKmLayout.visibility = View.GONE
                    cellViewHolder.noDataText.text = normalize("refueling_history_not_enough_data_calculate")
                } else {
                    cellViewHolder.litersKmLayout.visibility = View.VISIBLE
                    cellViewHolder.noDataLayout.visibility = View.GONE

                    cellViewHolder.litersKmText.text = ValueFormats.formatValue(scaled10, true, normalize("refueling_liters_km"), false)

                    val costPerKm = ReadingMetrics.weightedValue(refueling)
                    // Written as !(x > 0), so NaN, zero and negative values all hide the
                    // cost-per-km block.
                    if (costPerKm == null || !(costPerKm > 0)) {
                        cellViewHolder.sekKmLayout.visibility = View.GONE
                    } else {
                        cellViewHolder.sekKmLayout.visibility = View.VISIBLE
                        cellViewHolder.sekKmText.text = ValueFormats.formatValue(ReadingMetrics.weightedValue(refueling), true, normalize("refueling_sek_km"), false)
                    }
                }
            } else {
                cellViewHolder.noDataLayout.visibility = View.VISIBLE
                cellViewHolder.litersKmLayout.visibility = View.GONE
                cellViewHolder.noDataText.text = normalize("refueling_history_not_full_tank")
            }

            cellViewHolder.atLabel.text = normalize("refueling_history_at")

            // The listener is set again on every bind so a tap reports the record now shown, not
            // one from an earlier use of this holder.
            cellViewHolder.root.setOnClickListener {
                listener?.onRefuelingClick(refueling)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // findByValue returns null for unknown ints; those, like unspecified, fall to the else
        // branch.
        val itemViewType = ItemViewType.findByValue(viewType)

        return when (itemViewType) {
            ItemViewType.refuelingCell -> {
                RefuelingCellViewHolder.create(context, parent)
            }
            ItemViewType.refuelingContainerHeader -> {
                TableDetailsHeaderHolder.create(context, parent)
            }
            else -> {
                TicketGroupViewHolder.create(context, parent)
            }
        }
    }

    /**
     * Uses the position as the id, so ids follow places in the list rather than records.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
