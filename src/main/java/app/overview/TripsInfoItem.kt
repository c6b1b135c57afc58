/*
 * Keeps the data of one trips info row and writes it into a TripsInfoHolder on bind. The setters
 * only store values. bind sets every view each time and clears the icons when their resource is
 * null, so a recycled holder keeps no icon from its previous row. The holder comes from
 * createViewHolder, or on later binds from the holder RecyclerView passes.
 */
package app.overview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

class TripsInfoItem : ListItemModel() {

    lateinit var infoHolder: TripsInfoHolder
    lateinit var context: Context

    private var title: String? = null
    private var value: String? = null
    private var subtitle: String? = null
    private var extraVisible: Boolean = false
    private var extraText: String? = null
    private var iconRes: Int? = null
    private var extraIconRes: Int? = null

    fun setIconRes(iconRes: Int?) {
        this.iconRes = iconRes
    }

    fun setExtraIconRes(extraIconRes: Int?) {
        this.extraIconRes = extraIconRes
    }

    fun setExtraText(extraText: String?) {
        this.extraText = extraText
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun setExtraVisible(extraVisible: Boolean) {
        this.extraVisible = extraVisible
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setValue(value: String?) {
        this.value = value
    }

    fun bind() {
        if (iconRes != null) {
            infoHolder.iconView.setImageResource(iconRes!!)
        } else {
            infoHolder.iconView.setImageDrawable(null)
        }

        infoHolder.titleView.text = title
        infoHolder.valueView.text = value

        // An empty or null subtitle hides its view rather than leaving a blank line. The old text
        // stays in the hidden view until a non-empty subtitle replaces it.
        if (!subtitle.isNullOrEmpty()) {
            infoHolder.subtitleView.text = subtitle
            infoHolder.subtitleView.visibility = View.VISIBLE
        } else {
            infoHolder.subtitleView.visibility = View.GONE
        }

        // Only extraVisible decides whether the extra section shows. extraText and extraIconRes
        // are written either way; for example, a null extraText with extraVisible true shows the
        // container with empty text.
        if (extraVisible) {
            infoHolder.extraContainer.visibility = View.VISIBLE
        } else {
            infoHolder.extraContainer.visibility = View.GONE
        }

        infoHolder.extraText.text = extraText

        if (extraIconRes != null) {
            infoHolder.extraIcon.setImageResource(extraIconRes!!)
        } else {
            infoHolder.extraIcon.setImageDrawable(null)
        }
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        infoHolder = holder as TripsInfoHolder
        bind()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        infoHolder = TripsInfoHolder.create(context, parent)
        return infoHolder
    }
}
