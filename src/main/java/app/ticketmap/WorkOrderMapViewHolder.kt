/*
 * Caches the child views of a work-order map overlay cell, looked up once by ID from the inflated
 * item view, so the adapter can fill title, description, date, priority and address without
 * repeated findViewById calls.
 */
package app.ticketmap

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.mapoverlay2.CellHolder
import com.tortevio.unified.ViewIds

class WorkOrderMapViewHolder(itemView: View): CellHolder(itemView) {
    val overlayLayout: LinearLayout = itemView.findViewById(ViewIds.overlayLayout)
    val titleView: TextView = itemView.findViewById(ViewIds.titleText)
    val descriptionView: TextView = itemView.findViewById(ViewIds.descriptionText)
    val dateText: TextView = itemView.findViewById(ViewIds.dateText)
    val dateIcon: ImageView = itemView.findViewById(ViewIds.dateIcon)
    val priorityIcon: ImageView = itemView.findViewById(ViewIds.priorityIcon)
    val addressView: TextView = itemView.findViewById(ViewIds.addressText)
}
