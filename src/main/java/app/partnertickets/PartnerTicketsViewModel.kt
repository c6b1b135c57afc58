/*
 * Drives partner ticket choice. It loads the partner's tickets and last-selected tickets, filters
 * them by the typed name, groups them via PartnerTicketGrouper and publishes the groups through
 * ticketItems, with SingleLiveEvent fields for errors, empty results and the chosen ticket.
 * setSession must run before loadInitialState, because the partner type and session feed every
 * load, label and billable mark. Typing refilters locally, and once the name reaches maxNameLength
 * a ticket is fetched by that key and put first.
 */
package app.partnertickets

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tortevio.unified.api.errorshandling.ApiException
import app.data.DataRepository
import api.error.ApiErrorCode
import app.fleet2.LeasingCompany
import partner.PartnerManager
import app.model.reporting.Ticket
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.partner.PartnerTicketGrouper
import app.partner.TicketDetailLoader
import app.partner.TicketFilter
import app.partner.TicketsLoader
import io.reactivex.disposables.Disposable
import app.push.token.SettingsStorage
import app.machines3.SuggestionsState
import app.machines3.TripAssignment
import app.machines3.TripType as TripAssignmentType
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PartnerTicketsViewModel : ViewModel(), KoinComponent {
    private val ticketService: DataRepository by inject()
    private val ticketFilter: TicketFilter by inject()
    private val ticketMerger: PartnerTicketGrouper by inject()
    private val ticketLoader: TicketsLoader by inject()
    private val ticketSelector: TicketDetailLoader by inject()
    private val navigator: SettingsStorage by inject()
    private val ticketInfo: PartnerManager by inject()

    val ticketItems: MutableLiveData<List<SuggestionsState>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val ticketLabel: MutableLiveData<String> = MutableLiveData()
    val maxNameLength: MutableLiveData<Int> = MutableLiveData()
    val errors: SingleLiveEvent<Throwable> = SingleLiveEvent()
    val nullTicketEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val badRequestEvent: SingleLiveEvent<LeasingCompany> = SingleLiveEvent()
    val clearEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val emptyListEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val selectedTicketEvent: SingleLiveEvent<Ticket> = SingleLiveEvent()

    private var ticketType: LeasingCompany = LeasingCompany.none
    private var allTickets: List<Ticket> = listOf()
    private var lastSelectedTickets: List<Ticket> = listOf()
    private var partnerTicketName: String = String()
    private var searchSubscription: Disposable? = null
    private var partnerSession: TripAssignment? = null

    /**
     * lastSelectedTickets always comes from the field, while the main list comes from the
     * argument; both pass the same name filter before grouping.
     */
    private fun rebuildItems(tickets: List<Ticket>) {
        val filteredTickets = ticketFilter.filterTicketsByName(tickets, partnerTicketName)
        val filteredLastSelectedTickets = ticketFilter.filterTicketsByName(lastSelectedTickets, partnerTicketName)
        val groups = ticketMerger.groupGarroLor(filteredTickets, filteredLastSelectedTickets)

        ticketItems.value = groups
    }

    private fun refreshItems() {
        // Rebuilds from allTickets only, so a ticket added by addTicket, which is not stored
        // there, disappears on the next refresh, such as the next keystroke.
        rebuildItems(allTickets)
    }

    private fun searchTickets() {
        // Disposing the previous search first means only the latest key's result reaches
        // addTicket. doFinally clears loading on success, error or disposal.
        searchSubscription?.dispose()
        searchSubscription = ticketService.fetchByKey(ticketType, partnerTicketName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ ticket -> addTicket(ticket) }, { error ->
                if (error is ApiException && (error.errorCode == ApiErrorCode.NULL_RESPONSE || error.errorCode == ApiErrorCode.NOT_FOUND))
                    // A null response or not-found error means no ticket has that key, so it goes
                    // through addTicket(null) rather than errors.
                    addTicket(null)
                else
                    handleFailure(error)
            })
    }

    private fun loadGarroLor() {
        ticketLoader.disposeAll()
        loading.value = true
        ticketLoader.loadTickets(ticketType) { garroLorList, lastSelectedGarroLorList, error ->
            if (error != null && garroLorList.isEmpty() && lastSelectedGarroLorList.isEmpty())
                handleError(error)
            else
                onTicketsLoaded(garroLorList, lastSelectedGarroLorList)
        }
    }

    private fun handleError(error: Throwable) {
        loading.value = false

        // A bad request goes to badRequestEvent tagged with the current partner type, and any
        // other error goes to errors.
        if (error is ApiException && error.errorCode == ApiErrorCode.BAD_REQUEST)
            badRequestEvent.value = ticketType
        else
            errors.value = error
    }

    private fun onTicketsLoaded(garroLor: List<Ticket>, selectedTickets: List<Ticket>) {
        loading.value = false

        // Both lists are marked before being stored, so billable reflects the current session's
        // work order.
        markSelectedTickets(garroLor)
        markSelectedTickets(selectedTickets)

        allTickets = garroLor
        lastSelectedTickets = selectedTickets
        refreshItems()

        if (allTickets.isEmpty() && selectedTickets.isEmpty())
            emptyListEvent.clearValue()
    }

    private fun handleFailure(error: Throwable) {
        // Same routing as handleError but leaves loading alone, because the search's doFinally
        // resets it.
        if (error is ApiException && error.errorCode == ApiErrorCode.BAD_REQUEST)
            badRequestEvent.value = ticketType
        else
            errors.value = error
    }

    /**
     * Example: with allTickets [A, B], a found B gives [A, B] and a found C gives [C, A, B]. The
     * found ticket is not passed through markSelectedTickets, and one with a null name is always
     * prepended.
     */
    private fun addTicket(ticket: Ticket?) {
        if (ticket == null ) {
            nullTicketEvent.clearValue()
            return
        }

        val tickets: MutableList<Ticket> = ArrayList()

        // the found ticket is put first unless one with the same name is already listed
        var exists = false
        for (t in allTickets) {
            if (t.name != null && ticket.name != null && t.name == ticket.name) {
                exists = true
                break
            }
        }

        if (!exists)
            tickets.add(ticket)

        tickets.addAll(allTickets)

        rebuildItems(tickets)
    }

    private fun markSelectedTickets(tickets: List<Ticket>) {
        for (ticket in tickets)
            // billable is true only when both names are non-null and equal; with no session or no
            // work order, every ticket is set false.
            if (ticket.name != null && partnerSession?.workOrder?.name != null && ticket.name == partnerSession!!.workOrder!!.name)
                ticket.billable = true
            else
                ticket.billable = false
    }

    fun reloadOnInputCleared() {
        clearEvent.clearValue()

        if (partnerTicketName.length > 0)
            searchTickets()
    }

    fun notifyEmptyList() {
        emptyListEvent.clearValue()
    }

    fun loadInitialState() {
        // maxNameLength takes whatever getCompanyTypeId returns, and until it is set, typing never
        // starts a search.
        ticketLabel.value = ticketInfo.getCompanyLoginHint(ticketType)
        maxNameLength.value = ticketInfo.getCompanyTypeId(ticketType)

        loadGarroLor()
    }

    override fun onCleared() {
        super.onCleared()

        ticketLoader.disposeAll()
        ticketSelector.dispose()
        searchSubscription?.dispose()
    }

    fun selectTicket(partnerTicket: Ticket) {
        clearEvent.clearValue()

        ticketSelector.dispose()
        ticketSelector.loadTicket(ticketType, partnerTicket,
            { ticket -> if (ticket?.ticketId != null) {
                            navigator.setLastSelectedTripAssignmentType(TripAssignmentType.ticket)
                            selectedTicketEvent.value = ticket
                        } else
                            errors.value = ApiException.noInternetAccess()
                    },
            { error -> errors.value = error }
        )

    }

    fun onPartnerTicketNameChanged(partnerTicketName: String) {
        this.partnerTicketName = partnerTicketName
        refreshItems()

        val limit = maxNameLength.value

        // The search fires only when the length equals the limit exactly: with a limit of 6,
        // typing the sixth character searches, a seventh does not, and deleting back to six
        // searches again.
        if (limit != null && partnerTicketName.length == limit) {
            clearEvent.clearValue()
            searchTickets()
        }
    }

    fun setSession(type: LeasingCompany?, session: TripAssignment?) {
        // A null type becomes LeasingCompany.none. This only stores values, so loadInitialState
        // must follow for them to take effect.
        this.ticketType = type ?: LeasingCompany.none
        this.partnerSession = session
    }
}
