package app.todoslist

import adapters.typeButtons
import adapters.typeDefaultAction
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import api.filter.CategoryFilter
import app.accident.AccidentDetailsMode
import app.accident.MachineAccidentDetailsInputDataContainer
import app.booking2.MachineMaintenance
import app.fleet.repository.FleetRepository
import app.fleet2.AlertResolution
import app.fleet2.FilterKind
import app.fleet2.FilterOperator
import app.fleet2.Machine
import app.fleet2.ServiceType
import app.fleet2.WarningType
import app.fleet3.TodoResolverListener
import app.fleet3.TodoResolver
import app.i18n.normalize
import app.inspection.InspectionBookInput
import app.inspection.InspectionReportInput
import app.inspection.ServiceBookInput
import app.inspection.ServiceReportInput
import app.machines3.NoDataStateDataContainer
import app.machines3.ResolvingType
import app.myfleetnavigation.TodoForResolvingContainer
import app.myfleetnavigation.MyFleetMachinesListInputDataContainer
import app.myfleetnavigation.MyFleetTodoCountdownTimerData
import app.myfleetnavigation.MyFleetTodosFilterInputDataContainer
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import model.CategoryCount
import model.OperationResult
import model.TodoItem
import model.TodoList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Repository results are observed on AndroidSchedulers.mainThread, so the LiveData value
 * assignments and the changes to loadedTodos all happen on the main thread.
 */
class TodosListViewModel:ViewModel(), KoinComponent, TodoResolverListener {

    /**
     * Raised only for full reloads that ask for the top indicator, and cleared by both the success
     * and the failure handler of a page load.
     */
    val isLoading = SingleLiveEvent<Boolean>()
    /**
     * Set true when a further page is requested, and false once the loaded count reaches the
     * server total or a page load fails.
     */
    val hasMore = SingleLiveEvent<Boolean>()
    val hasCategories = MutableLiveData<Boolean>()
    val hasSelectedFilters = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<NoDataStateDataContainer>()
    /**
     * Always receives the loadedTodos instance itself, so later in-place edits of items are
     * visible to anyone holding the list; a full reload swaps in a new list instance.
     */
    val todosList = MutableLiveData<List<TodoItem>>()
    val resolvedTodos = SingleLiveEvent<TodoItem>()
    val resolvingTodos = SingleLiveEvent<TodoItem>()
    val completedTodos = SingleLiveEvent<TodoItem>()
    /**
     * On every resolve outcome, failedTodos and resolvingTodos are both fired with the same item.
     */
    val failedTodos = SingleLiveEvent<TodoItem>()
    val errors = SingleLiveEvent<Throwable>()
    val groupScheduledEvents = SingleLiveEvent<MyFleetTodoCountdownTimerData>()
    val groupStartedEvents = SingleLiveEvent<MyFleetTodoCountdownTimerData>()
    val singleScheduledEvents = SingleLiveEvent<MyFleetTodoCountdownTimerData>()
    val singleStartedEvents = SingleLiveEvent<MyFleetTodoCountdownTimerData>()
    val machinesListInput = SingleLiveEvent<MyFleetMachinesListInputDataContainer>()
    val overfillEvents = SingleLiveEvent<Int>()
    val filterInputs = SingleLiveEvent<MyFleetTodosFilterInputDataContainer>()
    val unclearJournalEvents = SingleLiveEvent<Machine>()
    val accidentDetailsEvents = SingleLiveEvent<MachineAccidentDetailsInputDataContainer>()
    val inspectionBookEvents = SingleLiveEvent<InspectionBookInput>()
    val multipleResolveEvents = SingleLiveEvent<InspectionReportInput>()
    val serviceReportEvents = SingleLiveEvent<ServiceReportInput>()
    val serviceSetupEvents = SingleLiveEvent<Int>()
    val serviceBookEvents = SingleLiveEvent<ServiceBookInput>()

    private val todosRepository : FleetRepository by inject()
    private val resolver:TodoResolver by inject()

    private var pendingResolve: TodoForResolvingContainer? = null
    /**
     * Guards onLoadMore against overlapping page requests; set just before loadTodos and cleared
     * in both completion handlers.
     */
    private var loading = false
    /**
     * Held so that starting a new page request disposes the previous one, whose result is then
     * never delivered.
     */
    private var todosDisposable : Disposable? = null
    private var resolveDisposable : Disposable? = null
    private val pageSize = 20
    private var totalCount = 0
    private var categories : List<CategoryCount> = emptyList()
    private var selectedCategories : List<CategoryCount> = emptyList()
    /**
     * Reset to true on every full reload; set to false once loadedTodos holds at least totalCount
     * root items.
     */
    private var canLoadMore = true
    private var loadedTodos = mutableListOf<TodoItem>()

