/*
 * A RecyclerView row model for one optional date value, shown as formatted text or as a checkbox,
 * with date and time pickers that open below the row. createViewHolder must run first: it stores
 * the context and the single DateHolder and wires the listeners. bind and ensureDate then call
 * refreshView, which pushes the model state into the views. Picker edits write into the calendar,
 * go through clampToLimits, are redrawn and are reported to the listener. The updatingDate and
 * updatingTime flags keep refreshView's own picker updates from being read back as user edits.
 */
package app.ui.datefield

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.i18n.formatDate
import app.i18n.toUtc
import app.list.items.ListItemModel
import com.tortevio.vallevel.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/*
 Class:          SummaryFieldItem
 Purpose:        Summary cell composed of a date value and date/time pickers for table details screen
*/
class SummaryFieldItem(private val listener:SummaryFieldListener?) : ListItemModel() {

    /**
     * Whether the pickers are open. Row clicks and the checkbox toggle it, and ensureDate seeds a
     * missing date only while it is true.
     */
    var expanded: Boolean = false
    /**
     * The current value, kept in UTC by setDate. Null means no date: the label shows emptyText and
     * refreshView leaves the pickers as they are.
     */
    private var calendar: Calendar? = null
    val date: Date?
        get() = calendar?.time

    var minDate: Date? = null
    var maxDate: Date? = null
    var summary: String? = null
    private var highlightColor: Int? = null
    private var position: Int? = null
    lateinit var dateHolder: DateHolder
    lateinit var context:Context
    /**
     * Set while refreshView calls datePicker.updateDate, so the date listener ignores that call.
     */
    private var updatingDate:Boolean = false
    /**
     * Starts true, so time-picker callbacks are ignored until refreshView has pushed a non-null
     * calendar into the pickers.
     */
    private var updatingTime:Boolean = true


    private var emptyText = "-"


    private fun applyWideLayout() {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // Full-width params replace any negative margins left on the date picker by
        // scalePickersToFit in an earlier dateAndTime pass.
        dateHolder.datePicker.layoutParams = lp
    }

    // Scales both pickers down so that they fit side by side in the row
    private fun scalePickersToFit(item: View) {
        // UNSPECIFIED measuring gives each picker's natural size, so the sum is the width needed
        // to fit both unscaled.
        dateHolder.datePicker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        dateHolder.timePicker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val datePickerWidth = dateHolder.datePicker.measuredWidth + dateHolder.timePicker.measuredWidth

        val available:Int
        // Highlighted rows subtract the advanced-cell left margin, its right margin and twice the
        // second right margin, instead of the plain info margins.
        if (this.highlighted) {
            val leftMargin = context.resources.getDimension(R.dimen.table_details_cell_advanced_left).toInt()
            val rightSmallMargin = context.resources.getDimension(R.dimen.table_details_cell_advanced_right).toInt()
            val rightBigMargin = context.resources.getDimension(R.dimen.table_details_cell_advanced_right).toInt()
            available = item.getWidth() - leftMargin - rightSmallMargin - rightBigMargin * 2
        } else {
            val leftSmallMargin = context.resources.getDimension(R.dimen.info_margin_left).toInt()
            val rightSmallMargin = context.resources.getDimension(R.dimen.info_margin_right).toInt()
            available = item.width - leftSmallMargin - rightSmallMargin
        }

        val margins = context.resources.getDimension(R.dimen.table_details_date_time_pickers_horizontal_margin).toInt() * 2
        val targetWidth = available - margins

        // Skips scaling when the row has not been laid out yet (width 0 makes targetWidth
        // negative) or when the pickers already fit.
        if (datePickerWidth > 0 && targetWidth > 0 && datePickerWidth > targetWidth) {
            // Example: pickers 300 + 200 = 500 wide and targetWidth 400 give scale 0.8 for both.
            val scale = targetWidth.toFloat() / datePickerWidth

            dateHolder.datePicker.scaleX = scale
            dateHolder.datePicker.scaleY = scale
            dateHolder.timePicker.scaleX = scale
            dateHolder.timePicker.scaleY = scale

            // Scaling does not change layout size and shrinks around the centre. Negative margins
            // of half the lost size on each side reclaim the space: a 300×400 picker at 0.8 gets
            // margins of -30 and -40.
            val widthDelta =  dateHolder.datePicker.measuredWidth * (1.0 - scale) / 2.0
            val heightDelta =  dateHolder.datePicker.measuredHeight * (1.0 - scale) / 2.0

            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

            val ww = -(widthDelta).toInt()
            val hh =  -(heightDelta).toInt()
            lp.setMargins(ww, hh, ww, hh)
            dateHolder.datePicker.layoutParams = lp

            val widthDelta2 =  dateHolder.timePicker.measuredWidth * (1.0 - scale) / 2.0
            val heightDelta2 =  dateHolder.timePicker.measuredHeight * (1.0 - scale) / 2.0
            val lp2 = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

            val w2 = -(widthDelta2).toInt()
            val h2 =  -(heightDelta2).toInt()
            lp2.setMargins(w2, h2, w2, h2)
            dateHolder.timePicker.layoutParams = lp2
        }
    }


