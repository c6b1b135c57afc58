/*
 * Wraps one inflated radio-group row, looking up its title text, container layout and radio group
 * by id once at construction so callers reuse the references.
 */
package app.table.radio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class RadioGroupHolder(view: View) : BaseViewHolder(view) {

    val titleView: TextView = view.findViewById(ViewIds.radioGroupTitle)
    private val container: LinearLayout = view.findViewById(ViewIds.radioGroupContainer)
    val radioGroup: RadioGroup = view.findViewById(ViewIds.radioGroup)

    companion object Factory {

        // Inflates with attachToRoot false: parent supplies layout params, while adding the view
        // is left to the RecyclerView.
        fun create(context: Context, parent: ViewGroup): RadioGroupHolder =
            LayoutInflater
                .from(context)
                .inflate(R.layout.table_details_radio_group_holder_layout, parent, false)
                .let { RadioGroupHolder(it) }

    }

}
