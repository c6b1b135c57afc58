/*
 * Holds one Ticket and its TicketWork trips, and publishes state derived from them through
 * LiveData: sorted and grouped rows, an empty flag, summary counts, totals and one-shot events.
 * setTripList only stores the ticket, and loadTripListTitle then publishes the title and runs
 * reloadTrips, which refreshes rows and summary. Deleting trips and removing a single trip go
 * through TicketApi on the io scheduler and return on the main thread. A successful result prunes
 * the local list in applyTripListChange, which also emits the changed Ticket. Each request kind
 * keeps its own Disposable, so a new request cancels the previous one of that kind, and onCleared
 * cancels both.
 */
package app.ticketlist2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ticket.Ticket
import app.ticket.TicketWork
import app.ticket.api.TicketApi
import app.ticket.grouping.TicketTotalsCalculator
import app.ticket.grouping.TicketTripGrouper
import app.i18n.normalize
import app.machines3.ItemListState
import app.mapping.totalAmount
import app.mapping.totalCount
import app.mapping.totalQuantity
import app.trips3.TicketTripSorter
import app.util.SingleLiveEvent
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import workorder.TicketTripJournal
import workorder.WorkOrderPageMode
import workorder.TicketStatusDataContainer
import workorder.WorkOrderTicketTripDetailsDataContainer

class TicketTripsViewModel : ViewModel(), KoinComponent {

    /**
     * Null until setTripList receives a ticket. While it is null, the trips are empty, the summary
     * is all zeros and addTicketTrip emits nothing.
     */
    private var tripList: Ticket? = null
    private var updateDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null

    /**
     * This is the list that refreshState renders. setTripList, reloadTrips and applyTripListChange
     * replace it.
     */
    private var ticketTrips: List<TicketWork> = emptyList()

    private val tripRepository by inject<TicketApi>()
    private val summaryCalculator by inject<TicketTotalsCalculator>()
    private val costCalculator by inject<TicketTripGrouper>()
    private val ticketFilter by inject<TicketTripSorter>()

    val tripListTitle = MutableLiveData<String>()
    val summary = MutableLiveData<TicketStatusDataContainer>()

    val emptyState = MutableLiveData<Boolean>()
    val deletingState = MutableLiveData<Boolean>()
    val tripRows = MutableLiveData<List<ItemListState>>()
    val totals = MutableLiveData<TicketTripJournal>()

    val errorEvents = SingleLiveEvent<Throwable>()
    val editEvents = SingleLiveEvent<WorkOrderTicketTripDetailsDataContainer>()
    val reloadEvents = SingleLiveEvent<Void>()
    val tripListEvents = SingleLiveEvent<Ticket>()

    private fun reloadTrips() {
        // Re-reads the list from the ticket, so saveTicketTrips, which writes into tripList, takes
        // effect here.
        ticketTrips = tripList?.ticketWorks ?: emptyList()
        refreshState()
        updateSummary()
    }

    private fun updateSummary() {
        val nextSummary = TicketStatusDataContainer(
            tripList?.let { it.totalQuantity } ?: 0,
            tripList?.let { it.totalCount } ?: 0,
            tripList?.let { it.totalAmount } ?: 0.0,
        )
        summary.setValue(nextSummary)
    }

