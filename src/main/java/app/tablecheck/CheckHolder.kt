/*
 * Looks up the check row's container, title, icon, check mark and subtitle views once per inflated
 * view. Its factory inflates the row layout for a parent.
 */
package app.tablecheck

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class CheckHolder constructor(view: View) : BaseViewHolder(view) {

    /**
     * Each lookup runs once at construction, and later reads reuse these references.
     */
    val container = view.findViewById<LinearLayout>(ViewIds.check_container)
    val titleView = view.findViewById<TextView>(ViewIds.check_title)
    val iconView = view.findViewById<ImageView>(ViewIds.check_icon)
    val checkView = view.findViewById<ImageView>(ViewIds.check_check)
    val subtitleView = view.findViewById<TextView>(ViewIds.check_subtitle)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): CheckHolder {

            val inflater = LayoutInflater.from(context)
            // Passing false for attach lets the parent's layout params apply while leaving
            // attachment to the RecyclerView.
            val view = inflater.inflate(R.layout.table_details_check_holder_layout, parent, false)

            return CheckHolder(view)
        }
    }
}