    /**
     * Shows the empty state only when no root items are loaded, and passes whether category
     * filters are active so the view can tell an empty result from an empty filtered one.
     */
    private fun updateEmptyState() {
        if (loadedTodos.isEmpty()) {
            emptyState.value = NoDataStateDataContainer(true, hasSelectedCategories())
        } else {
            emptyState.value = NoDataStateDataContainer(false)
        }
    }

    /**
     * Handles one page. Example: the server total is 45 and pages hold 20 items; after the third
     * page the size is 45, which is not below 45, so paging stops. An empty server result with a
     * total of 0 also stops paging at once.
     */
    private fun onTodosLoaded(todoList: TodoList) {
        loading = false
        isLoading.value = false

        categories = todoList.filterCategories
        updateHasTodosCategories()

        // Total number of todos available on the server
        totalCount = todoList.totalCount

        // Todo list has now loaded
        for (todo in todoList.items) {
            // Each item and sub-item gets a fresh random UUID in subtitle. markResolved matches
            // items by this value, so items from different loads never match each other.
            todo.subtitle = UUID.randomUUID().toString()
            fillWebResolveText(todo)
            for (subTodo in todo.subTodos) {
                subTodo.subtitle = UUID.randomUUID().toString()
                fillWebResolveText(subTodo)
            }
        }

        // Appends rather than replaces; a full reload starts from an empty list in reloadTodos.
        loadedTodos.addAll(todoList.items)

        // Handle if there's no loaded todos
        updateEmptyState()

        if (loadedTodos.size >= totalCount) {
            canLoadMore = false
            hasMore.value = false
        }

        // Update the list data
        todosList.value = loadedTodos
    }

    private fun updateHasTodosCategories() {
        hasCategories.value = categories.isNotEmpty()
        updateHasCategories()

    }

    private fun updateHasCategories() {
        hasSelectedFilters.value = hasSelectedCategories()
    }

    private fun hasSelectedCategories(): Boolean {
        return selectedCategories.isNotEmpty()
    }

    /**
     * Clears loading so onLoadMore can try again, and hides the paging indicator. canLoadMore is
     * left as it was, so a later load-more requests the same offset again.
     */
    private fun onTodosLoadFailed(e: Throwable) {
        loading = false
        isLoading.value = false
        hasMore.value = false
        errors.value = e
    }

    /**
     * onStart, onRetry and onSelectedCategories pass (true, true): they reset the list and show
     * the indicator. onRefresh passes (false, true): it resets without the indicator. onLoadMore
     * passes (false, false): it keeps the list. The offset is the current size, so a reset
     * requests offset 0; with 40 items loaded, load-more requests offset 40 with limit 20.
     */
    private fun reloadTodos(shouldLoadOnTop : Boolean = true, isReload: Boolean = true) {
        if (isReload) {
            loadedTodos = mutableListOf()
            canLoadMore = true
            if (shouldLoadOnTop) {
                isLoading.value = true
            }
        } else {
            hasMore.value = true
        }

        loading = true
        loadTodos(
            loadedTodos.size,
            pageSize,
            selectedCategories
        )
    }


