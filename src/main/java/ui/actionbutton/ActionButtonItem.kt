/*
 * Models a list row with one action button that can show a spinner while work runs.
 * createViewHolder must run first, because it sets the lateinit context and holder that every
 * other method uses and wires clicks to the listener. refresh, which bind calls, writes the label,
 * then styles the button from buttonEnabled, tintColor, textColor and state, and then applies the
 * loading state, which can override the enabled flag and text just set.
 */
package ui.actionbutton

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class ActionButtonItem(private val listener: ActionListener?): ListItemModel() {
    lateinit var context: Context
    lateinit var holder: ActionButtonHolder
    // optional override
    var tintColor: Int? = null
    /**
     * Color resource id for the text; null falls back to the normal action button text color.
     */
    var textColor: Int? = null
    // bound
    var label:String?=null
    /**
     * Only used for styling when the button is enabled and tintColor is null.
     */
    var state =ActionButtonType.normal

    private var buttonEnabled =false
    private var loading =false

    private fun updateLoadingState() {
        val btn = holder.button
        val progress = holder.progressBar

        // While loading, the button is disabled and its text cleared so the spinner takes its
        // place; stopping restores both from buttonEnabled and label.
        if (loading) {
            progress.visibility = View.VISIBLE
            btn.isEnabled = false
            btn.text = ""
        } else {
            progress.visibility = View.GONE
            btn.isEnabled = buttonEnabled
            btn.text = label
        }
    }

    private fun updateActionButton() {
        if (buttonEnabled) {

            holder.button.isEnabled = true

            val textColorRes = textColor ?: R.color.action_button_normal_text_color

            // A tint takes over from state: the same color goes to both tint arguments.
            if (tintColor != null) {
                ActionButtonStyler.applyStyle(
                    context,
                    holder.button,
                    tintColor!!,
                    tintColor!!,
                    textColorRes
                )
            } else {
                ActionButtonStyler.styleButtonType(context, holder.button, state)

                holder.button.setTextColor(
                    ContextCompat.getColor(context, textColorRes)
                )
            }

        } else {
            // Disabled buttons always get the disabled style, ignoring tintColor, textColor and
            // state.
            holder.button.isEnabled = false
            ActionButtonStyler.styleButtonType(context, holder.button, ActionButtonType.disabled)
        }
    }
    /**
     * The base flags start off and hidden, but the private buttonEnabled field ends up true, so the
     * button is styled as enabled on its first refresh.
     */
    init {
        paddingEnabled = false
        enabled = false
        visible = false
        state = ActionButtonType.normal // default
        buttonEnabled = true
    }
    fun stopLoading(){
        loading = false
        updateLoadingState()
    }
    fun startLoading(){
        loading = true
        updateLoadingState()
    }
    fun refresh() {
        holder.button.text = label

        updateActionButton()
        // Runs last so an active loading state wins over the enabled flag and text set above.
        updateLoadingState()
    }
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        refresh()
    }
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        holder = ActionButtonHolder.create(context,parent)
        // Clicks pass this item to the listener; with a null listener, clicks do nothing.
        holder.button.setOnClickListener {view->
            listener?.onActionClick(this)
        }

        return holder
    }
}
