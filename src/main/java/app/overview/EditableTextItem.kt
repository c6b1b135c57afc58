/*
 * Shows a detail value in a details row. When the item is editable but its value is blank, it
 * shows a missing hint in the error color instead. bind runs the base binding first, then showText
 * sets the text and color, or hides the view when there is nothing to show.
 */
package app.overview

import android.view.View
import androidx.core.content.ContextCompat
import i18n.normalize
import com.tortevio.vallevel.R
import ui.details.DetailsItem
import ui.details.DetailsItemListener

class EditableTextItem(listener: DetailsItemListener) : DetailsItem(listener) {

    private var editable = false

    private fun showValue() {
        showText(detail, detailColor)
    }

    private fun showMissing() {
        showText(normalize("missing_intention"), R.color.error_color)
    }

    /**
     * Null or empty text hides the view. With no explicit color, disclosureVisible picks the
     * color: the editable color when the disclosure shows, and the not-editable color otherwise.
     */
    private fun showText(text: String?, textColor: Int?) {
        if (text != null && text.isNotEmpty()) {
            textViewHolder.detailView.text = text

            val colorId = textColor?.let { ContextCompat.getColor(context, it) } ?: if (disclosureVisible) {
                ContextCompat.getColor(context, R.color.info_value_text_view_editable_color)
            }
            else {
                ContextCompat.getColor(context, R.color.info_value_text_view_not_editable_color)
            }

            textViewHolder.detailView.setTextColor(colorId)
            textViewHolder.detailView.visibility = View.VISIBLE
        }
        else {
            textViewHolder.detailView.visibility = View.GONE
        }
    }

    override fun bind() {
        super.bind()

        // A blank detail on an editable item shows the missing hint instead
        val text = detail?.trim()
        if (text.isNullOrEmpty()) {
            if (editable) {
                showMissing()
            } else {
                showValue()
            }
        }
        else {
            showValue()
        }
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }
}
