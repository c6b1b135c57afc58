/*
 * Backs a project picker screen: it fetches companies from TripApi, then ticket project summaries
 * from ProjectDataSource, attaches each project to the company with the same companyId, and
 * publishes the sorted result through LiveData. refreshList picks one of three lists: a
 * keyword-filtered flat list in favorites mode, a drill-down company tree when groupByCompany is
 * set, or otherwise a flat list of companies for which hasItems holds. Drill-down position lives
 * in companyStack and selectedCompany, which publishState turns into a title and a list. Values
 * set by applyHeaderConfig reach the screen only when resetView or publishState next runs.
 */
package app.companies

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.companies2.CompanyKeywordFilter
import app.companies2.CompanySorter
import app.companies2.CompanyTreeBuilder
import app.fleet2.Company2
import app.i18n.normalize
import app.project.data.ProjectDataSource
import app.push.token.SettingsStorage
import app.ticket.ProjectSummary
import app.trip.TripApi
import app.util.SingleLiveEvent
import app.mapping.hasItems
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ticket.TicketProjectFilter
import ticket.TicketProjectSorter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WorkOrderProjectsViewModel : ViewModel(), KoinComponent {

    val baRepository: TripApi by inject()
    val ticketSyncService: ProjectDataSource by inject()

    val companyFilter: CompanyKeywordFilter by inject()
    val ticketFilter: TicketProjectFilter by inject()
    val companySorter: CompanySorter by inject()
    val ticketSorter: TicketProjectSorter by inject()
    val companyGrouper: CompanyTreeBuilder by inject()
    private val configStore: SettingsStorage by inject()

    val errorEvent = SingleLiveEvent<Throwable>()
    val goBackEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val ticketProjectEvent = SingleLiveEvent<ProjectSummary?>()
    val ticketEmptyEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val resultState = MutableLiveData<CompaniesDataContainer?>()
    val titleState = MutableLiveData<String?>()
    val subtitleState = MutableLiveData<String?>()
    val backEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val closeEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val favoritesState = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>()

    private var searchKeyword: String = ""
    /**
     * Drill-down path from a root company to the one whose children are shown; its last element
     * equals selectedCompany, and an empty stack means root level.
     */
    private var companyStack: MutableList<Company2> = ArrayList()
    private var selectedCompany: Company2? = null
    /**
     * Nullable but never set to null here, which the !! reads below rely on; it starts empty, so a
     * list built before loading finishes is empty.
     */
    private var companies: List<Company2>? = emptyList()
    private var ticketProjects: List<ProjectSummary>? = emptyList()
    private var favoritesOnly: Boolean = false
    // Project id of the synthetic "all projects" entry
    private val noProjectId = -1
    /**
     * applyHeaderConfig falls back to the same text when no title is given.
     */
    private var headerTitle: String = normalize("work_order_projects")
    private var subtitleText: String? = null
    private var useBackEvent: Boolean = false
    private var includeAllProjectsItem: Boolean = false
    private var groupByCompany: Boolean = true

    private var companiesDisposable: Disposable? = null
    private var ticketsDisposable: Disposable? = null

    // Loads the companies, then their ticket projects, while showing the loading state
    private fun loadCompanies() {
        // Loading stays true after companies arrive because loadTickets starts at once and only
        // its doFinally clears it; an error here clears it directly since no ticket request
        // follows.
        companiesDisposable = baRepository.getTripEntries()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState.value = true }
            .doOnError { loadingState.value = false }
            .subscribe({ loadTickets(it) },
                {
                    forwardError(it)
                })
    }

    /**
     * Disposing both chains first stops a response from an earlier load from calling loadTickets
     * or updateResults after the new load starts.
     */
    private fun resetSubscriptions() {
        companiesDisposable?.dispose()
        ticketsDisposable?.dispose()
        loadCompanies()
    }

    private fun loadTickets(companyList: List<Company2>) {
        ticketsDisposable = ticketSyncService.loadItems()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState.value = true }
            .doFinally { loadingState.value = false }
            .subscribe({ updateResults(companyList, it) },
                {
                    forwardError(it)
                })
    }

    fun goBack() {
        // In favorites mode the list is flat, so back leaves the screen even if a path is stored.
        // Example: stack [A, B] pops B, selects A and shows A's name; stack [A] pops A, clears the
        // selection and restores headerTitle.
        if (companyStack.isNotEmpty() && !favoritesOnly) {
            companyStack.removeLastOrNull()
            selectedCompany = companyStack.lastOrNull()
            publishState()
        } else {
            goBackEvent.call()
        }
    }

    fun enableFavorites() {
        // The drill-down path is kept, so disabling favorites later returns to the same tree
        // level.
        favoritesOnly = true
        favoritesState.value = true
        publishState()
    }

    fun disableFavorites() {
        favoritesOnly = false
        favoritesState.value = false
        publishState()
    }

    fun resetView() {
        titleState.value = headerTitle
        subtitleState.value = subtitleText
        // useBackEvent comes from shouldDisplayTotalNumbers in applyHeaderConfig and decides which
        // of the two navigation events fires.
        if (useBackEvent) {
            backEvent.call()
        } else {
            closeEvent.call()
        }
        // Each call reloads companies and projects, which ends in applyResults resetting
        // navigation to the root.
        resetSubscriptions()
    }

    fun setSearchKeyword(searchKeyword: String) {
        // The keyword is read only by buildFilteredList, so outside favorites mode it is stored
        // but does not change the list.
        this.searchKeyword = searchKeyword
        refreshList()
    }

    fun selectCompany(company: Company2) {
        // Companies without children are not entered, and in favorites mode the tree cannot be
        // navigated.
        if (!favoritesOnly && company.children.size > 0) {
            selectedCompany = company
            companyStack.add(company)
            publishState()
        }
    }

    fun selectTicketProject(ticketProject: ProjectSummary) {
        // The synthetic entry from addAllProjectsEntry is not a real project, so it raises
        // ticketEmptyEvent instead of publishing the summary.
        if (ticketProject.projectId == noProjectId) {
            ticketEmptyEvent.call()
        } else {
            ticketProjectEvent.value = ticketProject
        }
    }

    fun applyHeaderConfig(config: SelectProjectInputDataContainer?) {
        // Each missing value gets its default, so null config gives the default title, no
        // subtitle, no all-projects entry and tree navigation.
        headerTitle = config?.title ?: normalize("work_order_projects")
        subtitleText = config?.description
        useBackEvent = config?.shouldDisplayTotalNumbers ?: false
        includeAllProjectsItem = config?.shouldDisplayAllProjects ?: false
        groupByCompany = config?.shouldDisplayTreeNavigation ?: true
    }

    override fun onCleared() {
        super.onCleared()
        companiesDisposable?.dispose()
        ticketsDisposable?.dispose()
    }

    private fun applyResults(companyList: List<Company2>, tickets: List<ProjectSummary>) {
        companies = sortCompanies(companyList)
        ticketProjects = sortTickets(tickets)
        // Fresh data always starts at the root level.
        selectedCompany = null
        companyStack.clear()
        publishState()
    }

    private fun publishState() {
        // Favorites mode shows a flat list, so the title ignores any drill-down selection.
        if (selectedCompany == null || favoritesOnly)
            titleState.value = headerTitle
        else
            titleState.value = selectedCompany!!.name
        refreshList()
    }

    private fun forwardError(error: Throwable) {
        errorEvent.value = error
    }

    private fun updateResults(companyList: List<Company2>, tickets: List<ProjectSummary>) {
        assignTicketsToCompanies(companyList, tickets)
        applyResults(mapCompanies(companyList), tickets)
    }

    private fun refreshList() {
        when {
            favoritesOnly -> buildFilteredList()
            groupByCompany -> buildCompanyList()
            else -> buildUnfilteredList()
        }
    }

    private fun buildCompanyList() {
        // Filters are reassigned on every build because buildFilteredList overwrites them with
        // keyword-matched subsets on the same company objects.
        assignTicketsToCompanies(companies, ticketProjects)
        // Inside a company only its children are listed, so the all-projects entry appears only at
        // root level.
        val hierarchy = if (selectedCompany != null) {
            selectedCompany!!.children
        } else {
            groupCompanies()
        }
        resultState.value = CompaniesDataContainer(hierarchy, true, false)
    }

    private fun groupCompanies(): MutableList<Company2> {
        val hierarchy = companyGrouper.getRootCompanies(companies!!).toMutableList()
        if (includeAllProjectsItem) {
            addAllProjectsEntry(hierarchy)
        }
        return hierarchy
    }

    private fun buildUnfilteredList() {
        assignTicketsToCompanies(companies, ticketProjects)
        val hierarchy = selectEnabledCompanies(companies!!)
        if (includeAllProjectsItem) {
            addAllProjectsEntry(hierarchy)
        }
        resultState.value = CompaniesDataContainer(hierarchy, false, true)
    }

    private fun addAllProjectsEntry(hierarchy: MutableList<Company2>) {
        // Example: projects with unassigned 3 and 2 and assigned 1 and null give an entry showing
        // 5 unassigned and 1 assigned.
        val totals = sumTicketTotals(ticketProjects!!)
        val allProjects = ProjectSummary().apply {
            projectId = noProjectId
            projectName = normalize("work_order_projects_all")
            unassignedTasksTotal = totals.first
            assignedTasksTotal = totals.second
            completedTasksByMe = totals.third
        }
        val entry = Company2().apply {
            filters = listOf(allProjects)
        }
        // Index 0 keeps the entry above every real company.
        hierarchy.add(0, entry)
    }

    // Companies with matching projects plus companies whose own entries match the keyword
    private fun buildFilteredList() {
        // First pass attaches only the projects matching the keyword and keeps companies for which
        // hasItems then holds.
        val filteredTickets = filterTickets(ticketProjects!!, searchKeyword)
        assignTicketsToCompanies(companies, filteredTickets)
        val selectedCompanies: MutableList<Company2> = selectEnabledCompanies(companies!!)
        // Second pass gives companies matched by the keyword all their projects again.
        val filteredCompanies = filterCompanies(companies!!, searchKeyword)
        assignTicketsToCompanies(filteredCompanies, ticketProjects!!)
        // contains uses equality, so a company picked in both passes is listed once; the merged
        // list is sorted again because appended companies break the order.
        selectEnabledCompanies(filteredCompanies).forEach { if (!selectedCompanies.contains(it)) selectedCompanies.add(it) }
        resultState.value = CompaniesDataContainer(sortCompanies(selectedCompanies), false, !groupByCompany)
    }

    private fun assignTicketsToCompanies(companyList: List<Company2>?, tickets: List<ProjectSummary>?) {
        // A null company list does nothing; with a null project list, or projects lacking a
        // companyId, a company gets an empty list instead of keeping its old filters.
        companyList?.forEach { company ->
            company.filters = tickets?.filter { it.companyId != null && it.companyId == company.companyId } ?: emptyList()
        }
    }

    private fun sumTicketTotals(tickets: List<ProjectSummary>): Triple<Int, Int, Int> {
        var unassigned = 0
        var assigned = 0
        var completed = 0
        // Null totals add nothing, so a project missing one figure still contributes its others.
        tickets.forEach { project ->
            project.unassignedTasksTotal?.let { unassigned += it }
            project.assignedTasksTotal?.let { assigned += it }
            project.completedTasksByMe?.let { completed += it }
        }
        return Triple(unassigned, assigned, completed)
    }

    private fun selectEnabledCompanies(companyList: List<Company2>): MutableList<Company2> {
        val list = mutableListOf<Company2>()
        companyList.forEach {
            if (it.hasItems) {
                list.add(it)
            }
        }
        return list
    }

    private fun mapCompanies(companyList: List<Company2>): List<Company2> {
        return companyGrouper.getSelectedCompanies(companyList)
    }

    private fun filterCompanies(companyList: List<Company2>?, keyword: String): List<Company2> {
        // A null list is filtered as empty.
        return companyFilter.filterByKeyword(companyList.orEmpty(), keyword)
    }

    private fun filterTickets(tickets: List<ProjectSummary>, keyword: String): List<ProjectSummary> {
        return ticketFilter.filterProjects(tickets, keyword)
    }

    private fun sortCompanies(companies: List<Company2>): List<Company2> {
        return companySorter.sortByName(companies)
    }

    private fun sortTickets(tickets: List<ProjectSummary>): List<ProjectSummary> {
        return ticketSorter.sortProjects(tickets)
    }
}
