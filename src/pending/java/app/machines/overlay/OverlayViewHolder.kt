/*
 * Looks up every child view of one machine overlay cell once, when the holder is built, so
 * MachineOverlayAdapter can fill the fields directly. Each field is declared non-null, so the view
 * passed in must contain every listed ID; if findViewById returns null for any of them,
 * construction throws.
 */
package app.machines.overlay

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortevio.unified.ViewIds
import app.mapoverlay2.CellHolder

class OverlayViewHolder(
    view: View,
) : CellHolder(view) {
    val titleView: TextView = view.findViewById(ViewIds.titleText)
    val addressView: TextView = view.findViewById(ViewIds.addressText)
    val dateView: TextView = view.findViewById(ViewIds.dateText)
    val dateIcon: ImageView = view.findViewById(ViewIds.dateIcon)
    val speedView: TextView = view.findViewById(ViewIds.speedText)
    val speedLayout: LinearLayout = view.findViewById(ViewIds.speedContainer)
    val fuelView: TextView = view.findViewById(ViewIds.fuelText)
    val fuelLayout: LinearLayout = view.findViewById(ViewIds.fuelContainer)
    val statusText: TextView = view.findViewById(ViewIds.batteryText)
    val icon: ImageView = view.findViewById(ViewIds.batteryIcon)
    val statusLayout: LinearLayout = view.findViewById(ViewIds.batteryContainer)
    val linkView: TextView = view.findViewById(ViewIds.manualCheckLink)
    val navigateLabel: TextView = view.findViewById(ViewIds.navigateText)
    /**
     * A LinearLayout container serves as the click target for navigation.
     */
    val navigateButton: LinearLayout = view.findViewById(ViewIds.navigateContainer)
    /**
     * The private lookups are not reachable from the adapter, yet the layout must still provide
     * their IDs.
     */
    private val bottomTitleView: TextView = view.findViewById(ViewIds.bottomTitle)
    private val dateLabel: TextView = view.findViewById(ViewIds.dateLabel)
    val bottomLayout: RelativeLayout = view.findViewById(ViewIds.bottomContainer)
    private val statusLabel: TextView = view.findViewById(ViewIds.statusLabel)
    private val statusIcon: TextView = view.findViewById(ViewIds.statusIconText)
    val headerLayout: RelativeLayout = view.findViewById(ViewIds.headerContainer)
}
