/*
 * Holds the views of one inflated install status cell so an adapter can fill them without looking
 * them up again. The companion factory inflates the layout without attaching it to the parent,
 * because RecyclerView attaches rows itself. The constructor then resolves each child view once by
 * id.
 */
package app.install.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class InstallStatusHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val rootLayout: RelativeLayout = view.findViewById(ViewIds.rootLayout)
    /**
     * The item shows or hides this container as a whole, so the machines title and value always
     * appear together.
     */
    val machinesRow: LinearLayout = view.findViewById(ViewIds.machinesRow)
    val machinesTitle: TextView = view.findViewById(ViewIds.machinesTitle)
    val machinesValue: TextView = view.findViewById(ViewIds.machinesValue)

    val detailText: TextView = view.findViewById(ViewIds.detailText)
    val mainText: TextView = view.findViewById(ViewIds.mainText)
    val headerText: TextView = view.findViewById(ViewIds.headerText)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): InstallStatusHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.install_status_cell, parent, false)
            return InstallStatusHolder(view)
        }
    }
}