    private fun updateDateLabel() {
        // Uses datePattern for every dateType, so time-only fields still show the date pattern.
        val dateText = calendar?.time?.let { dateOnly ->
            dateOnly.formatDate(datePattern)
        } ?: emptyText
        dateHolder.valueView.text = dateText
    }


    var datePattern = "dd/MM/yyyy"
    var dateType = DateFormatType.date

    var editable:Boolean = true
    private fun clampToLimits() {

        // Checks run in order: past, future, minDate, maxDate. A later check overrides an earlier
        // one. With allowPast false and minDate tomorrow, a date of yesterday becomes now and then
        // minDate. If minDate is after maxDate, maxDate wins.
        val now = Date().toUtc()

        if (!allowPast) {
            val d = calendar?.time
            if (d != null && d.before(Date().toUtc())) {
                calendar?.time = now
            }
        }

        if (!allowFuture) {
            val d = calendar?.time
            if (d != null && d.after(Date().toUtc())) {
                calendar?.time = now
            }
        }

        // Local copies let the nullable properties smart-cast inside the checks.
        val minDate = minDate
        if (minDate != null) {
            val d = calendar?.time
            if (d != null && d.before(minDate.toUtc())) {
                calendar?.time = minDate.toUtc()
            }
        }

        val maxDate = maxDate
        if (maxDate != null) {
            val d = calendar?.time
            if (d != null && d.after(maxDate.toUtc())) {
                calendar?.time = maxDate.toUtc()
            }
        }
    }

    var allowPast = true
    var allowFuture = true

    var displayMode = DisplayMode.dateDescription

    /**
     * A null date is ignored and keeps the previous value. Only clearDate removes it. The calendar
     * is UTC, so refreshView reads UTC fields into the pickers.
     */
    fun setDate(date: Date?) {
        if (date != null) {
            calendar = Calendar.getInstance()
            calendar?.timeZone = TimeZone.getTimeZone("UTC")
            calendar?.time = date
        }
    }

    /** Drops the date, so that opening the field again seeds the current time (ensureDate). */
    fun clearDate() {
        calendar = null
    }

    /**
     * Seeds the current time only when the pickers are open and no date exists. It always
     * refreshes, so callers can use it after changing expanded.
     */
    fun ensureDate() {
        if (expanded) {
            if (calendar?.time == null) {
                setDate(Date().toUtc())
            }
        }
        refreshView()
    }


