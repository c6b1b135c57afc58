/*
 * Drives a list row that shows a start and an end time and expands into two 24-hour pickers when
 * tapped. createViewHolder must run first, because it stores the context and holder and wires the
 * click and picker listeners; until then refreshViews does nothing. A picker edit changes only the
 * hour and minute of a UTC calendar, moves the end up to the start when the end is earlier,
 * redraws the row and notifies the listener.
 */
package app.ui.timeinterval

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.i18n.formatDate
import app.i18n.normalize
import app.i18n.toUtc
import app.list.items.ListItemModel
import com.tortevio.vallevel.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class TimeIntervalDelegate(private val listener: TimeIntervalListener?) : ListItemModel() {

    lateinit var context: Context
    lateinit var timeIntervalHolder: TimeIntervalViewHolder

    private var position: Int? = null
    private var editing = false
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    /**
     * Set while refreshViews writes the pickers, so that time-changed callbacks fired by those
     * writes return early instead of re-entering the change handlers.
     */
    private var suppressTimeEvents = false
    private var overrideColor: Int? = null
    /**
     * Shown in place of a time when its calendar has not been created.
     */
    private var emptyText = "-"
    private var editable = true

    /**
     * Both return null until setInterval, or the first tap into edit mode, creates the calendars.
     */
    fun getEndDate(): Date? = endCalendar?.time
    fun getStartDate(): Date? = startCalendar?.time

    private fun initEndCalendar() {
        endCalendar = Calendar.getInstance()
        endCalendar?.timeZone = TimeZone.getTimeZone("UTC")
    }

    private fun initStartCalendar() {
        startCalendar = Calendar.getInstance()
        startCalendar?.timeZone = TimeZone.getTimeZone("UTC")
    }

    private fun bindEndTime() {
        endCalendar?.time?.let { timeIntervalHolder.endValueView.text = it.formatDate("HH:mm") }
        ?: run { timeIntervalHolder.endValueView.text = emptyText }
    }

    private fun bindStartTime() {
        startCalendar?.time?.let { timeIntervalHolder.startValueView.text = it.formatDate("HH:mm") }
        ?: run { timeIntervalHolder.startValueView.text = emptyText }
    }

    /**
     * Compares full dates, not just clock times. Example: a start of 14:30 and an end of 09:00 on
     * the same day moves the end to 14:30, while an end on a later day is left alone.
     */
    private fun clampEndToStart() {
        val start = startCalendar?.time
        val end = endCalendar?.time

        if (start != null && end != null && start > end) {
            endCalendar?.time = start
        }
    }

    /**
     * Does nothing unless editable. Entering edit mode creates any missing calendar and sets it to
     * the current time passed through toUtc, so the pickers have a value to show.
     */
    private fun toogle(view: View) {
        if (editable) {
            editing = !editing

            if (editing) {
                if (startCalendar?.time == null) {
                    initStartCalendar()
                    startCalendar?.time = Date().toUtc()
                }

                if (endCalendar?.time == null) {
                    initEndCalendar()
                    endCalendar?.time = Date().toUtc()
                }
            }

            refreshViews()
        }
    }

    /**
     * Only the hour and minute change, and the calendar's day stays as it was set. If the calendar
     * was never created, the set calls are skipped but the listener is still notified.
     */
    private fun startChanged(view: TimePicker, hour: Int, minute: Int) {
        if (suppressTimeEvents) return
        startCalendar?.set(Calendar.HOUR_OF_DAY, hour)
        startCalendar?.set(Calendar.MINUTE, minute)
        clampEndToStart()
        refreshViews()

        listener?.onIntervalChanged(this)
    }

    private fun endChanged(view: TimePicker, hour: Int, minute: Int) {
        if (suppressTimeEvents) return
        endCalendar?.set(Calendar.HOUR_OF_DAY, hour)
        endCalendar?.set(Calendar.MINUTE, minute)
        clampEndToStart()
        refreshViews()

        listener?.onIntervalChanged(this)
    }

    fun setEnabledState(enabled: Boolean) {
        editable = enabled
    }

    /**
     * Replaces both calendars on every call. A null argument leaves that calendar at the moment of
     * the call rather than clearing it, so the getters then return the current time. The row is
     * not redrawn here, so call refreshViews afterwards.
     */
    fun setInterval(start: Date?, end: Date?) {
        initStartCalendar()
        start?.let { startCalendar?.time = it }
        initEndCalendar()
        end?.let { endCalendar?.time = it }
    }

    fun refreshViews() {
        // Without a holder there are no views to update, so calls made before createViewHolder are
        // ignored.
        if (!::timeIntervalHolder.isInitialized) {
            return
        }

        if (this.highlighted) {
            timeIntervalHolder.cellContainer.minimumHeight = context.resources.getDimension(R.dimen.table_details_cell_advanced_height).toInt()
        } else {
            timeIntervalHolder.cellContainer.minimumHeight = context.resources.getDimension(R.dimen.info_cell_height).toInt()
        }

        timeIntervalHolder.startTitleView.text = normalize("start_time")
        timeIntervalHolder.endTitleView.text = normalize("end_time")

        bindStartTime()
        bindEndTime()

        // Colour precedence is the editing selection colour first, then overrideColor, then the
        // editable title colour, and otherwise the not-editable colour.
        var colorRes = R.color.info_value_text_view_not_editable_color

        if (editing) {
            colorRes = R.color.info_value_text_view_selection_color
        } else {
            if (overrideColor != null) {
                colorRes = overrideColor!!
            } else {
                if (editable) {
                    colorRes = R.color.info_title_text_view_color
                }
            }
        }

        timeIntervalHolder.startValueView.setTextColor(ContextCompat.getColor(context, colorRes))
        timeIntervalHolder.endValueView.setTextColor(ContextCompat.getColor(context, colorRes))

        startCalendar?.let {
            suppressTimeEvents = true
            timeIntervalHolder.startPicker.currentHour = it.get(Calendar.HOUR_OF_DAY)
            timeIntervalHolder.startPicker.currentMinute = it.get(Calendar.MINUTE)
            suppressTimeEvents = false
        }
        endCalendar?.let {
            suppressTimeEvents = true
            timeIntervalHolder.endPicker.currentHour = it.get(Calendar.HOUR_OF_DAY)
            timeIntervalHolder.endPicker.currentMinute = it.get(Calendar.MINUTE)
            suppressTimeEvents = false
        }

        timeIntervalHolder.startPicker.isEnabled = editable
        timeIntervalHolder.endPicker.isEnabled = editable

        if (editing) {
            timeIntervalHolder.advancedContainer.visibility = View.VISIBLE
        } else {
            timeIntervalHolder.advancedContainer.visibility = View.GONE
        }
    }

    /**
     * Draws into the holder saved by createViewHolder; the holder passed in is not used.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        this.position = position

        refreshViews()
    }

    /**
     * Stores the new holder and context in this delegate, so refreshViews and the handlers target
     * the most recently created holder.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.timeIntervalHolder = TimeIntervalViewHolder.create(context, parent)
        this.timeIntervalHolder.startPicker.setIs24HourView(true)
        this.timeIntervalHolder.endPicker.setIs24HourView(true)

        timeIntervalHolder.cellContainer.setOnClickListener { view -> toogle(view) }

        timeIntervalHolder.startPicker.setOnTimeChangedListener { view, hour, minute ->
            startChanged(
                view,
                hour,
                minute
            )
        }
        timeIntervalHolder.endPicker.setOnTimeChangedListener { view, hour, minute ->
            endChanged(
                view,
                hour,
                minute
            )
        }

        return timeIntervalHolder
    }
}
