/*
 * Inflates an edit-field row from a layout chosen by the caller and caches its container, label,
 * input and character-limit views for the item that binds them.
 */
package app.tableedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.list.items.BaseViewHolder
import com.tortevio.unified.ViewIds

class EditTextHolder(view: View) : BaseViewHolder(view) {

    companion object {

        fun create(
            context: Context, parent: ViewGroup, @LayoutRes layoutRes: Int
        ): EditTextHolder {
            // attachToRoot is false because the RecyclerView, not this call, adds the row to
            // parent.
            val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            return EditTextHolder(view)
        }
    }

    /**
     * Each lookup assigns a platform type to a non-null property, so a layout missing any of these
     * four ids fails when the holder is built.
     */
    val container: LinearLayout = view.findViewById(ViewIds.editTextContainer)
    val label: TextView = view.findViewById(ViewIds.labelTextView)
    val editText: EditText = view.findViewById(ViewIds.editText)
    val limitTextView: TextView = view.findViewById(ViewIds.limitTextView)
}
