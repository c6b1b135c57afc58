/*
 * Shows driver-ID beacons in a RecyclerView as swipe-to-reveal rows with a delete button. Rows are
 * bound from the list given to setBeacons. Each row's swipe state is tracked by ViewBinderHelper
 * under the beacon's deviceId as a string, so opening, locking and closing all go through that
 * key. Scrolling or tapping a row's copyAllLayout closes every open row, and delete closes its row
 * before passing the beacon to the listener.
 */
package driveridbeacons

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.ViewBinderHelper
import app.i18n.formatDate
import app.i18n.normalize
import app.mapping.nameSummary
import app.model5.Beacon
import app.ui.ListDividerDecoration

class DriverIdBeaconsAdapter(private val context: Context, private val listener: DriverIdBeaconDeleteListener?) : RecyclerView.Adapter<DriverIdBeaconViewHolder>() {
    private var beacons: List<Beacon> = emptyList()
    private val viewBinder: ViewBinderHelper = ViewBinderHelper()

    init {
        // With this set, opening one row's swipe closes any other open row.
        viewBinder.setOpenOnlyOne(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverIdBeaconViewHolder {
        return DriverIdBeaconViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: DriverIdBeaconViewHolder, position: Int) {
        val beacon = beacons[position]

        // The labels are localized again on every bind.
        holder.majorLabelText.text = "major".normalize()
        holder.minorLabelText.text = "minor".normalize()
        holder.deleteButton.text = "delete".normalize()

        holder.majorValueText.text = beacon.majorId
        holder.minorValueText.text = beacon.minorId

        val machine = beacon.lastReportedMachine

        // The machine details block shows only when the beacon has a last reported machine; a null
        // lastCommunicationTime leaves the date text null.
        if (machine != null) {
            holder.detailsLayout.isVisible = true
            holder.deviceNameText.text = machine.nameSummary
            holder.dateText.text = machine.lastCommunicationTime?.formatDate("dd/MM/yyyy, HH:mm")
        } else {
            holder.detailsLayout.isGone = true
        }

        // A beacon with a pending request shows progress and its swipe is locked
        if (beacon.enabled) {
            holder.statusIcon.isGone = true
            holder.progressBar.isVisible = true
            // A null deviceId gives the key "null" here and in every other ViewBinderHelper call,
            // so such beacons share one swipe state.
            viewBinder.lockSwipe(beacon.deviceId.toString())
        } else {
            holder.statusIcon.isVisible = true
            holder.progressBar.isGone = true
            viewBinder.unlockSwipe(beacon.deviceId.toString())
        }

        viewBinder.bind(holder.swipeLayout, beacon.deviceId.toString())
        holder.copyAllLayout.setOnClickListener(this::onCloseAllClick)
        holder.deleteButton.setOnClickListener { v -> this.onDeleteClick(beacon, v) }
    }

    override fun getItemId(position: Int): Long {
        // The id follows the position, not the beacon.
        return position.toLong()
    }

    fun setBeacons(beacons: List<Beacon>) {
        this.beacons = beacons
    }

    override fun getItemViewType(position: Int): Int {
        // Each distinct deviceId is its own view type, and a beacon without one uses -1.
        return beacons[position].deviceId ?: -1
    }

    override fun getItemCount(): Int {
        return beacons.count()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        recyclerView.addItemDecoration(ListDividerDecoration(context))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Any change of scroll state, including the start of a drag, closes all revealed
                // rows.
                closeAllLayouts()
            }
        })
    }

    fun closeAllLayouts() {
        beacons.forEach { beacon ->
            viewBinder.closeLayout(beacon.deviceId.toString())
        }
    }

    private fun onCloseAllClick(v: View) {
        closeAllLayouts()
    }

    private fun onDeleteClick(beacon: Beacon, v: View) {
        // The row is closed before the listener is told; with a null listener the click only
        // closes the row.
        viewBinder.closeLayout(beacon.deviceId.toString())

        listener?.onDeleteRequested(beacon)
    }
}
