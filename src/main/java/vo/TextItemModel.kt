/*
 * Renders a table row's text as a bare TextView built in code, with no layout file. The setters
 * store the text (null becomes ""), a line limit, a colour resource and highlighted parts. bind
 * hands these to the injected TextStyler using TextStyle.text.
 */
package vo

import android.content.Context
import android.text.TextUtils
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
 * A row of plain text in a table: the text, at most [setLines] lines (ellipsized), an optional
 * colour and highlighted parts ("chips") of the text.
 */
class TextItemModel : ListItemModel() {
    private val textStyler: TextStyler by inject()
    private var text: String = ""
    private var lines: Int? = null
    private var colorRes: Int? = null
    private var chips: List<HighlightedText> = emptyList()

    fun setText(text: String?) {
        this.text = text ?: ""
    }

    fun setLines(lines: Int) {
        this.lines = lines
    }

    fun setColorRes(colorRes: Int) {
        this.colorRes = colorRes
    }

    fun setChips(chips: List<HighlightedText>) {
        this.chips = chips
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        val padding = context.resources.getDimension(R.dimen.info_margin_left).toInt()
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Horizontal padding is the dimension and vertical padding is half of it: a dimension
            // of 16 px gives 16 left and right and 8 top and bottom.
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        val textView = holder.itemView as TextView
        // The line limit and end ellipsis are applied only when setLines was called; otherwise the
        // view's own settings stay as they are.
        lines?.let {
            textView.maxLines = it
            textView.ellipsize = TextUtils.TruncateAt.END
        }
        textStyler.updateTextView(textView, TextStyle.text, text, chips, colorRes)
    }
}
