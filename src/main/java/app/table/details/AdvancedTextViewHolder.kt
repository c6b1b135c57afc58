/*
 * Keeps references to the child views of the advanced text row layout, each looked up once when
 * the holder is constructed. The Factory create method inflates that layout against the given
 * parent without attaching it and wraps the result in a new holder. Every lookup expects its id to
 * exist in that layout.
 */
package app.table.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class AdvancedTextViewHolder(
    view: View
) : BaseViewHolder(
    view
) {
    val parentLayout: RelativeLayout = view.findViewById(ViewIds.parentLayout)
    val titleTextView: TextView = view.findViewById(ViewIds.titleTextView)
    val valueTextView: TextView = view.findViewById(ViewIds.valueTextView)
    val iconImageView: ImageView = view.findViewById(ViewIds.iconImageView)
    val iconContainerLayout: LinearLayout = view.findViewById(ViewIds.iconContainerLayout)
    val disclosureImageView: ImageView = view.findViewById(ViewIds.disclosureImageView)
    val disclosureIndicatorImageView: ImageView = view.findViewById(ViewIds.disclosureIndicatorImageView)
    val disclosureContainerLayout = view.findViewById<LinearLayout>(ViewIds.disclosureContainerLayout)

    companion object Factory {
        fun create(context: Context, parent: ViewGroup): AdvancedTextViewHolder {
            // attachToRoot is false here; the parent is still passed so that its layout parameters
            // are applied to the inflated row.
            val view = LayoutInflater.from(context).inflate(R.layout.table_details_advanced_text_view_holder_layout, parent, false)
            return AdvancedTextViewHolder(view)
        }
    }
}
