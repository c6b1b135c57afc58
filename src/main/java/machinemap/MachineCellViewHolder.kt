/*
 * Caches the child views of one machine cell on the map overlay, so a renderer can fill them
 * without searching the view tree again. Every view is looked up once, when the holder is built. A
 * missing id makes construction fail, because each result goes into a non-null field. Each
 * LinearLayout wraps a text and icon pair, so hiding it hides the whole row.
 */
package machinemap

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.mapoverlay2.CellHolder
import com.tortevio.unified.ViewIds

class MachineCellViewHolder(view: View) : CellHolder(view) {
    val nameText: TextView = view.findViewById(ViewIds.nameText)
    val addressText: TextView = view.findViewById(ViewIds.addressText)

    val dateText: TextView = view.findViewById(ViewIds.dateText)
    val dateIcon: ImageView = view.findViewById(ViewIds.dateIcon)

    val speedText: TextView = view.findViewById(ViewIds.speedText)
    val speedLayout: LinearLayout = view.findViewById(ViewIds.speedLayout)
    val secondaryText: TextView = view.findViewById(ViewIds.secondaryText)
    val secondaryLayout: LinearLayout = view.findViewById(ViewIds.secondaryLayout)

    val categoryText: TextView = view.findViewById(ViewIds.categoryText)
    val categoryIcon: ImageView = view.findViewById(ViewIds.categoryIcon)
    val categoryLayout: LinearLayout = view.findViewById(ViewIds.categoryLayout)

    val navigateText: TextView = view.findViewById(ViewIds.navigateText)
    val navigateLayout: LinearLayout = view.findViewById(ViewIds.navigateLayout)
}