    fun refreshView() {
        // Property changes made before createViewHolder are applied on the first bind.
        if (!::dateHolder.isInitialized) return

        when (dateType) {
            DateFormatType.dateAndTime -> {
                dateHolder.datePicker.visibility = View.VISIBLE
                dateHolder.timePicker.visibility = View.VISIBLE
                // Scales against the row's root view width, which is 0 before the first layout and
                // then leaves the pickers unscaled.
                scalePickersToFit(dateHolder.rootView)
            }
            DateFormatType.date -> {
                dateHolder.datePicker.visibility = View.VISIBLE
                dateHolder.timePicker.visibility = View.GONE
                applyWideLayout()
            }
            DateFormatType.time -> {
                dateHolder.datePicker.visibility = View.GONE
                dateHolder.timePicker.visibility = View.VISIBLE
                applyWideLayout()
            }
        }
        if (highlighted) {
            val minHeight = context.resources.getDimension(R.dimen.table_details_cell_advanced_height).toInt()
            dateHolder.rowLayout.minimumHeight = minHeight
        } else {
            val minHeight = context.resources.getDimension(R.dimen.info_cell_height).toInt()
            dateHolder.rowLayout.minimumHeight = minHeight

        }
        when (displayMode) {
            DisplayMode.dateDescription -> {
                dateHolder.valueView.visibility = View.VISIBLE
                dateHolder.checkBox.visibility = View.GONE
            }
            DisplayMode.switchControl -> {
                dateHolder.checkBox.visibility = View.VISIBLE
                dateHolder.valueView.visibility = View.GONE
            }
        }

        dateHolder.checkBox.isChecked = expanded
        dateHolder.labelView.text =   summary ?: ""
        updateDateLabel()
        // Open rows always use the selection color. Otherwise highlightColor, when set, wins over
        // the editable and not-editable colors.
        val color:Int = if (expanded) {
            R.color.info_value_text_view_selection_color
        } else {
            highlightColor ?: if (editable) {
                R.color.info_value_text_view_editable_color
            } else {
                R.color.info_value_text_view_not_editable_color
            }
        }

        dateHolder.valueView.setTextColor(ContextCompat.getColor(context, color))

        // Flags are raised around each programmatic update so the picker listeners do not clamp,
        // refresh and report again.
        calendar?.let { cal:Calendar ->
            updatingDate = true
            dateHolder.datePicker.updateDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH))
            updatingDate = false

            updatingTime = true
            dateHolder.timePicker.currentHour = cal.get(Calendar.HOUR_OF_DAY)
            dateHolder.timePicker.currentMinute = cal.get(Calendar.MINUTE)
            updatingTime = false
        }

        dateHolder.datePicker.isEnabled = editable
        dateHolder.timePicker.isEnabled = editable

        if (expanded) {
            dateHolder.detailsLayout.visibility = View.VISIBLE
        } else {
            dateHolder.detailsLayout.visibility = View.GONE

        }
    }

    /**
     * Refreshes the DateHolder stored in createViewHolder. The holder argument is not used.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        this.position = position
        refreshView()
    }

    /**
     * Stores the context and holder that every later refreshView uses, and sets the time picker to
     * 24-hour display.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.dateHolder = DateHolder.create(context, parent)
        dateHolder.timePicker.setIs24HourView(true)

        // Row clicks reach the listener indirectly. refreshView sets checkBox.isChecked, and when
        // that changes the state, the checked-change listener below fires onExpandedChanged.
        dateHolder.rowLayout.setOnClickListener {view ->
            if (editable) {
                expanded = !expanded
                ensureDate()
            }
        }
        dateHolder.checkBox.setOnCheckedChangeListener {view, checked ->
            if (editable) {
                expanded = checked
                ensureDate()
                listener?.onExpandedChanged(this, checked)
            }
        }
        // An edit writes hour and minute into the UTC calendar, clamps it, redraws it and reports
        // it. With no calendar, the edit is dropped but the listener still gets null.
        dateHolder.timePicker.setOnTimeChangedListener { _, hour, minute ->
            if (!updatingTime) {
                calendar?.set(Calendar.HOUR_OF_DAY, hour)
                calendar?.set(Calendar.MINUTE, minute)
                clampToLimits()
                refreshView()
                listener?.onDateChanged(this, calendar?.time)
            }
        }
        // The initial 0,0,0 date is only a placeholder. refreshView overwrites it once a calendar
        // exists. Month arrives zero-based, matching Calendar.MONTH.
        dateHolder.datePicker.init(0,0,0) { _, year, month, day ->
            if (!updatingDate) {
                calendar?.set(year, month, day)
                clampToLimits()
                refreshView()
                listener?.onDateChanged(this, calendar?.time)
            }
        }

        return dateHolder
    }

}
