/*
 * Shows a list of SelectableItem rows in a RecyclerView, where each row is a swipe-reveal layout
 * with a hidden action button. onBindViewHolder fills the title, the optional subtitle, the tick
 * and the icon. It then registers the row's swipe layout with viewBinderHelper under the item's
 * position string and sends taps to the listener. The helper keeps at most one row open, and any
 * tap on a row's content or any scroll state change closes every open row. Once the adapter is
 * attached, touchEnabled toggles the divider decoration on or off.
 */
package app.selectoption

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import i18n.normalize
import app.list.items.CellStyles
import app.machines3.SelectableItem
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R
import com.chauthai.swipereveallayout.ViewBinderHelper
import org.koin.core.component.KoinComponent

class SelectOptionAdapter(private val context: Context, private val listener: SelectOptionListener?) : RecyclerView.Adapter<SelectOptionViewHolder>(), KoinComponent {

	/**
	 * The setter reapplies the decoration right away. Before the adapter is attached it changes
	 * nothing, and onAttachedToRecyclerView applies the stored value later.
	 */
	var touchEnabled: Boolean = false
		set(value) {
			field = value
			updateTouchListener()
		}

	/**
	 * Assigning this list calls no notify method, so shown rows change only after the caller
	 * notifies the adapter.
	 */
	var optionItems: List<SelectableItem> = emptyList()
	/**
	 * This is read only when binding: swipe is unlocked only if this is true and the item is
	 * expandable.
	 */
	var multiSelect: Boolean = false

	private var recyclerView: RecyclerView? = null
	/**
	 * Rows are keyed by item.position as a string, and setOpenOnlyOne(true) in init closes one row
	 * when another opens.
	 */
	private val viewBinderHelper = ViewBinderHelper()
	private val itemTouchListener = ListDividerDecoration(context)

	init {
		viewBinderHelper.setOpenOnlyOne(true)
	}

	override fun getItemCount() = optionItems.size

	override fun onBindViewHolder(holder: SelectOptionViewHolder, position: Int) {
		val listItem = optionItems[position]

		holder.titleTextView.text = listItem.text
		// A null label and an empty label both hide the subtitle. Both branches set visibility
		// because a recycled holder may still show the previous row's state.
		listItem.label?.let {
			if (it.isNotEmpty()) {
				holder.subtitleTextView.text = it
				holder.subtitleTextView.visibility = View.VISIBLE
			} else {
				holder.subtitleTextView.visibility = View.GONE
			}
		} ?: run {
			holder.subtitleTextView.visibility = View.GONE
		}

		if (listItem.isSelected) {
			holder.tickImageView.visibility = View.VISIBLE
		}
		else {
			// INVISIBLE keeps the tick's space in the layout, unlike the GONE used for the
			// subtitle and the icon.
			holder.tickImageView.visibility = View.INVISIBLE
		}

		listItem.iconResId?.let {
			holder.iconImageView.visibility = View.VISIBLE
			holder.iconImageView.setImageResource(it)
		} ?: run {
			holder.iconImageView.visibility = View.GONE
		}

		holder.swipeableActionButton.text = normalize("edit")
		// The key comes from listItem.position, not the adapter position, so an item with position
		// 3 gets the key "3" wherever it sits in the list.
		viewBinderHelper.bind(holder.swipeRevealLayout, listItem.position.toString())
		holder.swipeableContentLayout.setOnClickListener {
			// Open rows close before the listener handles the selection.
			closeAllLayouts()
			listener?.onOptionSelected(listItem)
		}
		holder.swipeableActionButton.setOnClickListener {
			viewBinderHelper.closeLayout(listItem.position.toString())
			listener?.onActionClick(listItem)
		}

		// For example, with multiSelect true, an expandable item can swipe open to reveal its
		// button; every other case locks the swipe.
		if (multiSelect && listItem.isExpandable)
			viewBinderHelper.unlockSwipe(listItem.position.toString())
		else
			viewBinderHelper.lockSwipe(listItem.position.toString())

		CellStyles.applyStyle(context, holder.itemView, touchEnabled, true, true, true)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOptionViewHolder {
		val view = LayoutInflater.from(context).inflate(R.layout.select_option_item_layout, parent, false)
		return SelectOptionViewHolder(view, context)
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		this.recyclerView = recyclerView
		updateTouchListener()

		// Each scroll state change, such as starting a drag or settling to idle, shuts any open
		// row.
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				closeAllLayouts()
			}
		})
	}

	/**
	 * The id is simply the current position.
	 */
	override fun getItemId(position: Int) = position.toLong()

	private fun closeAllLayouts() {
		for (item in optionItems) {
			viewBinderHelper.closeLayout(item.position.toString())
		}
	}

	/**
	 * Adds itemTouchListener (the divider decoration) when touchEnabled is false and removes it
	 * when true. Before attach, recyclerView is null and nothing happens.
	 */
	private fun updateTouchListener() {
		if (touchEnabled)
			recyclerView?.removeItemDecoration(itemTouchListener)
		else
			recyclerView?.addItemDecoration(itemTouchListener)
	}
}
