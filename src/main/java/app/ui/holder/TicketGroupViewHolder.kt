/*
 * Builds a row holder for a ticket group by inflating its layout against the parent without
 * attaching it, because RecyclerView adds the view itself.
 */
package app.ui.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

class TicketGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): TicketGroupViewHolder {
            val root = LayoutInflater.from(context).inflate(
                R.layout.ticket_group_holder,
                parent,
                false
            )

            val holder = TicketGroupViewHolder(root)

            return holder
        }
    }
}
