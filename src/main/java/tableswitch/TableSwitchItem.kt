/*
 * Models one list row with a title, an optional subtitle and a check box, and keeps the stored
 * checked value in sync with the box. createViewHolder must run before bind, because it stores the
 * context and holder that bindViews reads and wires row clicks and box toggles back into the
 * model. The optional listener hears only about toggles where the box's new state differs from the
 * stored value.
 */
package tableswitch

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class TableSwitchItem(
    private val listener: ToggleListener?
) : ListItemModel() {

    lateinit var context: Context
    lateinit var switchHolder: TableSwitchHolder

    var title: String? = null
    var subtitle: String? = null
    var checked = false
    override var enabled = true
    override var visible = true

    private fun updateVisibility() {
        if (visible) {
            switchHolder.checkBox.visibility = View.VISIBLE
        } else {
            switchHolder.checkBox.visibility = View.GONE
        }
    }
    fun bindViews() {
        // Returns quietly if called before createViewHolder, since reading an uninitialized
        // lateinit would throw.
        if (!::switchHolder.isInitialized) {
            return
        }

        switchHolder.title.text = title ?: ""
        switchHolder.checkBox.isChecked = checked
        switchHolder.checkBox.isEnabled = enabled
        val color = context.run {
            // A null tintColor falls back to the standard check box color resource.
            val colorId = tintColor
                ?: R.color.standard_check_box_color
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    colorId
                )
            )
        }
        switchHolder.checkBox.buttonTintList = color

        // A null subtitle and an empty subtitle both hide the subtitle view.
        subtitle?.let {
            if (it.isNotEmpty()) {
                switchHolder.subtitle.text = it
                switchHolder.subtitle.visibility = View.VISIBLE
            } else {
                switchHolder.subtitle.visibility = View.GONE
            }
        } ?: run {
            switchHolder.subtitle.visibility = View.GONE
        }
        updateVisibility()
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindViews()
    }

    override fun createViewHolder(
        context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        switchHolder = TableSwitchHolder.inflate2(context, parent)
        switchHolder.container.setOnClickListener {
            // A tap anywhere in the row flips the box only while the item is enabled and visible,
            // and the flip then reaches the listener below.
            if (enabled && visible) {
                switchHolder.checkBox.isChecked = !switchHolder.checkBox.isChecked
            }
        }
        switchHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            val changed = checked != isChecked
            checked = isChecked
            if (changed) {
                listener?.onCheckedChanged(this, isChecked)
            }
        }
        return switchHolder
    }

    var tintColor: Int? = null
}