    private fun deleteTicketTrips(list: List<TicketWork>) {
        val ids = toTripIds(list)
        // Cancels any delete still running, so only the newest request's result reaches
        // handleDeleteResult.
        deleteDisposable?.dispose()
        deleteDisposable = tripRepository.countTicketsByIds(ids.toMutableList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { deletingState.setValue(true) }
            .doFinally(::resetDeletingState)
            .subscribe(
                { handleDeleteResult(it, list) },
                { handleDeleteFailure(it) },
            )
    }

    private fun applyTripListChange(list: List<TicketWork>) {
        // Removes trips by comparing ticketWorkId rather than object equality. For example, trips
        // with ids 1, 2 and 3 and a list holding id 2 leave 1 and 3.
        val updatedTrips = ticketTrips.toMutableList()
        // Drop the given trips, matched by their ticket work id
        updatedTrips.removeAll { trip ->
            list.any { it.ticketWorkId == trip.ticketWorkId }
        }

        ticketTrips = updatedTrips
        // Stores the same new list in the ticket, so tripList and ticketTrips agree before
        // observers receive tripList.
        tripList?.ticketWorks = updatedTrips
        refreshState()
        updateSummary()
        tripListEvents.setValue(tripList)
    }

    private fun refreshState() {
        // Totals drop to zero on every refresh, until loadTripRows computes them again from the
        // new rows.
        totals.setValue(TicketTripJournal(0, 0, 0, 0.0))
        emptyState.setValue(ticketTrips.isEmpty())
        // Trips are sorted before they are grouped, so the order of the rows follows the sorter.
        tripRows.setValue(
            costCalculator.groupTrips(
                ticketFilter.sortTicketTrips(ticketTrips),
            ),
        )
    }

    private fun toTripIds(ticketTrip: List<TicketWork>) = ticketTrip.map { it.ticketWorkId }

    private fun resetDeletingState() {
        deletingState.setValue(false)
    }

    private fun handleUpdateFailure(error: Throwable, ticketTrip: TicketWork) {
        ticketTrip.verified = false
        reloadEvents.call()
        errorEvents.setValue(error)
    }

    /**
     * Runs from doOnSubscribe, before the server answers. While the request is pending verified is
     * true, and both failure paths set it back to false.
     */
    private fun handleUpdateSuccess(ticketTrip: TicketWork) {
        ticketTrip.verified = true
        reloadEvents.call()
    }

    private fun handleUpdateResult(success: Boolean, ticketTrip: TicketWork) {
        // A true response removes just this trip from the list. A false response has no server
        // error to pass on, so a generic UNKNOWN_ERROR is raised instead.
        if (success) applyTripListChange(listOf(ticketTrip))
        else {
            ticketTrip.verified = false
            reloadEvents.call()
            errorEvents.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun handleDeleteFailure(error: Throwable) {
        errorEvents.setValue(error)
    }

    private fun handleDeleteResult(count: Int, list: List<TicketWork>) {
        // The server returns a count. A count of zero is reported as an error, and the local list
        // is left as it is.
        if (count > 0) applyTripListChange(list)
        else errorEvents.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
    }

    fun editTicketTrip(ticketTrip: TicketWork) {
        editEvents.setValue(
            WorkOrderTicketTripDetailsDataContainer(
                ticketTrip,
                tripList,
                WorkOrderPageMode.edit,
            ),
        )
    }

    /**
     * If no ticket is set, the assignment is skipped, and reloadTrips leaves ticketTrips empty.
     */
    fun saveTicketTrips(ticketTrips: MutableList<TicketWork>) {
        tripList?.ticketWorks = ticketTrips
        reloadTrips()
    }

    /**
     * Publishes nothing. Rows, summary and title appear only after loadTripListTitle or
     * saveTicketTrips runs.
     */
    fun setTripList(ticket: Ticket?) {
        tripList = ticket
        ticketTrips = ticket?.ticketWorks ?: emptyList()
    }

    fun loadTripRows() {
        // Uses the rows last published by refreshState, or an empty list if none have been
        // published yet.
        val tripRows = this.tripRows.value ?: emptyList()
        val totals = summaryCalculator.calculateTotals(tripRows)
        this.totals.setValue(totals)
    }

    fun addTicketTrip() {
        tripList ?: return
        // Adding is blocked when there is no ticket or when the ticket is attested.
        if (tripList?.attested == true) return

        editEvents.setValue(
            WorkOrderTicketTripDetailsDataContainer(
                null,
                tripList,
                WorkOrderPageMode.add,
            ),
        )
    }

    fun deleteSelectedTrips() {
        val mutableList = mutableListOf<TicketWork>()
        // Collects every trip whose billable flag is set. If none are set, a request is still sent
        // with an empty id list.
        for (ticketTrip in ticketTrips) {
            if (ticketTrip.billable)
                mutableList.add(ticketTrip)
        }
        deleteTicketTrips(mutableList)
    }

    fun loadTripListTitle() {
        // Uses the ticket's summary, and falls back to the normalized trip_list key when there is
        // no ticket or the summary is null.
        tripListTitle.setValue(tripList?.summary ?: "trip_list".normalize())
        reloadTrips()
    }

    fun updateTicketTrip(ticketTrip: TicketWork) {
        updateTripStatus(ticketTrip)
    }

    private fun updateTripStatus(ticketTrip: TicketWork) {
        // Cancels any removal still running before a new one starts, so only the newest
        // subscription delivers results.
        updateDisposable?.dispose()
        updateDisposable = tripRepository.removeTicket(ticketTrip.ticketWorkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { handleUpdateSuccess(ticketTrip) }
            .subscribe(
                { handleUpdateResult(it, ticketTrip) },
                { handleUpdateFailure(it, ticketTrip) },
            )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops both requests from delivering results, although doFinally still clears
        // deletingState.
        updateDisposable?.dispose()
        deleteDisposable?.dispose()
    }
}
