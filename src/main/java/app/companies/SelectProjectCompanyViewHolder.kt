/*
 * Wraps one inflated company row of the select-project list, looking up its container, label,
 * check icon and arrow icon once when the holder is built, so binding a recycled row needs no
 * further view searches.
 */
package app.companies

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class SelectProjectCompanyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object ViewHolderFactory {
        fun create(context: Context, parent: ViewGroup): SelectProjectCompanyViewHolder {
            val layoutInflater: LayoutInflater = LayoutInflater.from(context)
            // Passing the parent with attachToRoot false lets the row resolve its layout params
            // from the parent, while RecyclerView attaches it later.
            val itemLayout = layoutInflater.inflate(
                    R.layout.select_project_company_cell_layout,
                    parent,
                    false
                              )

            return SelectProjectCompanyViewHolder(itemLayout)
        }
    }

    /**
     * Each lookup yields null if the inflated layout lacks that id, so binding code must
     * null-check these views.
     */
    val container: LinearLayout? = itemView.findViewById(ViewIds.container)
    val label: TextView? = itemView.findViewById(ViewIds.label)
    val checkIcon: ImageView? = itemView.findViewById(ViewIds.checkIcon)
    val arrowIcon: ImageView? = itemView.findViewById(ViewIds.arrowIcon)
}
