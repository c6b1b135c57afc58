package loading

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/**
 * The row at the end of a paged list while the next page loads: a spinner, centred.
 */
class LoadingCellViewHolder(view: FrameLayout) : RecyclerView.ViewHolder(view) {
    companion object Factory {
        fun create(context: Context, parent: ViewGroup): LoadingCellViewHolder {
            val row = FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(ProgressBar(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            return LoadingCellViewHolder(row)
        }
    }
}
