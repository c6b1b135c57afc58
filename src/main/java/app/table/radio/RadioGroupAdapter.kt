/*
 * Shows a titled radio group as one list row and tracks which item is selected. createViewHolder
 * must run first: it stores the context and holder that render uses and attaches the
 * checked-change listener. bind redraws the whole group from items, selectedItem, title and
 * itemsEnabled. A user's check then flows through onRadioChecked, which updates selectedItem and
 * forwards the item to the optional listener.
 */
package app.table.radio

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

class RadioGroupAdapter(private val listener: OnItemSelectedListener?) : ListItemModel() {

    /**
     * Both lateinit fields are set by createViewHolder, so calling render or bind before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var radioGroupHolder: RadioGroupHolder
    var items = emptyList<RadioGroupItem>()
    private var selectedItem: RadioGroupItem? = null
    private var itemsEnabled = true
    private var title: String? = null

    fun getSelectedItem(): RadioGroupItem? = selectedItem

    /**
     * Only stores the value; the buttons change on the next render.
     */
    fun setSelectedItem(item: RadioGroupItem?) {
        selectedItem = item
    }

    fun setItemsEnabled(enabled: Boolean) {
        this.itemsEnabled = enabled
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Ignores holder and position and redraws the single holder stored by createViewHolder.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        render()
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    ): RecyclerView.ViewHolder {
        this.context = context
        radioGroupHolder = RadioGroupHolder.Factory.create(context, parent)
        radioGroupHolder.radioGroup.setOnCheckedChangeListener { group: RadioGroup, i: Int ->
            onRadioChecked(
                this,
                group,
                i
            )
        }
        return radioGroupHolder
    }

    // Selects the item whose id matches the checked button and whose own button is checked, and
    // notifies the listener.
    private fun onRadioChecked(adapter: RadioGroupAdapter, group: RadioGroup, i: Int) {
        // The child at index lines up with the item at index because render adds one button per
        // item in list order.
        items.forEachIndexed { index, item ->
            if (item.id == i && (group.getChildAt(index) as? AppCompatRadioButton)?.isChecked == true) {
                adapter.selectedItem = item
                adapter.listener?.onItemSelected(adapter, item)
                // Stops at the first match, so when ids repeat the earliest checked item wins.
                return
            }
        }
    }

    fun render() {
        radioGroupHolder.titleView.text = title ?: ""
        radioGroupHolder.radioGroup.isEnabled = itemsEnabled
        // clearCheck can report a change with id -1; onRadioChecked then finds no checked button
        // and leaves selectedItem unchanged.
        radioGroupHolder.radioGroup.clearCheck()
        radioGroupHolder.radioGroup.removeAllViews()
        items.forEach { item ->
            val button = AppCompatRadioButton(context, null).apply {
                highlightColor = ContextCompat.getColor(this@RadioGroupAdapter.context, R.color.standard_radio_button_color)
                buttonTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(this@RadioGroupAdapter.context, R.color.standard_radio_button_color),
                )
                text = item.title
                // This id is what onRadioChecked matches against the group's checked id.
                id = item.id
                // Disabling the group above does not reach its children, so each button is
                // disabled on its own.
                isClickable = itemsEnabled
                isEnabled = itemsEnabled
            }
            radioGroupHolder.radioGroup.addView(button)
            // Compared with equals, so an equal copy of the selected item also checks its button.
            // Checking after addView goes through the group's checked-change listener, so each
            // render calls onRadioChecked and notifies the listener again.
            if (item == selectedItem) {
                button.isChecked = true
            } else {
                button.isChecked = false
            }
        }
    }

}
