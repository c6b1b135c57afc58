/*
 * Wraps one inflated expense_history_cell row and looks up its four text views once, so binding
 * code writes straight to these fields instead of searching the view tree each time.
 */
package app.expensehistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ExpenseHistoryHolder(view: View) : RecyclerView.ViewHolder(view) {

    val statusView: TextView = view.findViewById(ViewIds.D_EH_HISTORY_STATUS_VIEW)
    val noteView: TextView = view.findViewById(ViewIds.D_EH_HISTORY_NOTE_VIEW)
    val dateView: TextView = view.findViewById(ViewIds.D_EH_HISTORY_DATE_VIEW)
    val descriptionView: TextView = view.findViewById(ViewIds.D_EH_HISTORY_DESCRIPTION_VIEW)

    companion object Factory {

        // Inflates with attachToRoot false because RecyclerView attaches the row itself; parent
        // only supplies the layout params.
        fun create(context: Context, parent: ViewGroup): ExpenseHistoryHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.expense_history_cell, parent, false)

            return ExpenseHistoryHolder(view)
        }
    }
}
