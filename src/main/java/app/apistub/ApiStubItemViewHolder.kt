/*
 * Holds the views of one stub row, looked up by id once when the holder is built, so binding does
 * not search the view tree again. The Factory companion only calls the constructor.
 */
package app.apistub

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class ApiStubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var container = view.findViewById<LinearLayout>(ViewIds.apiStubItemContainer)
    var titleText = view.findViewById<TextView>(ViewIds.apiStubItemTitle)
    var descriptionText = view.findViewById<TextView>(ViewIds.apiStubItemDescription)
    var selectedIcon = view.findViewById<ImageView>(ViewIds.apiStubItemSelectedIcon)

    companion object Factory {
        fun create(view: View): ApiStubItemViewHolder {
            return ApiStubItemViewHolder(view)
        }
    }
}
