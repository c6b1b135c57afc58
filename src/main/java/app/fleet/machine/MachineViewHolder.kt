/*
 * Looks up every view of one machine row once, when the holder is built, so MachineAdapter can
 * fill them on each bind without searching the view tree again. Each lookup is stored in a
 * non-null property, so an id missing from the inflated layout fails as soon as the holder is
 * constructed. The adapter passes its own context in, and the holder keeps it.
 */
package app.fleet.machine

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class MachineViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val rootLayout: LinearLayout = view.findViewById(ViewIds.list_module_item_layout)
    val titleText: TextView = view.findViewById(ViewIds.list_module_machine_item_title_text)
    /**
     * This private lookup still runs at construction, so its id must exist in the layout even
     * though callers cannot reach the view.
     */
    private val statusLayout: LinearLayout = view.findViewById(ViewIds.list_module_machine_item_status_layout)
    val dateText: TextView = view.findViewById(ViewIds.list_module_machine_item_date_text)
    val distanceText: TextView = view.findViewById(ViewIds.list_module_machine_item_distance_text)
    val feeText: TextView = view.findViewById(ViewIds.list_module_machine_item_fee_text)
    val feeLayout: LinearLayout = view.findViewById(ViewIds.list_module_machine_item_fee_layout)
    val feeValueText: TextView = view.findViewById(ViewIds.list_module_machine_item_fee_value_text)
    val feeTotalText: TextView = view.findViewById(ViewIds.list_module_machine_item_fee_total_text)
    val feeNoteText: TextView = view.findViewById(ViewIds.list_module_machine_item_fee_note_text)
    val actionLayout: LinearLayout = view.findViewById(ViewIds.list_module_machine_item_action_layout)
    val actionLabel: TextView = view.findViewById(ViewIds.list_module_machine_item_action_label)
    /**
     * The adapter hides this whole section when a row has no device or no battery label.
     */
    val imageLayout: LinearLayout = view.findViewById(ViewIds.list_module_machine_item_image_layout)
    val iconView: ImageView = view.findViewById(ViewIds.list_module_machine_item_image)
    val iconLabel: TextView = view.findViewById(ViewIds.list_module_machine_item_icon)
    /**
     * The adapter underlines this text and makes it clickable only when the device needs a manual
     * check.
     */
    val badgeText: TextView = view.findViewById(ViewIds.list_module_machine_item_badge_text)
}
