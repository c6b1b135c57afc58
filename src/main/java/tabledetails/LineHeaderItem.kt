/*
 * A list model for a header row with optional title text and a divider. createViewHolder must run
 * before bind or updateViews, because it sets the lateinit holder that both read. bind ignores its
 * holder argument and refreshes the most recently created holder from the stored text and divider
 * flag.
 */
package tabledetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

class LineHeaderItem : ListItemModel() {

    var text: String? = null

    private var showDivider : Boolean = false

    lateinit var lineHeaderHolder: LineHeaderHolder
    lateinit var context: Context

    /**
     * The inherited dividerVisible and visible flags start false, while this item's own divider
     * starts shown.
     */
    init {
        dividerVisible = false
        visible = false

        showDivider = true
    }

    fun setShowDivider(shouldShowDivider: Boolean){
        this.showDivider = shouldShowDivider
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context

        lineHeaderHolder = LineHeaderHolder.createHolder(context, parent)

        return lineHeaderHolder
    }

    fun setText2(text: String?) {
        this.text = text
    }

    fun updateViews(){
        // A null or empty text hides the title, and any other text shows the title with that text.
        text?.let { text ->
            if (text != "") {
                lineHeaderHolder.titleView.visibility = View.VISIBLE
                lineHeaderHolder.titleView.text = text
            } else {
                lineHeaderHolder.titleView.visibility = View.GONE
            }
        } ?: run {
            lineHeaderHolder.titleView.visibility = View.GONE
        }

        if(showDivider){
            lineHeaderHolder.dividerView.visibility = View.VISIBLE
        } else {
            lineHeaderHolder.dividerView.visibility = View.GONE
        }
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {

        updateViews()
    }
}
