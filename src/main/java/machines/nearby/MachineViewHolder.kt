/*
 * Holds the views of one machine cell. They are looked up once by id when the holder is created,
 * so each bind reuses them without searching the layout again.
 */
package machines.nearby

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

/**
 * Each field is the view with the matching id in the inflated cell, and MachineAdapter reads them
 * all in onBindViewHolder.
 */
class MachineViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val checkInContainer = view.findViewById<RelativeLayout>(ViewIds.checkInContainer)
    val machineImage = view.findViewById<ImageView>(ViewIds.machineImage)
    val summaryText = view.findViewById<TextView>(ViewIds.summaryText)
    val descriptionText = view.findViewById<TextView>(ViewIds.descriptionText)
    val registrationNumberText = view.findViewById<TextView>(ViewIds.registrationNumberText)
    val machineDescriptionText = view.findViewById<TextView>(ViewIds.machineDescriptionText)
    val infoButton = view.findViewById<ImageButton>(ViewIds.infoButton)
}
