/*
 * Holds the views of one partner ticket row. The constructor looks up the container, name, status,
 * description and badge views by ID once per holder, so binding code can reuse them without
 * searching again. The companion factory inflates the row layout and wraps it in a new holder.
 */
package app.partnertickets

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

class PartnerTicketViewHolder(rootView: View) : BaseViewHolder(rootView) {

    val contentLayout: LinearLayout = rootView.findViewById(ViewIds.partnerTicketContainer)
    val nameView: TextView = rootView.findViewById(ViewIds.partnerTicketName)
    val typeView: TextView = rootView.findViewById(ViewIds.partnerTicketStatus)
    val notesView: TextView = rootView.findViewById(ViewIds.partnerTicketDescription)
    val badgeView: ImageView = rootView.findViewById(ViewIds.partnerTicketBadge)

    companion object {

        fun create(context: Context, parent: ViewGroup): PartnerTicketViewHolder {
            // Passing false for attachToRoot lets the parent supply layout params without the row
            // being added to it, since the list attaches the row itself.
            val rootView = LayoutInflater.from(context).inflate(R.layout.trip_partner_ticket_holder, parent, false)
            return PartnerTicketViewHolder(rootView)
        }
    }
}
