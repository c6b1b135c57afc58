/*
 * Holds the views of one inflated expense cell, so the adapter can bind a claim without repeated
 * lookups. The companion factory inflates the expense_cell layout without attaching it. The
 * properties then resolve each child view once at construction, through the shared ViewIds.
 */
package expenses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ExpenseCellViewHolder(view: View): RecyclerView.ViewHolder(view) {
    companion object ExpenseCellViewHolderFactory
    {
        fun create(context: Context, parent: ViewGroup): ExpenseCellViewHolder {
            // Passing false for attachToRoot lets RecyclerView attach the view itself, while the
            // parent still supplies the layout params.
            return ExpenseCellViewHolder(LayoutInflater.from(context).inflate(R.layout.expense_cell, parent, false))
        }
    }

    /**
     * Although it is named headerLayout, this is the container view, and the adapter puts the
     * cell's tap listener on it.
     */
    val headerLayout: LinearLayout = view.findViewById(ViewIds.container)
    val contentLayout: RelativeLayout = view.findViewById(ViewIds.contentLayout)
    val selectButton: Button = view.findViewById(ViewIds.selectButton)
    val selectionIcon: ImageView = view.findViewById(ViewIds.selectionIcon)
    private val statusIcon: ImageView = view.findViewById(ViewIds.statusIcon)
    val titleText: TextView = view.findViewById(ViewIds.titleText)
    /**
     * Looked up by amountText; the adapter fills it with the formatted amount and the currency.
     */
    val subtitleText: TextView = view.findViewById(ViewIds.amountText)
    val typeIcon: ImageView = view.findViewById(ViewIds.typeIcon)
    val typeText: TextView = view.findViewById(ViewIds.typeText)
    val photoIcon: ImageView = view.findViewById(ViewIds.photoIcon)
    val photoText: TextView = view.findViewById(ViewIds.photoText)
    val detailsLayout: LinearLayout = view.findViewById(ViewIds.detailsLayout)
    val detailsText: TextView = view.findViewById(ViewIds.detailsText)
    val receiptLayout: LinearLayout = view.findViewById(ViewIds.receiptLayout)
    private val progressBar: ProgressBar = view.findViewById(ViewIds.progressBar)
}
