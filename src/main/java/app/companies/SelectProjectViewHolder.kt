/*
 * Holds the views of one project row in the select-project list, inflated from its own cell layout
 * by create and looked up once at construction. Besides a title, it exposes three buttons and a
 * details container. All of them are nullable, because findViewById yields null when the layout
 * lacks an id.
 */
package app.companies

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class SelectProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object ViewHolderFactory {
        fun create(context: Context, parent: ViewGroup): SelectProjectViewHolder {
            val layoutInflater: LayoutInflater = LayoutInflater.from(context)
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // still passed so the row's layout params resolve.
            val itemLayout = layoutInflater.inflate(
                    R.layout.select_project_cell_layout,
                    parent,
                    false
                              )

            return SelectProjectViewHolder(itemLayout)
        }
    }

    val container: LinearLayout? = itemView.findViewById(ViewIds.container)
    val title: TextView? = itemView.findViewById(ViewIds.title)
    val primaryButton: Button? = itemView.findViewById(ViewIds.primaryButton)
    val secondaryButton: Button? = itemView.findViewById(ViewIds.secondaryButton)
    val tertiaryButton: Button? = itemView.findViewById(ViewIds.tertiaryButton)
    val detailsContainer: LinearLayout? = itemView.findViewById(ViewIds.detailsContainer)
}
