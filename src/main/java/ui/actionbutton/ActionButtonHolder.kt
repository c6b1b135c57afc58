/*
 * Holds the views of one action-button list row, a layout, a button and a progress bar found by
 * id, plus a factory that inflates that row layout.
 */
package ui.actionbutton

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class ActionButtonHolder(view:View) : BaseViewHolder(view) {
    private val layout = view.findViewById<RelativeLayout>(ViewIds.actionButtonLayout)
    val button = view.findViewById<Button>(ViewIds.actionButton)
    val progressBar = view.findViewById<ProgressBar>(ViewIds.actionButtonProgress)
    companion object Factory{
        fun create(context: Context,parent:ViewGroup):ActionButtonHolder{
            // Passing false keeps the inflated view detached from parent, so the list attaches it
            // later.
            val view =LayoutInflater.from(context).inflate(R.layout.table_details_action_button_holder_layout,parent,false)
            return ActionButtonHolder(view)
        }
    }
}
