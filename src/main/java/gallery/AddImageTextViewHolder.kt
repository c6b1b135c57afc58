/*
 * Holds the text cell that the adapter adds after the add tile in an editable gallery with no
 * files.
 */
package gallery

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class AddImageTextViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
    val textView: TextView

    init {
        textView = view.findViewById(ViewIds.addImageText)
    }
}
