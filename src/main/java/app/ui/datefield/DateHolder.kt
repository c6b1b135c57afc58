/*
 * Wraps the inflated date row layout and looks up its label, value text, checkbox, row, details
 * container and date and time pickers once, by id, when the holder is built. SummaryFieldItem
 * creates it through Factory.create and then reads and writes these views directly.
 */
package app.ui.datefield

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

/*
 Class:          DateHolder
 Purpose:        Holds resource references for the
                 table details date row.
 Used:           SummaryFieldItem
*/
class DateHolder(view:View) : BaseViewHolder(view) {
    /**
     * Each lookup runs once, against the view passed in, so that view must be the date row layout
     * inflated in create.
     */
    private val headerLayout = view.findViewById<LinearLayout>(ViewIds.dateHeaderLayout)
    val checkBox: CheckBox = view.findViewById(ViewIds.dateCheckBox)
    val rowLayout: LinearLayout = view.findViewById(ViewIds.dateRowLayout)
    val labelView: TextView = view.findViewById(ViewIds.dateLabel)
    val valueView: TextView = view.findViewById(ViewIds.dateValue)
    val datePicker: DatePicker = view.findViewById(ViewIds.datePicker)
    val timePicker: TimePicker = view.findViewById(ViewIds.timePicker)
    val detailsLayout = view.findViewById<LinearLayout>(ViewIds.dateDetailsLayout)
    companion object Factory {
        fun create(context: Context, parent:ViewGroup):DateHolder {
            val inflater = LayoutInflater.from(context)
            // Inflates with attachToRoot false, so the parent is used only for layout params and
            // the RecyclerView attaches the row itself.
            val view = inflater.inflate(R.layout.table_details_date_holder_layout, parent, false)
            return DateHolder(view)
        }
    }
}
