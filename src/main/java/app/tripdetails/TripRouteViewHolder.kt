/*
 * Looks up a trip route row's child views by id once, at construction, and keeps them in nullable
 * fields. findViewById returns null when the layout lacks an id, so each field must be checked
 * before use.
 */
package app.tripdetails

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.tortevio.unified.ViewIds

class TripRouteViewHolder(private val view: View) {

    /**
     * The fields are var, so callers may replace or clear a lookup; the stored view is used only
     * by these initializers.
     */
    var linearContainer: LinearLayout? = view.findViewById(ViewIds.linearContainer)
    var relativeContainer: RelativeLayout? = view.findViewById(ViewIds.relativeContainer)
    var primaryIcon: ImageView? = view.findViewById(ViewIds.primaryIcon)
    var secondaryIcon: ImageView? = view.findViewById(ViewIds.secondaryIcon)
    var tertiaryIcon: ImageView? = view.findViewById(ViewIds.tertiaryIcon)
    var titleText: TextView? = view.findViewById(ViewIds.titleText)
    var subtitleText: TextView? = view.findViewById(ViewIds.subtitleText)
    var detailText: TextView? = view.findViewById(ViewIds.detailText)
    var valueText: TextView? = view.findViewById(ViewIds.valueText)
    var footerText: TextView? = view.findViewById(ViewIds.footerText)
    var motionLayout: MotionLayout? = view.findViewById(ViewIds.motionLayout)
}
