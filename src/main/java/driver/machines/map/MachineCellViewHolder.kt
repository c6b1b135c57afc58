/*
 * Looks up the image view and four text views of a machine map cell once, when constructed, so the
 * cell renderer can fill them through these fields.
 */
package driver.machines.map

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.mapoverlay2.CellHolder
import com.tortevio.unified.ViewIds

class MachineCellViewHolder(view: View): CellHolder(view)
{
    /**
     * Every lookup runs in the constructor, so the view passed in must already be the inflated
     * cell layout that holds these IDs.
     */
    val machineImageView = view.findViewById<ImageView>(ViewIds.machineImageView)
    val detailsTextView = view.findViewById<TextView>(ViewIds.detailsTextView)
    val descriptionTextView = view.findViewById<TextView>(ViewIds.descriptionTextView)
    val registrationNumberTextView = view.findViewById<TextView>(ViewIds.registrationNumberTextView)
    // Secondary description, shown only when it differs from the registration number
    val machineDescriptionTextView = view.findViewById<TextView>(ViewIds.machineDescriptionTextView)
}
