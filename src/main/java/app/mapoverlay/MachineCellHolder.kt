/*
 * Looks up the views of one machine overlay cell once, by id, and keeps them in fields so binding
 * code can set text, visibility and sensor rows without searching the layout again.
 */
package app.mapoverlay

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.mapoverlay2.CellHolder
import com.tortevio.unified.ViewIds

/**
 * Every field is resolved in the constructor, so the view passed in must contain all of these ids;
 * a missing one fails here on the non-null property, not later at bind time.
 */
class MachineCellHolder(view: View) : CellHolder(view) {
    val titleView: TextView = view.findViewById(ViewIds.title_text)
    val addressView: TextView = view.findViewById(ViewIds.address_text)
    val dateView: TextView = view.findViewById(ViewIds.date_text)
    val iconView: ImageView = view.findViewById(ViewIds.date_icon)
    val speedView: TextView = view.findViewById(ViewIds.speed_text)
    val speedContainerLayout: LinearLayout = view.findViewById(ViewIds.speed_layout)
    val navigateView: TextView = view.findViewById(ViewIds.navigate_text)
    val clickContainerLayout: LinearLayout = view.findViewById(ViewIds.click_container)
    val sensorsTitleContainerLayout: LinearLayout = view.findViewById(ViewIds.sensors_title_container)
    val sensorsValueContainerLayout: LinearLayout = view.findViewById(ViewIds.sensors_value_container)

}
