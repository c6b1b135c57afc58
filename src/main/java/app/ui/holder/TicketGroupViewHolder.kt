package app.ui.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class TicketGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        /**
         * The view is inflated without attaching to parent because RecyclerView attaches holder
         * views itself.
         */
        fun create(context: Context, parent: ViewGroup): TicketGroupViewHolder {
            val root = LayoutInflater.from(context).inflate(
                0,
                parent,
                false
            )

            val holder = TicketGroupViewHolder(root)

            return holder
        }
    }
}
