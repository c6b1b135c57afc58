/*
 * Shows deductions as RecyclerView rows and writes switch clicks back into the deduction objects.
 * Setting deductions rebuilds the rows, with each deduction yielding a header row followed by
 * breakfast, lunch and dinner switch rows. View types travel as DeductionViewType values: header
 * rows get a header holder and all other rows get a switch holder. A click updates the row and the
 * matching deduction, then hands the whole list to the listener.
 */
package deductions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import deductions.DeductionViewType.deductBreakfastCell
import deductions.DeductionViewType.deductDinnerCell
import deductions.DeductionViewType.deductLunchCell
import deductions.DeductionViewType.deductionHeader
import app.expense.Deduction
import i18n.formatDate
import app.i18n.normalize
import tabledetails3.TableDetailsHeaderHolder
import tableswitch.TableSwitchHolder

class DeductionsAdapter(private val context: Context, private val listener: DeductionsListener?):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Flat row list in display order, rebuilt from scratch whenever deductions is assigned.
     */
    private var rows = mutableListOf<DeductionsRecyclerViewItem>()
    var deductions: List<Deduction> = listOf()
        set(value) {
            field = value
            buildRows()
        }
    /**
     * Read at bind time only, so rows already on screen keep their old enabled state until they
     * are bound again.
     */
    var enabled: Boolean = false

    private fun handleCheckChanged(tableItem: DeductionsRecyclerViewItem, holder:RecyclerView.ViewHolder, view:View) {
        // The cast holds because onCreateViewHolder gives every non-header type a
        // TableSwitchHolder and header rows never get a click listener.
        tableItem.isOn = (holder as TableSwitchHolder).checkBox.isChecked
        deductions.forEach {
            // Uses equals, so every deduction equal to the row's object gets the new flag, not
            // just the one the row was built from.
            if (it == tableItem.objectItem) {
                if (tableItem.viewType==deductBreakfastCell) {
                    it.deductBreakfast = holder.checkBox.isChecked
                } else if (tableItem.viewType==deductLunchCell) {
                    it.deductLunch = holder.checkBox.isChecked
                } else if (tableItem.viewType==deductDinnerCell) {
                    it.deductDinner = holder.checkBox.isChecked
                }
            }
        }
        // Reports the full list after every click, even when no deduction matched.
        listener?.onDeductionsChanged(deductions)
    }

    /**
     * Each deduction gives four consecutive rows; for two deductions that is 8 rows, with headers
     * at positions 0 and 4.
     */
    fun buildRows() {
        rows = mutableListOf()
        deductions.forEach {
            rows.add(
                DeductionsRecyclerViewItem().apply {
                    objectItem = it
                    viewType = deductionHeader
                    // A null deductionDate leaves the header title null.
                    title = it.deductionDate?.formatDate("dd MMM yyyy")
                } )
            rows.add(
                DeductionsRecyclerViewItem().apply {
                    objectItem = it
                    viewType = deductBreakfastCell
                    title = "breakfast".normalize()
                    isOn = it.deductBreakfast
                })
            rows.add(
                DeductionsRecyclerViewItem().apply {
                    objectItem = it
                    viewType = deductLunchCell
                    title = "lunch".normalize()
                    isOn = it.deductLunch
                })
            rows.add(
                DeductionsRecyclerViewItem().apply {
                    objectItem = it
                    viewType = deductDinnerCell
                    title = "dinner".normalize()
                    isOn = it.deductDinner
                })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tableItem = rows[position]
        // Both the row kind and the holder class are checked, so a mismatched holder is simply
        // left unbound.
        if (tableItem.viewType==deductionHeader && holder is TableDetailsHeaderHolder) {
            holder.titleView.text = tableItem.title
        }
        if (tableItem.viewType!=deductionHeader && holder is TableSwitchHolder) {
            holder.subtitle.visibility = View.GONE
            holder.title.text = tableItem.title
            // A null isOn shows as unchecked.
            holder.checkBox.isChecked = tableItem.isOn ?: false
            holder.checkBox.isEnabled = enabled
            // Replaces any listener from an earlier bind, so a recycled holder always updates the
            // row it currently shows.
            holder.checkBox.setOnClickListener { handleCheckChanged(tableItem, holder, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any number other than the header's, including unknown or unspecified values, falls
        // through to a switch holder.
        val viewType = DeductionViewType.fromValue(viewType)
        if (viewType == DeductionViewType.deductionHeader) {
            return TableDetailsHeaderHolder.create(context, parent)
        }
        return TableSwitchHolder.inflate2(context, parent)
    }

    override fun getItemCount():Int = rows.size

    /**
     * Returns the enum's integer, which onCreateViewHolder turns back into the enum with
     * fromValue.
     */
    override fun getItemViewType(position: Int): Int = rows[position].viewType.value

    override fun getItemId(position: Int): Long = position.toLong()
}
