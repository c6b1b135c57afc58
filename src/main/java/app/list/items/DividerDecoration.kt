/*
 * Draws a divider over the list under each child but the last, across the padded width, and skips
 * base holders that are not expanded.
 */
package app.list.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

internal class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.divider_layout)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        // Stopping one short leaves no divider under the last visible child.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            // No divider below holders that are not expanded.
            val visible = (parent.findContainingViewHolder(child) as? BaseViewHolder)?.expanded != false
            val divider = divider
            if (visible && divider != null) {
                // The divider starts at the child's bottom edge. Because onDrawOver runs after the
                // children draw, it covers the top of the next child.
                val top = child.bottom
                val bottom = top + divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }
}
