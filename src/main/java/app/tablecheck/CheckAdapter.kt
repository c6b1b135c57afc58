/*
 * Models one toggleable list row. createViewHolder inflates a CheckHolder and wires its click,
 * bind copies the title, icon and subtitle into it, and updateCheckState shows the check mark and
 * dims the title. A click flips checked when the row is clickable and enabled, then reports the
 * state to the listener.
 */
package app.tablecheck

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

/**
 * Adapter for toggle check list item
 */

class CheckAdapter(val listener: CheckListener?) : ListItemModel() {

    lateinit var context: Context
    lateinit var checkHolder: CheckHolder

    var title: String? = null
    var subtitle: String? = null

    var iconRes: Int? = null

    var checked: Boolean = false
    var dimmed: Boolean = false

    var clickable: Boolean = true
    override var enabled: Boolean = true

    fun updateCheckState() {
        // Returns silently until createViewHolder has made the holder, so state can be set
        // beforehand and applied on bind.
        if (!this::checkHolder.isInitialized) {
            return
        }

        if (checked) {
            checkHolder.checkView.visibility = View.VISIBLE
            checkHolder.titleView.alpha = 1f
        } else {
            checkHolder.checkView.visibility = View.GONE

            // Dimming applies only to unchecked rows; checked rows always show the title at full
            // opacity.
            if (dimmed) {
                checkHolder.titleView.alpha = 0.5f
            } else {
                checkHolder.titleView.alpha = 1f
            }
        }
    }

    fun bindViews() {
        if (!this::checkHolder.isInitialized) {
            return
        }

        checkHolder.titleView.text = title ?: ""

        iconRes?.let {

            checkHolder.iconView.setImageResource(it)
            checkHolder.iconView.visibility = View.VISIBLE

        } ?: run { checkHolder.iconView.visibility = View.GONE }

        // Both null and empty subtitles hide the view.
        if (subtitle.isNullOrEmpty()) {
            checkHolder.subtitleView.visibility = View.GONE
        } else {
            checkHolder.subtitleView.visibility = View.VISIBLE
            checkHolder.subtitleView.text = subtitle
        }

        updateCheckState()
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindViews()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        // The model keeps only the latest holder it created, so later binds update that one.
        checkHolder = CheckHolder.create(context, parent)

        checkHolder.container.setOnClickListener { onCheckClicked(this, it) }

        return checkHolder
    }

    private fun onCheckClicked(adapter: CheckAdapter, view: View) {
        if (!adapter.clickable) {
            return
        }

        // A disabled but clickable row still notifies the listener, passing its unchanged checked
        // value.
        if (adapter.enabled) {
            adapter.checked = !adapter.checked
            adapter.updateCheckState()
        }

        adapter.listener?.onCheckChanged(adapter, adapter.checked)
    }
}
