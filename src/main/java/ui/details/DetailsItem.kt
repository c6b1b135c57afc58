/*
 * Describes one row of a details list, with a title, a value, an optional detail line, an optional
 * disclosure icon and a loading state that swaps the value for a spinner. createViewHolder
 * inflates the row, keeps the holder and context on the item and sends row clicks to the listener.
 * bind then copies the item's fields into those views. bind does nothing until createViewHolder
 * has run, and fields changed later appear only after bind is called again.
 */
package ui.details

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import com.tortevio.vallevel.R

open class DetailsItem(private val listener: DetailsItemListener?) : ListItemModel() {

    /**
     * Set by createViewHolder; the item keeps only the latest holder it created.
     */
    lateinit var textViewHolder: DetailsViewHolder
    lateinit var context: Context
    var value: String? = null
    /**
     * Color resource id; when set it is used for the value text whatever readOnly says.
     */
    var editableColor: Int? = null
    var centerVertically: Boolean = false
    var detail: String? = null
    var detailColor: Int? = null
    /**
     * When true a null value shows placeholder; when false a null value shows as empty text.
     */
    var useHint: Boolean = false
    var readOnly: Boolean = false
    var disclosureVisible: Boolean = false
    var loading = false
    var title: String? = null
    var titleColor: Int? = null
    var placeholder = "-"
    /**
     * Read at click time, so changing it takes effect without rebinding.
     */
    var clickable = true

    open fun bind() {

        // Returns quietly before createViewHolder has run, since reading the lateinit holder would
        // throw.
        if (!this::textViewHolder.isInitialized) {
            return
        }
        textViewHolder.titleView.text = title ?: ""
        if (useHint) {
            textViewHolder.valueView.text = value ?: placeholder
        } else {
            textViewHolder.valueView.text = value ?: ""
        }

        // A null or empty detail hides the view as GONE so it takes no space; its earlier text is
        // not cleared.
        val isDetailEmpty = detail.isNullOrEmpty()
        if (isDetailEmpty) {
            textViewHolder.detailView.visibility = View.GONE
        } else {
            textViewHolder.detailView.text = detail
            textViewHolder.detailView.visibility = View.VISIBLE
        }

        // Precedence is editableColor, then the not-editable color when readOnly, else the
        // editable color; for example readOnly true with editableColor set still uses
        // editableColor.
        val textColor: Int = if (editableColor != null) {
            ContextCompat.getColor(context, editableColor!!.toInt())
        } else if (readOnly) {
            ContextCompat.getColor(context, R.color.info_value_text_view_not_editable_color)
        } else {
            ContextCompat.getColor(context, R.color.info_value_text_view_editable_color)
        }
        textViewHolder.valueView.setTextColor(textColor)
        // Value view is either centered vertically or aligned to the top
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if (centerVertically) {
            layoutParams.gravity = Gravity.CENTER_VERTICAL
        } else {
            layoutParams.gravity = Gravity.TOP
        }
        textViewHolder.valueView.layoutParams = layoutParams

        // Same precedence as the value color, with detailColor in place of editableColor.
        val detailTextColor: Int = if (detailColor != null) {
            ContextCompat.getColor(context, detailColor!!.toInt())
        } else if (readOnly) {
            ContextCompat.getColor(context, R.color.info_value_text_view_not_editable_color)
        } else {
            ContextCompat.getColor(context, R.color.info_value_text_view_editable_color)
        }
        textViewHolder.detailView.setTextColor(detailTextColor)

        // titleColor goes straight to setTextColor as a color value, not through ContextCompat;
        // when null the title keeps whatever color it already had, possibly from an earlier bind.
        if (titleColor != null) {
            textViewHolder.titleView.setTextColor(titleColor!!)
        }
        // Loading keeps the value's space with INVISIBLE but hides the disclosure whatever
        // disclosureVisible says.
        if (loading) {
            textViewHolder.progressBar.visibility = View.VISIBLE
            textViewHolder.valueView.visibility = View.INVISIBLE
            textViewHolder.disclosureContainer.visibility = View.GONE
        } else {
            textViewHolder.progressBar.visibility = View.GONE
            textViewHolder.valueView.visibility = View.VISIBLE
            if (disclosureVisible) {
                // The inherited highlighted flag selects the dark disclosure icon.
                if (highlighted) {
                    textViewHolder.disclosureIcon.setImageResource(R.drawable.icon_disclosure_standard_dark)
                } else {
                    textViewHolder.disclosureIcon.setImageResource(R.drawable.icon_disclosure_standard)
                }
                textViewHolder.disclosureContainer.visibility = View.VISIBLE
            } else {
                textViewHolder.disclosureContainer.visibility = View.GONE
            }
        }
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        // Saved for the color lookups in bind.
        this.context = context
        textViewHolder = DetailsViewHolder.create(context, parent)
        // The listener receives this item rather than a position; with a null listener clicks do
        // nothing.
        textViewHolder.rootLayout.setOnClickListener {
            if (clickable) {
                listener?.onDetailsItemClick(this)
            }
        }

        return textViewHolder
    }

    /**
     * The holder and position arguments are ignored; bind works on the holder saved by
     * createViewHolder.
     */
    override fun bind(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bind()
    }
}
