/*
 * Inflates the module row layout and keeps references to its container, icon and title views.
 * ModuleListAdapter can then fill those views on each bind without looking them up again.
 */
package app.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val container: FrameLayout = view.findViewById(ViewIds.icon_container)
    val imageView: ImageView = view.findViewById(ViewIds.icon)
    val titleView: TextView = view.findViewById(ViewIds.title_view)

    companion object {
        fun create(context: Context, parent: ViewGroup): ModuleViewHolder {
            // Passing false uses the parent's layout params but leaves attaching the row to
            // RecyclerView.
            val view = LayoutInflater.from(context).inflate(R.layout.main_menu_module_layout, parent, false)
            return ModuleViewHolder(view)
        }
    }
}
