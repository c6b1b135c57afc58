/*
 * Looks up each child view of a tool overlay cell once, when the holder is built, so the binding
 * code can read these fields instead of repeating findViewById.
 */
package app.map.overlay

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.mapoverlay2.CellHolder
import com.tortevio.unified.ViewIds

/**
 * Every lookup runs in the constructor. Kotlin null-checks each platform-typed result when it is
 * assigned to a non-null field, so a layout missing any of these twelve ids fails here with an
 * exception.
 */
class ToolCellHolder(view: View) : CellHolder(view) {
    val cardLayout: LinearLayout = view.findViewById(ViewIds.cardLayout)
    val locationIcon: ImageView = view.findViewById(ViewIds.locationIcon)
    val distanceText: TextView = view.findViewById(ViewIds.distanceText)
    val detailText: TextView = view.findViewById(ViewIds.detailText)
    val typeIcon: ImageView = view.findViewById(ViewIds.typeIcon)
    val locationRow: LinearLayout = view.findViewById(ViewIds.locationRow)
    val actionLink: TextView = view.findViewById(ViewIds.actionLink)
    val nameText: TextView = view.findViewById(ViewIds.nameText)
    val statusButton: Button = view.findViewById(ViewIds.statusButton)
    val categoryButton: Button = view.findViewById(ViewIds.categoryButton)
    val addressText: TextView = view.findViewById(ViewIds.addressText)
    val lastSeenText: TextView = view.findViewById(ViewIds.lastSeenText)
}
