/*
 * Holds the views of one ticket row in a RecyclerView list. The Factory inflates the row layout,
 * and the constructor looks up each child view once, so binding code can reuse these fields
 * instead of searching the view tree on every bind.
 */
package app.ticket.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

public class TicketViewHolder(
  view: View,
) : RecyclerView.ViewHolder(view) {
  /**
   * Each lookup uses an id from ViewIds, and an id missing from the inflated layout leaves its
   * field null, so every field is nullable and callers must check it.
   */
  public val rowLayout: RelativeLayout? = view.findViewById(ViewIds.rowLayout)

  private val titleText: TextView? = view.findViewById(ViewIds.titleText)

  public val subtitleText: TextView? = view.findViewById(ViewIds.subtitleText)

  public val alertIcon: ImageView? = view.findViewById(ViewIds.alertIcon)

  private val dueText: TextView? = view.findViewById(ViewIds.dueText)

  public val timeText: TextView? = view.findViewById(ViewIds.timeText)

  public val flagIcon: ImageView? = view.findViewById(ViewIds.flagIcon)

  private val statusText: TextView? = view.findViewById(ViewIds.statusText)

  public val dueDateText: TextView? = view.findViewById(ViewIds.dueDateText)

  public val priorityIcon: ImageView? = view.findViewById(ViewIds.priorityIcon)

  public val divider: View? = view.findViewById(ViewIds.divider)

  public val actionLayout: RelativeLayout? = view.findViewById(ViewIds.actionLayout)

  public val actionButton: Button? = view.findViewById(ViewIds.actionButton)

  public val statusIcon: ImageView? = view.findViewById(ViewIds.statusIcon)

  public companion object Factory {
    public fun create(context: Context, parent: ViewGroup): TicketViewHolder {
      // attachToRoot is false because RecyclerView adds the row to the parent itself, but parent
      // is still passed so the row's layout params are built for it.
      val view: View = LayoutInflater.from(context).inflate(R.layout.work_order_ticket_trip_cell, parent, false)
      return TicketViewHolder(view)
    }
  }
}
