/*
 * Holds the square add tile of the gallery grid; the adapter binds its click and dims it once the
 * file limit is reached.
 */
package gallery

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.uicontrols.SquareLinearLayout

class AddHeaderViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val addLayout: SquareLinearLayout

    init {
        addLayout = view.findViewById<SquareLinearLayout>(ViewIds.galleryAddLayout)
    }
}
