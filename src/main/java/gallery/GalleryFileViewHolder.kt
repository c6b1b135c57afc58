/*
 * Holds one file cell's views: a square container whose tap previews or restores the file, a card
 * faded while the file is marked, the image, and a button that toggles the mark. The adapter binds
 * all of them on each bind.
 */
package gallery

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.uicontrols.SquareRelativeLayout

class GalleryFileViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val container: SquareRelativeLayout
    val card: CardView
    val image: ImageView
    val button: ImageButton

    init {
        container = view.findViewById(ViewIds.galleryFileContainer)
        card = view.findViewById(ViewIds.galleryFileCard)
        image = view.findViewById(ViewIds.galleryFileImage)
        button = view.findViewById(ViewIds.galleryFileButton)
    }
}
