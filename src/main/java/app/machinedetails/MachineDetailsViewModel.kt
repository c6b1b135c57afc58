/*
 * Shows one machine's details as a single flat list of rows. reload() resets the rows and fetches
 * the machine's usage for the past week. On success, onMachineLoaded fills the machine rows,
 * starts a reverse geocode for its position, and fetches tickets and documents in parallel. Each
 * callback replaces only its own section list and then rebuilds the whole list through
 * publishItems, so sections fill in whatever order their requests finish. setMachine must be
 * called before reload(), because reload() starts nothing while machine is null.
 */
package app.machinedetails

import app.documents.DocumentRepository
import app.file.FileInfo
import app.format.NumberParser
import app.fleet2.MachineWithPosition
import app.geocode.GeocodeError
import app.geocode.GeocoderClient
import i18n.formatDate
import i18n.normalize
import app.i18n.startOfDay
import app.list.items.ListItemModel
import app.mapping.getStatusText
import app.mapping.toMapMarker
import app.repository.MachineApi
import app.ticket.Ticket
import app.ticket.api.TicketApi
import app.util.SingleLiveEvent
import location.LocationProvider
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tabledetails2.TableDetailsViewModel
import tabledetails3.TableDetailsHeaderAdapter
import tablemap.TableMapCell
import ticketfilter.TicketFilter
import ticketfilter.TicketFilterType
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MachineDetailsViewModel : TableDetailsViewModel(), DetailsItemListener {

    /**
     * Holds the machine passed to setMachine until a history load succeeds, which replaces it with
     * the loaded machine.
     */
    private var machine: MachineWithPosition? = null
    /**
     * Each request keeps its own handle, so starting it again disposes the previous subscription
     * before making a new one.
     */
    private var historyDisposable: Disposable? = null
    private var ticketsDisposable: Disposable? = null
    private var docsDisposable: Disposable? = null

    private val historyService: MachineApi by inject()
    private val ticketService: TicketApi by inject()
    private val documentService: DocumentRepository by inject()
    private val mapService: GeocoderClient by inject()
    private val filterService: TicketFilter by inject()
    private val settingsService: LocationProvider by inject()

    val refreshEvent2 = SingleLiveEvent<Void>()
    val ticketClickEvent = SingleLiveEvent<Ticket>()
    val docClickEvent = SingleLiveEvent<FileInfo>()

    /**
     * These row instances live as long as the view model and are reused on every reload;
     * resetItems rewrites their titles and hints, and bindMachineItems rewrites their values.
     */
    private val machineNameItem = DetailsItem(null)
    private val companyItem = DetailsItem(null)
    private val statusItem = DetailsItem(null)
    private val engineHoursItem = DetailsItem(null)
    private val addressItem = DetailsItem(null)
    private val mapItem = TableMapCell(null)
    private val lastCommunicationItem = DetailsItem(null)
    private val loadingItem = DetailsItem(null)

    private val ongoingTitleItem = TableDetailsHeaderAdapter()
    private val historyTitleItem = TableDetailsHeaderAdapter()
    private val documentsTitleItem = TableDetailsHeaderAdapter()

    /**
     * resetItems sets each of these to a list holding only loadingItem, so a section shows a
     * loading row until its callback replaces the list.
     */
    private var ongoingTickets = mutableListOf<ListItemModel>()
    private var completedTickets = mutableListOf<ListItemModel>()
    private var documentItems = mutableListOf<ListItemModel>()

    fun reload() {
        optionChecked.value = normalize("machine_details_title")
        optionItems.value = null
        navigateBack.value = null
        resetItems()

        // With no machine set, the rows are reset but no request is made.
        machine?.let { loadHistory(it.machineId) }
    }

    fun setMachine(machine: MachineWithPosition?) {
        this.machine = machine
    }

    fun refresh() {
        refreshEvent2.clearValue()
    }

    private fun loadHistory(machineId: Int) {
        historyDisposable?.dispose()
        // one week back, in milliseconds
        val start = Date(Date().time - 604_800_000L).startOfDay()
        val end = Date()
        historyDisposable = historyService.getMachineUsage(machineId, start, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStart.value = true }
                .doFinally { onHistoryFinished() }
                .subscribe({ onMachineLoaded(it) }, { onMachineError(it) })
    }

    private fun loadTickets(machineId: Int) {
        ticketsDisposable?.dispose()
        ticketsDisposable = ticketService.listTicketsForTrip(machineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onTicketsLoaded(it) }, { onTicketsError(it) })
    }

    private fun loadDocuments(machineId: Int) {
        docsDisposable?.dispose()
        docsDisposable = documentService.fetchDocuments(machineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onDocsLoaded(it) }, { onDocsError(it) })
    }

    private fun onHistoryFinished() {
        onStart.value = false
    }

    /**
     * Tickets and documents are requested only from here, so a failed history load leaves all
     * three sections on their loading row.
     */
    private fun onMachineLoaded(machine: MachineWithPosition) {
        this.machine = machine
        bindMachineItems()

        val lat = machine.positionLatitude
        val lng = machine.positionLongitude
        // Both coordinates are needed. If either is null, no geocode is made and the address row
        // keeps the loading text that resetItems put in its detail.
        if (lat != null && lng != null) {
            showLocation(machine.machineId, lat, lng)
        }

        loadTickets(machine.machineId)
        loadDocuments(machine.machineId)
    }

    private fun onMachineError(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * The same list is filtered twice by type. A ticket that matches neither filter appears in no
     * section, and one that matches both would appear in both.
     */
    private fun onTicketsLoaded(list: List<Ticket>) {
        ongoingTickets = buildTicketItems(filterService.filterTickets(list, TicketFilterType.newAndAssigned))
        completedTickets = buildTicketItems(filterService.filterTickets(list, TicketFilterType.completed))
        publishItems()
    }

    /**
     * A failed ticket load looks the same as an empty result: each section gets its single "no
     * tickets" row.
     */
    private fun onTicketsError(error: Throwable) {
        ongoingTickets = buildTicketItems(emptyList())
        completedTickets = buildTicketItems(emptyList())
        publishItems()
    }

    private fun onDocsLoaded(docs: List<FileInfo>) {
        documentItems = buildDocumentItems(docs)
        publishItems()
    }

    private fun onDocsError(error: Throwable) {
        documentItems = buildDocumentItems(emptyList())
        publishItems()
    }

    private fun showLocation(machineId: Int, lat: Double, lng: Double) {
        addressItem.loading = true
        addressItem.bind()
        // Two callbacks are passed. One receiving a string and an int shows the string as the
        // address detail and ignores the int. The other receiving a GeocodeError shows the
        // no-address text.
        mapService.reverseGeocode(lat, lng, machineId, { s, i -> showError(s, i) }, { showNoAddress(it) })
    }

    private fun showError(message: String?, code: Int?) {
        addressItem.loading = false
        addressItem.detail = message
        addressItem.bind()
    }

    private fun showNoAddress(error: GeocodeError) {
        addressItem.loading = false
        addressItem.detail = normalize("no_address_title")
        addressItem.bind()
    }

    /**
     * The list is rebuilt from scratch on every call, in a fixed order: machine rows, address and
     * map, then three headed sections. Before any section loads, the one loadingItem instance
     * appears under all three headers.
     */
    private fun publishItems() {
        val items = mutableListOf<ListItemModel>()
        items.addAll(listOf(machineNameItem, companyItem, statusItem))
        // The engine hours row is added only when hasEngineHours() is true; the other eight fixed
        // rows are always present.
        if (hasEngineHours()) {
            items.add(engineHoursItem)
        }
        items.addAll(listOf(addressItem, mapItem, lastCommunicationItem))

        items.add(ongoingTitleItem)
        items.addAll(ongoingTickets)

        items.add(historyTitleItem)
        items.addAll(completedTickets)

        items.add(documentsTitleItem)
        items.addAll(documentItems)

        errorEvents.value = items
    }

    /**
     * A null or zero value gives false and hides the row, for example 0.0 hides it. A value such
     * as 12.5 gives true and shows it.
     */
    private fun hasEngineHours(): Boolean {
        val hours = machine?.engineHours
        return hours != null && hours > 0.0
    }

    private fun bindMachineItems() {
        machineNameItem.value = machine?.description
        companyItem.value = machine?.organization
        statusItem.value = machine?.getStatusText()
        // The value is formatted even when the row is later left out by publishItems.
        engineHoursItem.value = NumberParser.formatDouble(machine?.engineHours)
        mapItem.mapItem = machine?.toMapMarker()
        lastCommunicationItem.value =
                machine?.lastCommunicationTime?.let { it.formatDate("dd/MM/yyyy, HH:mm") }
        publishItems()
    }

    /**
     * Each document becomes a clickable row that has this view model as its listener and the
     * FileInfo as its payload, which onDetailsItemClick reads back. An empty list instead gives
     * one row with no listener, so it cannot be clicked.
     */
    private fun buildDocumentItems(docs: List<FileInfo>): MutableList<ListItemModel> {
        val items = mutableListOf<ListItemModel>()
        if (docs.isNotEmpty()) {
            for (doc in docs) {
                val item = DetailsItem(this)
                item.payload = doc
                item.title = doc.getFileName()
                item.detail = doc.getFileDescription()
                item.value = ""
                item.disclosureVisible = true
                item.clickable = true
                items.add(item)
            }
        } else {
            val item = DetailsItem(null)
            item.title = normalize("machine_no_docs")
            item.value = ""
            items.add(item)
        }
        return items
    }

    /**
     * Builds tickets the same way as documents, with the Ticket as payload and its summary and
     * target address as the text.
     */
    private fun buildTicketItems(tickets: List<Ticket>): MutableList<ListItemModel> {
        val items = mutableListOf<ListItemModel>()
        if (tickets.isNotEmpty()) {
            for (ticket in tickets) {
                val item = DetailsItem(this)
                item.payload = ticket
                item.title = ticket.summary
                item.detail = ticket.targetAddress
                item.value = ""
                item.disclosureVisible = true
                item.clickable = true
                items.add(item)
            }
        } else {
            val item = DetailsItem(null)
            item.title = normalize("machine_no_tickets")
            item.value = ""
            items.add(item)
        }
        return items
    }

    /**
     * Only sets texts and placeholder lists. Rows with values, such as the name or status, keep
     * what the previous bind put in them until a new load succeeds.
     */
    private fun resetItems() {
        machineNameItem.title = normalize("machine_name")
        companyItem.title = normalize("machines_company_title")
        statusItem.title = normalize("machines_status_title")
        engineHoursItem.title = normalize("machine_engine_hours")
        addressItem.title = normalize("machine_address")
        addressItem.placeholder = normalize("no_address_title")
        addressItem.useHint = true
        addressItem.detail = normalize("activity_loading")
        addressItem.value = ""
        lastCommunicationItem.title = normalize("last_communication")
        lastCommunicationItem.placeholder = normalize("machine_no_data")
        lastCommunicationItem.useHint = true

        loadingItem.title = normalize("activity_loading")
        loadingItem.value = ""
        loadingItem.loading = true

        ongoingTitleItem.setHeaderText(normalize("machine_ongoing_title"))
        historyTitleItem.setHeaderText(normalize("machine_history_title"))
        documentsTitleItem.setHeaderText(normalize("documents"))

        ongoingTickets = mutableListOf(loadingItem)
        completedTickets = mutableListOf(loadingItem)
        documentItems = mutableListOf(loadingItem)
    }

    /**
     * Disposing the three subscriptions stops their callbacks from writing to this view model
     * after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        historyDisposable?.dispose()
        ticketsDisposable?.dispose()
        docsDisposable?.dispose()
    }

    /**
     * Dispatches on the payload type, checking Ticket first. Rows whose payload is neither a
     * Ticket nor a FileInfo, such as the empty-section rows, emit nothing.
     */
    override fun onDetailsItemClick(item: DetailsItem) {
        val ticket = item.payload as? Ticket
        if (ticket != null) {
            ticketClickEvent.value = ticket
            return
        }
        val doc = item.payload as? FileInfo
        if (doc != null) {
            docClickEvent.value = doc
        }
    }

    override fun onRefresh() {
    }

    override fun loadExpenses() {
    }
}
