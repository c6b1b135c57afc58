/*
 * Shows one state change of an expense as a list row. setRecord stores the record,
 * createViewHolder inflates an ExpenseHistoryHolder, and bind copies the status, time, user name
 * and note into it. A null record clears all four text views, so a recycled row shows no stale
 * text.
 */
package app.expensehistory

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.expense.StateChange
import app.fleet2.ApprovalStatus
import i18n.formatDate
import app.i18n.normalize
import app.list.items.ListItemModel

class ExpenseHistoryItem : ListItemModel() {

    private var record: StateChange? = null
    lateinit var context: Context
    lateinit var expenseHistoryHolder: ExpenseHistoryHolder

    fun setRecord(record: StateChange?) {
        this.record = record
    }

    fun bind(holder: ExpenseHistoryHolder, context: Context) {
        record?.let {
            /**
             * Each known ApprovalStatus maps to a translated label, and unspecified maps to empty
             * text. Any other state leaves the status text as it was, which on a recycled row is
             * the previous record's label.
             */
            when (it.state) {
                ApprovalStatus.unspecified -> holder.statusView.text = ""
                ApprovalStatus.notApproved -> holder.statusView.text = normalize("not_approved")
                ApprovalStatus.approved -> holder.statusView.text = normalize("approved")
                ApprovalStatus.attested -> holder.statusView.text = normalize("attested")
                ApprovalStatus.exported -> holder.statusView.text = normalize("exported")
                else -> { }
            }

            /**
             * A missing time gives an empty string. Otherwise the time is shown as zero-padded
             * day/month/year, then a comma, then hour:minute on a 24-hour clock.
             */
            holder.dateView.text = it.changedLocalTime?.let { date -> formatDate(date, "dd/MM/yyyy, HH:mm") } ?: ""
            holder.descriptionView.text = it.changedByUserName
            holder.noteView.text = it.note
        } ?: run {
            holder.statusView.text = ""
            holder.dateView.text = ""
            holder.descriptionView.text = ""
            holder.noteView.text = ""
        }
    }

    // Binds the holder passed in, using that holder's own context
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder as ExpenseHistoryHolder, holder.itemView.context)
    }

    /**
     * Context and the holder are lateinit and are only assigned here.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        expenseHistoryHolder = ExpenseHistoryHolder.create(context, parent)
        return expenseHistoryHolder
    }
}