    private fun loadTodos(
        offset: Int,
        limit: Int,
        filterCategories: List<CategoryCount>) {

        todosDisposable?.dispose()

        // Map the filter categories into server accepted items
        val serverFilters = mutableListOf<CategoryFilter>()
        // Each selected category becomes one include filter of the categories kind; no selection
        // sends an empty filter list.
        if (filterCategories.isNotEmpty()) {
            filterCategories.forEach {
                serverFilters.add(
                    CategoryFilter(FilterKind.categories.value,
                        it.category.value,
                        FilterKind.categories.filterDataType,
                        FilterOperator.include, null))
            }
        }

        todosDisposable = todosRepository
            .alarmSummary(offset, limit, serverFilters)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { todosListResult -> onTodosLoaded(todosListResult) },
                { error -> onTodosLoadFailed(error) })
    }

    /**
     * Adds the resolve-in-web message only when the item has no warning message yet and its type's
     * buttons mark resolving as notAllowed; an existing message is kept.
     */
    private fun fillWebResolveText(quaraTix: TodoItem) {
        if (quaraTix.warningMessage.isNullOrEmpty()) {
            if (quaraTix.resolvedType.typeButtons().resolvingType == ResolvingType.notAllowed) {
                quaraTix.warningMessage = "my_fleet_resolve_in_web".normalize()
            }
        }
    }

    fun onDismissTodo(quaraTix: TodoItem) {
        resolver.dismissTodo(quaraTix)
    }

    fun onResolveTodo(quaraTix: TodoItem) {

        // Todos handled by service book are handled separately
        if (quaraTix.resolvedType == WarningType.inspectionDrivingBanBecauseOfTimePassed
            || quaraTix.resolvedType == WarningType.inspectionDrivingBanBecauseOfInspection
            || quaraTix.resolvedType == WarningType.inspectionNeededBookInspection
            || quaraTix.resolvedType == WarningType.inspectionRemarkAtInspection) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve, false)
                multipleResolveEvents.value = InspectionReportInput(machine.machineId)
            }
        } else if (quaraTix.resolvedType == WarningType.serviceNeededBookService
            || quaraTix.resolvedType == WarningType.serviceNotReportedService) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve, false)
                serviceReportEvents.value = ServiceReportInput(machine.machineId, quaraTix.auxiliaryId, ServiceType.planned)
            }
        } else if (quaraTix.resolvedType == WarningType.serviceNeededByRemarkAtInspectionWithoutRebooking) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve, false)
                serviceReportEvents.value = ServiceReportInput(machine.machineId, null, ServiceType.unplanned)
            }
        } else {
            // Default other todos
            val resolveType = quaraTix.resolvedType.typeDefaultAction()
            // Types without a default action are ignored here.
            if (resolveType != null) {
                resolver.scheduleResolve(quaraTix, resolveType)
            }
        }
    }

    fun onMachinesClick(quaraTix: TodoItem) {
        val ids = mutableListOf<Int>()
        if (quaraTix.subTodos.isEmpty()) {
            quaraTix.machine?.machineId?.let { ids.add(it) }
        } else {
            quaraTix.subTodos.forEach {
                val id = it.machine?.machineId
                if (id != null) {
                    ids.add(id)
                }
            }
        }

        machinesListInput.value = MyFleetMachinesListInputDataContainer(ids)
    }

    fun onCompleteTodo(quaraTix: TodoItem) {
        resolver.completeTodo(quaraTix)
    }

    fun onCompleteSubTodo(quaraTix: TodoItem) {
        resolver.completeTodo(quaraTix)
    }

    /**
     * All the onPending* handlers apply the stored resolution the same way, using whatever
     * resolution type was stored with it.
     */
    fun onPendingDismiss() {
        applyPendingResolve()
    }

    fun onPendingCancel() {
        applyPendingResolve()
    }

    fun onPendingConfirm() {
        applyPendingResolve()
    }

    /**
     * The listener is set before loading so that resolver callbacks reach this instance. Every
     * start reloads from offset 0.
     */
    fun onStart() {
        resolver.listener = this

        reloadTodos()
    }

    fun onRefresh() {
        reloadTodos(false)
    }

    fun onRetry() {
        reloadTodos()
    }

    fun onPendingClose() {
        applyPendingResolve()
    }

    fun onPendingDone() {
        applyPendingResolve()
    }

    fun onPendingFinish() {
        applyPendingResolve()
    }

    fun onPendingReturn() {
        applyPendingResolve()
    }

    /**
     * Replaces the whole selection, refreshes the filter flag, then reloads from offset 0 with the
     * new filters.
     */
    fun onSelectedCategories(selectedFilterCategoriesList: List<CategoryCount>) {
        selectedCategories = selectedFilterCategoriesList
        updateHasCategories()

        reloadTodos()
    }

    override fun onGroupScheduled(
        resolver: TodoResolver,
        quaraTix: TodoItem,
        delay: Int
    ) {
        groupScheduledEvents.value = MyFleetTodoCountdownTimerData(quaraTix, delay)
    }

    /**
     * A started group resolve also reports the item as completed.
     */
    override fun onGroupStarted(resolver: TodoResolver, quaraTix: TodoItem) {
        groupStartedEvents.value = MyFleetTodoCountdownTimerData(quaraTix)
        completedTodos.value = quaraTix
    }

    override fun onSingleScheduled(
        resolver: TodoResolver,
        quaraTix: TodoItem,
        delay: Int
    ) {
        singleScheduledEvents.value = MyFleetTodoCountdownTimerData(quaraTix, delay)
    }

    /**
     * A started single resolve also reports the item as resolved.
     */
    override fun onSingleStarted(resolver: TodoResolver, quaraTix: TodoItem) {
        singleStartedEvents.value = MyFleetTodoCountdownTimerData(quaraTix)
        resolvedTodos.value = quaraTix
    }

    override fun onCompleted(resolver: TodoResolver, quaraTix: TodoItem) {
        groupStartedEvents.value = MyFleetTodoCountdownTimerData(quaraTix)
    }

    override fun onDismissed(resolver: TodoResolver, quaraTix: TodoItem) {
        singleStartedEvents.value = MyFleetTodoCountdownTimerData(quaraTix)
    }

    override fun onResolveResult(
        resolver: TodoResolver,
        quaraTix: TodoItem,
        quaraTixResolveResult: OperationResult
    ) {
        failedTodos.value = quaraTix
        resolvingTodos.value = quaraTix
        if (quaraTixResolveResult.success) {
            markResolved(quaraTixResolveResult, quaraTix)
        } else {
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    override fun onError(resolver: TodoResolver, quaraTix: TodoItem, error: Throwable) {
        failedTodos.value = quaraTix
        resolvingTodos.value = quaraTix
        errors.value = error
    }

    /**
     * Skipped while a page request is in flight or once the total is reached.
     */
    fun onLoadMore() {
        if (!loading && canLoadMore) {
            reloadTodos(false, false)
        }
    }

    fun removeTodo(quaraTix: TodoItem) {
        // Remove the todo

        // Handle in group
        val groupIndex = loadedTodos.indexOfFirst {
            it.subTodos.any { todo ->
                todo === quaraTix
            }
        }
        // indexOfFirst yields -1 when no group matches, which this range check rejects.
        if (groupIndex in 0 until loadedTodos.size) {
            val group = loadedTodos[groupIndex]
            group.subTodos.removeAll(SameTodoPredicate(quaraTix))

            if (group.subTodos.isEmpty()) {
                loadedTodos.removeAt(groupIndex)
            } else if (group.subTodos.size == 1) {
                // Handle that there's only one left, move it to the root list
                val onlyLeft = group.subTodos[0]
                if (!onlyLeft.pending) {
                    loadedTodos[groupIndex] = onlyLeft
                }
            }

        } else {
            // Handle as root todo
            val index = loadedTodos.indexOfFirst { it === quaraTix }

            if (index in 0 until loadedTodos.size) {
                loadedTodos.removeAt(index)
            }
        }

        updateEmptyState()
        todosList.value = loadedTodos
    }

    /**
     * Overrides any stored resolution type, such as skip from onTodoActionTapped, with resolve
     * before applying.
     */
    fun onResolveConfirm() {
        pendingResolve?.resolutionType = AlertResolution.resolve
        applyPendingResolve()
    }

    fun onResolveSkip() {
        pendingResolve?.resolutionType = AlertResolution.resolve
        applyPendingResolve()
    }

    /**
     * Fires completedTodos for primary-action resolutions and resolvedTodos otherwise, then starts
     * the repository call. The entry is cleared afterwards, so a second call does nothing.
     */
    private fun applyPendingResolve() {

        pendingResolve?.let {

            if (it.isPrimaryActionResolving) {
                completedTodos.value = it.quaraTix
            } else {
                resolvedTodos.value = it.quaraTix
            }
            resolveTodo(it.quaraTix, it.resolutionType)
        }

        pendingResolve = null
    }

    /**
     * Each branch stores a pending resolution and opens a screen, but only when the data it needs
     * is present: auxiliaryId for an overfill, the machine for the journal, and both for an
     * accident. Other types are ignored.
     */
    fun onResolveSpecial(quaraTix: TodoItem) {
        if (quaraTix.resolvedType == WarningType.refuelingTankOverfilled) {
            val overfill = quaraTix.auxiliaryId?.toInt()
            if (overfill != null) {

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve)
                overfillEvents.value = overfill
            }
        } else if (quaraTix.resolvedType == WarningType.unclearValleVel) {
            val machine = quaraTix.machine
            if (machine != null) {

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve)
                unclearJournalEvents.value = machine
            }
        } else if (quaraTix.resolvedType == WarningType.reportedAccident) {
            val machine = quaraTix.machine
            val accidentId = quaraTix.auxiliaryId
            if (machine != null && accidentId != null) {

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve)
                accidentDetailsEvents.value = MachineAccidentDetailsInputDataContainer(machine, accidentId, AccidentDetailsMode.resolve)
            }
        }
    }

    /**
     * Called with the other screen's result. An item is marked only when both the result and a
     * pending entry exist. The entry is cleared either way, so a null result drops it without any
     * repository call.
     */
    fun onResolveResult(resolveResult: OperationResult?) {
        // Update the automatic result
        val resolving = pendingResolve
        if (resolveResult != null && resolving != null) {

            markResolved(resolveResult, resolving.quaraTix)
        }

        pendingResolve = null
    }

    private fun markResolved(resolveResult: OperationResult, quaraTix: TodoItem) {
        // Update the todo
        loadedTodos.forEach {
            if (it.subtitle == quaraTix.subtitle) {
                it.pending = true
                it.location = resolveResult.message
                it.subTodos.clear()
            }
            it.subTodos.forEach { sub->
                if (sub.subtitle == quaraTix.subtitle) {
                    sub.pending = true
                    sub.location = resolveResult.message
                }
            }
        }
        todosList.value = loadedTodos
    }

    /**
     * Reports the outcome to the resolver before updating items the same way the listener callback
     * does.
     */
    private fun onResolveResult(
        resolveResult: OperationResult,
        quaraTix: TodoItem,
        resolveType: AlertResolution
    ) {
        failedTodos.value = quaraTix
        resolvingTodos.value = quaraTix
        resolver.reportResolve(quaraTix.resolvedType, resolveType, false)

        if (resolveResult.success) {
            markResolved(resolveResult, quaraTix)
        } else {
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun onResolveFailed(
        e: Throwable,
        quaraTix: TodoItem
    ) {
        failedTodos.value = quaraTix
        resolvingTodos.value = quaraTix
        errors.value = e
    }


    private fun resolveTodo(quaraTix: TodoItem, resolveType: AlertResolution) {
        resolveDisposable?.dispose()

        resolveDisposable = todosRepository
            .quaraTixResolve(quaraTix.resolvedType, resolveType, quaraTix.machine?.machineId, quaraTix.auxiliaryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { resolveResult -> onResolveResult(resolveResult, quaraTix, resolveType) },
                { error -> onResolveFailed(error, quaraTix) })
    }

    fun onTodoActionTapped(quaraTix: TodoItem) {
        if (quaraTix.resolvedType == WarningType.inspectionDrivingBanBecauseOfTimePassed
            || quaraTix.resolvedType == WarningType.inspectionDrivingBanBecauseOfInspection
            || quaraTix.resolvedType == WarningType.inspectionNeededBookInspection
            || quaraTix.resolvedType == WarningType.inspectionRemarkAtInspection) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.skip)
                val maintenance = MachineMaintenance()
                maintenance.machineId = machine.machineId
                maintenance.description = machine.description
                maintenance.registrationNumber = machine.registrationNumber
                inspectionBookEvents.value = InspectionBookInput(maintenance, null)
            }
        } else if (quaraTix.resolvedType == WarningType.serviceNeededBookService) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.skip)
                val maintenance = MachineMaintenance()
                maintenance.machineId = machine.machineId
                maintenance.description = machine.description
                maintenance.registrationNumber = machine.registrationNumber
                serviceBookEvents.value = ServiceBookInput(maintenance, null, ServiceType.planned)
            }
        } else if (quaraTix.resolvedType == WarningType.serviceNeededByRemarkAtInspectionWithoutRebooking) {
            quaraTix.machine?.let { machine ->

                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.skip)
                val maintenance = MachineMaintenance()
                maintenance.machineId = machine.machineId
                maintenance.description = machine.description
                maintenance.registrationNumber = machine.registrationNumber
                serviceBookEvents.value = ServiceBookInput(maintenance, null, ServiceType.unplanned)
            }
        } else if (quaraTix.resolvedType == WarningType.serviceNotReportedService) {
            resolver.scheduleGroupResolve(quaraTix, AlertResolution.postpone)
        } else if (quaraTix.resolvedType == WarningType.serviceSetup) {
            // Todos related to setting up a service
            quaraTix.machine?.let { machine ->
                pendingResolve = TodoForResolvingContainer(quaraTix, AlertResolution.resolve)
                serviceSetupEvents.value = machine.machineId
            }
        } else {
            resolver.scheduleGroupResolve(quaraTix, AlertResolution.resolve)
        }
    }

    fun onTodoResolveTapped(quaraTix:TodoItem) {
        resolver.scheduleGroupResolve(quaraTix, AlertResolution.resolve)
    }

    /**
     * Sends both the server's categories and the current selection, so the filter screen can show
     * its choices.
     */
    fun publishSelectedCategories() {

        filterInputs.value = MyFleetTodosFilterInputDataContainer(
            categories,
            selectedCategories)
    }

    /**
     * Disposes both in-flight requests so that no callback runs against a cleared model.
     */
    override fun onCleared() {
        super.onCleared()

        todosDisposable?.dispose()
        resolveDisposable?.dispose()
    }
}
