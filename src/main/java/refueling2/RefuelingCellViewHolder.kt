/*
 * Holds references to every view in one refueling row and supplies a factory that inflates the row
 * layout. All views are looked up by ViewIds once, when the holder is built. The adapter creates
 * holders through that factory. On each bind it writes text, colours, visibility and click
 * handling straight into these fields.
 */
package refueling2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class RefuelingCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Every lookup runs in the constructor, so the inflated layout is expected to contain all
     * these ids. Holders are reused across rows, so the bind code must reset any visibility it
     * changes.
     */
    val root: RelativeLayout = view.findViewById(ViewIds.refuelingRoot)
    val litersText: TextView = view.findViewById(ViewIds.refuelingLitersText)
    val icon: ImageView = view.findViewById(ViewIds.refuelingIcon)
    val pricePerLiterText: TextView = view.findViewById(ViewIds.refuelingPricePerLiterText)
    val dateText: TextView = view.findViewById(ViewIds.refuelingDateText)
    val totalPriceText: TextView = view.findViewById(ViewIds.refuelingTotalPriceText)
    val atLabel: TextView = view.findViewById(ViewIds.refuelingAtLabel)
    val fuelCostText: TextView = view.findViewById(ViewIds.refuelingFuelCostText)
    val priceDeltaLayout: LinearLayout = view.findViewById(ViewIds.refuelingPriceDeltaLayout)
    val priceDeltaLabel: TextView = view.findViewById(ViewIds.refuelingPriceDeltaLabel)
    val priceDeltaText: TextView = view.findViewById(ViewIds.refuelingPriceDeltaText)
    val litersKmLayout: LinearLayout = view.findViewById(ViewIds.refuelingLitersKmLayout)
    val litersKmText: TextView = view.findViewById(ViewIds.refuelingLitersKmText)
    val sekKmLayout : LinearLayout = view.findViewById(ViewIds.refuelingSekKmLayout)
    val sekKmText: TextView = view.findViewById(ViewIds.refuelingSekKmText)
    val noDataLayout: LinearLayout = view.findViewById(ViewIds.refuelingNoDataLayout)
    val noDataText: TextView = view.findViewById(ViewIds.refuelingNoDataText)

    companion object CellViewHolderFactory {
        // Inflates without attaching to the parent, because RecyclerView attaches the view itself.
        // The parent is still passed so that its layout params apply.
        fun create(context: Context, parent: ViewGroup): RefuelingCellViewHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.refueling_cell, parent, false)

            return RefuelingCellViewHolder(
                view
            )
        }
    }
}
