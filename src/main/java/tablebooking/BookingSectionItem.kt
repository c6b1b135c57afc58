/*
 * Shows one text with highlighted spans as a list row. setText and setHighlights store the data,
 * and createViewHolder builds a bare padded TextView in code. bind then hands that view, the text
 * and the highlights to the Koin-injected TextStyler.
 */
package tablebooking

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import com.tortevio.vallevel.R
import org.koin.core.component.inject

/**
 * The notice row of a booking form: a text whose highlighted parts the app's text styler marks.
 */
class BookingSectionItem : ListItemModel() {
    private val textStyler: TextStyler by inject()
    private var text: String = ""
    private var highlights: List<HighlightedText> = emptyList()

    fun setText(text: String?) {
        // Null becomes an empty string, so bind always passes text.
        this.text = text ?: ""
    }

    fun setHighlights(highlights: List<HighlightedText>) {
        this.highlights = highlights
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        val padding = context.resources.getDimension(R.dimen.info_margin_left).toInt()
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Vertical padding is half the side padding; for example, 16px gives 16 on the sides
            // and 8 on top and bottom.
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because the itemView is the TextView made in createViewHolder.
        textStyler.updateTextView(holder.itemView as TextView, TextStyle.text, text, highlights)
    }
}
