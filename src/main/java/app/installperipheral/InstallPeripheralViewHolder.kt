/*
 * Holds the views of one install-peripheral list row. They are found once by id so that binding
 * code can set them without further lookups, and create inflates the row layout into a new holder.
 */
package app.installperipheral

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

class InstallPeripheralViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Inflates with attachToRoot false because RecyclerView attaches the row itself; the
         * parent still supplies the layout params.
         */
        fun create(context: Context, parent: ViewGroup): InstallPeripheralViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.install_peripheral_cell, parent, false)
            return InstallPeripheralViewHolder(view)
        }
    }

    private val rootLayout = view.findViewById<RelativeLayout>(ViewIds.installCellRoot)
    val icon = view.findViewById<ImageView>(ViewIds.installCellIcon)

    /**
     * findViewById gives null when the inflated layout lacks an id, and the property then holds
     * null.
     */
    val statusLayout = view.findViewById<RelativeLayout>(ViewIds.installCellStatusLayout)
    val detailsLayout = view.findViewById<LinearLayout>(ViewIds.machineDetailsLayout)
    val titleView = view.findViewById<TextView>(ViewIds.machineTitle)
    val valueView = view.findViewById<TextView>(ViewIds.machineValue)
    val subtitleView = view.findViewById<TextView>(ViewIds.installCellSubtitle)
    val descriptionView = view.findViewById<TextView>(ViewIds.installCellDescription)
    val statusView = view.findViewById<TextView>(ViewIds.installCellStatus)

}
