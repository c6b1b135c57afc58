/*
 * Flattens SearchState groups into RecyclerView rows: a header row for each group, then one cell
 * per result when the group's loading flag is false. setExpenseGroups rebuilds the rows but does
 * not notify RecyclerView. Header taps toggle loading and redraw. Header buttons and cell select
 * buttons change the selection, then call updateSelection, which redraws every row and informs the
 * listener.
 */
package expenses

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.expense.Claim
import app.fleet2.CostType
import app.fleet2.MileageCostType
import app.format.CostFormatter
import app.i18n.normalize
import app.mapping.hasLabel
import app.mapping.hasNote
import app.mapping.isExpenseNormal
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import expenses3.ExpenseSelector
import app.machines3.SearchState

class ExpensesAdapter(private val context: Context, private val listener: ExpensesListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A single tracker for all groups; updateSelection passes it the full expenseGroups list
     * before each redraw.
     */
    private val selectionTracker = ExpenseSelector()
    private var expenseGroups = listOf<SearchState>()
    private var rows = mutableListOf<ExpensesRecyclerViewItem>()

    override fun getItemCount(): Int {
        return rows.count()
    }

    override fun getItemViewType(position: Int): Int {
        return rows[position].viewType.value
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and the listener is told only after that
     * redraw is requested.
     */
    fun updateSelection()
    {
        selectionTracker.updateSelectionState(expenseGroups)
        notifyDataSetChanged()
        listener?.onExpenseListChanged()
    }

    /**
     * Replaces the groups and rebuilds the rows without notifying RecyclerView, so the caller must
     * request the redraw.
     */
    fun setExpenseGroups(value: List<SearchState>)
    {
        expenseGroups = value
        rebuildRows()
    }

    fun rebuildRows()
    {
        // For example, a first group with three results and loading false plus a second group with
        // loading true give five rows: a header, three cells, then a header.
        rows = mutableListOf()
        for(expenseGroup in expenseGroups)
        {
            rows.add(ExpensesRecyclerViewItem(viewType = ExpenseViewType.expenseHeader, anObject = expenseGroup))
            // Collapsed groups show only their header row
            if(!expenseGroup.loading)
            {
                for(result in expenseGroup.results)
                {
                    rows.add(ExpensesRecyclerViewItem(viewType = ExpenseViewType.expenseCell, anObject = result))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val anyRow = row.anObject
        // Only a row object matching the holder's type is bound; any mismatch leaves the holder as
        // it was.
        if(anyRow is SearchState && holder is ExpenseHeaderViewHolder) {
            val group = anyRow
            holder.titleText.text = group.query
            holder.setState(true, group.visible)
            // The group's loading flag doubles as the collapsed state that the icon shows.
            holder.setExpanded(group.loading)
            // Listeners are reassigned on each bind, so a recycled holder acts on its current
            // group.
            holder.container.setOnClickListener {
                group.loading = !group.loading
                rebuildRows()
                notifyDataSetChanged()
            }
            holder.actionButton.setOnClickListener {
                // Selects or clears the whole group through the tracker, decided by the group's
                // current visible flag.
                val visible = !group.visible
                selectionTracker.setSelected(group, visible)
                updateSelection()
            }
        }
        else if(anyRow is Claim && holder is ExpenseCellViewHolder)
        {
            val expense = anyRow
            // Toll and mileage claims take the user name as title and the receipt icon; the two
            // typeText checks below are separate ifs, but only one can match.
            if(expense.claimType == MileageCostType.toll || expense.claimType == MileageCostType.mileage) {
                holder.titleText.text = expense.userName
                if (expense.claimType == MileageCostType.toll) holder.typeText.text =
                    normalize("toll").capitalize()
                if (expense.claimType == MileageCostType.mileage) holder.typeText.text =
                    normalize("mileage_compensation").capitalize()
                holder.typeIcon.setImageResource(R.drawable.receipt_icon)
            } else {
                holder.titleText.text = expense.currentTypeDescription
                // Kinds other than expense or allowance get an empty type text and no icon.
                if (expense.kind == CostType.expense) {
                    holder.typeText.text = normalize("receipt").capitalize()
                    holder.typeIcon.setImageResource(R.drawable.receipt_icon)
                }
                else if (expense.kind == CostType.allowance)
                {
                    holder.typeText.text = normalize("expense").capitalize()
                    holder.typeIcon.setImageResource(R.drawable.allowance_icon)
                }
                else
                {
                    holder.typeText.text = ""
                    holder.typeIcon.setImageDrawable(null)
                }
            }
            if(expense.isExpenseNormal)
            {
                holder.receiptLayout.visibility = View.VISIBLE
            }
            else
            {
                holder.receiptLayout.visibility = View.GONE
            }

            // Joins the amount and the currency with a space, skipping an empty amount and a null
            // currency; amount A with currency C gives "A C", and neither gives "".
            val formatter = CostFormatter.formatCost(expense.totalAmount, false)
            var subtitleText = listOf<CharSequence>()
            if(formatter.isNotEmpty()) subtitleText = subtitleText.plus(formatter)
            expense.currency?.let { subtitleText = subtitleText.plus(it) }
            holder.subtitleText.text = subtitleText.joinToString(" ")

            // Every branch below sets each view it owns, so a recycled cell never shows a previous
            // claim's photo, details or selection.
            if(expense.hasNote)
            {
                holder.photoIcon.setImageResource(R.drawable.expenses_photo_icon)
                holder.photoText.text = normalize("photo")
            }
            else
            {
                holder.photoIcon.setImageResource(R.drawable.expenses_no_photo_icon)
                holder.photoText.text = normalize("no_photo")
            }

            if(expense.hasLabel)
            {
                holder.detailsLayout.visibility = View.VISIBLE
                holder.detailsText.text = expense.intent
            }
            else
            {
                holder.detailsLayout.visibility = View.GONE
                holder.detailsText.text = ""
            }

            holder.selectButton.setOnClickListener {
                // The modified flag is the cell's selection state, and it picks the selection icon
                // and the background below.
                expense.modified = !expense.modified
                updateSelection()
            }

            if(expense.modified)
            {
                holder.selectionIcon.setImageResource(R.drawable.selection_active)
                holder.contentLayout.setBackgroundResource(R.drawable.expense_cell_layout_shape_selected)
            }
            else
            {
                holder.selectionIcon.setImageResource(R.drawable.selection_normal)
                holder.contentLayout.setBackgroundResource(R.drawable.expense_cell_layout_shape)
            }

            // Tapping the container reports the claim to the listener; selecting works only
            // through selectButton.
            holder.headerLayout.setOnClickListener {
                listener?.onExpenseClicked(expense)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val value = ExpenseViewType.fromValue(viewType)
        // Unknown view types fall back to TicketGroupViewHolder, which the bind step ignores since
        // it matches neither holder type.
        return when(value) {
            ExpenseViewType.expenseHeader -> ExpenseHeaderViewHolder.create(context, parent)
            ExpenseViewType.expenseCell -> ExpenseCellViewHolder.create(context, parent)
            else -> TicketGroupViewHolder.create(context, parent)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
