package spacing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

/**
 * An empty row that puts vertical space between groups of a list.
 */
class SpaceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(context: Context, parent: ViewGroup): SpaceViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.space_cell, parent, false)
            return SpaceViewHolder(view)
        }
    }
}
