/*
 * Backs a screen for work-order filtering and grouping settings. It holds the view mode, status
 * filter, selected project and grouping in private fields, and builds the option rows that fit the
 * view mode. Radio, toggle and details callbacks change those fields. loadExpenses sends all four
 * together as one container through stateLiveData. restoreState only writes the fields; initView
 * configures the adapters and then refreshAll syncs the rows and publishes them.
 */
package workorder2

import i18n.normalize
import app.list.items.ListItemModel
import app.fleet2.WorkOrderStatus
import app.separator.TableSeparatorAdapter
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import app.ticket.ProjectSummary
import app.util.SingleLiveEvent
import tabledetails2.TableDetailsViewModel
import tableswitch.ToggleListener
import tableswitch.TableSwitchItem
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import workorder.TicketGroupBy
import workorder.WorkOrderSettingsDataContainer

class WorkOrderViewModel : TableDetailsViewModel(), OnItemSelectedListener,
    DetailsItemListener, ToggleListener {

    /**
     * Null means no project restriction, and updateProjectLabel then shows the "all projects"
     * text.
     */
    private var selectedProject: ProjectSummary? = null

    private val stateLiveData = SingleLiveEvent<WorkOrderSettingsDataContainer?>()

    private val clearEvent = SingleLiveEvent<Void>()
    private val backEvent = SingleLiveEvent<Void>()

    /**
     * Passing this registers the view model as listener, so switch changes arrive in
     * onCheckedChanged and picker taps in onDetailsItemClick.
     */
    private val showOnlyMine = TableSwitchItem(this)
    private val projectsPicker = DetailsItem(this)

    private val extraOptions = TableSeparatorAdapter()

    /**
     * The enum given as the item's value is what onItemSelected reads back from the chosen item.
     */
    private val dayGroupOption = RadioGroupItem(
        normalize("work_order_day"),
        TicketGroupBy.day,
        TicketGroupBy.day.value
    )
    private val weekGroupOption = RadioGroupItem(
        normalize("work_order_week"),
        TicketGroupBy.week,
        TicketGroupBy.week.value
    )
    private val priorityGroupOption = RadioGroupItem(
        normalize("work_order_priority"),
        TicketGroupBy.priority,
        TicketGroupBy.priority.value
    )
    private val customerGroupOption = RadioGroupItem(
        normalize("work_order_customer"),
        TicketGroupBy.customer,
        TicketGroupBy.customer.value
    )
    /**
     * Both radio adapters report to the same onItemSelected, which tells them apart by reference
     * identity.
     */
    private val groupingSelector = RadioGroupAdapter(this)

    private val inboxTabOption = RadioGroupItem(
        normalize("work_order_inbox_tab"),
        WorkOrderStatus.newStatus,
        WorkOrderStatus.newStatus.value
    )
    private val myWorkTabOption = RadioGroupItem(
        normalize("work_order_my_work_tab"),
        WorkOrderStatus.assigned,
        WorkOrderStatus.assigned.value
    )
    private val completedTabOption = RadioGroupItem(
        normalize("work_order_completed_tab"),
        WorkOrderStatus.completed,
        WorkOrderStatus.completed.value
    )

    private val statusSelector = RadioGroupAdapter(this)

    /**
     * These starting values match the fallbacks restoreState uses for missing settings.
     */
    private var viewMode = WorkOrderViewMode.ticketsList
    private var statusFilter: WorkOrderStatus = WorkOrderStatus.newStatus
    private var groupingBy: TicketGroupBy = TicketGroupBy.day

    /**
     * List mode shows the toggle (inbox statuses only), projects, separator and grouping. Map mode
     * puts the status selector first and has no grouping row. Map mode with completed gives
     * statusSelector, extraOptions, projectsPicker.
     */
    private fun buildOptionList(): MutableList<ListItemModel> {
        val options = mutableListOf<ListItemModel>()
        when (viewMode) {
            WorkOrderViewMode.ticketsList -> {
                if (statusFilter == WorkOrderStatus.newStatus || statusFilter == WorkOrderStatus.newAssignedToUser) {
                    options.add(showOnlyMine)
                }
                options.add(projectsPicker)
                options.add(extraOptions)
                options.add(groupingSelector)
            }
            WorkOrderViewMode.ticketsMap -> {
                options.add(statusSelector)
                if (statusFilter == WorkOrderStatus.newStatus || statusFilter == WorkOrderStatus.newAssignedToUser) {
                    options.add(showOnlyMine)
                }
                options.add(extraOptions)
                options.add(projectsPicker)
            }
        }

        return options
    }

    private fun configureOptions() {
        showOnlyMine.title = normalize("work_order_projects_show_only_mine")
        projectsPicker.title = normalize("work_order_projects_customer")
        projectsPicker.disclosureVisible = true
        groupingSelector.setTitle(normalize("work_order_grouping_by"))
        // Priority grouping is left out for completed tickets, giving day, week, customer. The set
        // reflects statusFilter at the moment initView runs.
        val groups = mutableListOf(dayGroupOption, weekGroupOption)
        if(statusFilter != WorkOrderStatus.completed) {
            groups.add(priorityGroupOption)
        }
        groups.add(customerGroupOption)
        groupingSelector.items = groups
        statusSelector.setTitle(normalize("work_order_tickets_status"))
        statusSelector.items = (listOf(
            inboxTabOption,
            myWorkTabOption,
            completedTabOption
        ))
    }

    /**
     * Bundles the current four settings into one container for observers of getStateLiveData.
     */
    override fun loadExpenses() {
        stateLiveData.value = WorkOrderSettingsDataContainer(
            viewMode,
            statusFilter,
            selectedProject,
            groupingBy
        )
    }

    /**
     * Only fires clearEvent; no field is reset here.
     */
    override fun onRefresh() {
        clearEvent.call()
    }

    fun getBackEvent(): SingleLiveEvent<Void> {
        return backEvent
    }

    fun getClearEvent(): SingleLiveEvent<Void> {
        return clearEvent
    }

    fun getStateLiveData(): SingleLiveEvent<WorkOrderSettingsDataContainer?> {
        return stateLiveData
    }

    /**
     * configureOptions runs first so titles and items are in place before refreshAll marks
     * selections and publishes rows.
     */
    fun initView() {
        optionChecked.value = normalize("work_order_filtering_grouping_title")
        navigateBack.value = normalize("work_order_reset_all_settings")
        optionItems.value = normalize("apply")
        configureOptions()
        refreshAll()
    }

    /**
     * Clearing the project makes the label fall back to the "all projects" text, and bind redraws
     * the row.
     */
    private fun clearFilter() {
        selectedProject = null
        updateProjectLabel()
        projectsPicker.bind()
    }

    fun setProjectFilter(project: ProjectSummary?) {
        when (project) {
            null -> clearFilter()
            else -> applyFilter(project.projectId, project.projectName, project.machineId)
        }
    }

    /**
     * Builds a new ProjectSummary from the three fields instead of keeping the caller's object.
     */
    private fun applyFilter(projectId: Int, projectName: String?, machineId: Int?) {
        val project = ProjectSummary()
        project.projectId = projectId
        project.projectName = projectName
        project.machineId = machineId
        selectedProject = project
        updateProjectLabel()
        projectsPicker.bind()
    }

    private fun updateGroupingSelection() {
        when(groupingBy) {
            TicketGroupBy.day -> groupingSelector.setSelectedItem(dayGroupOption)
            TicketGroupBy.week -> groupingSelector.setSelectedItem(weekGroupOption)
            // Priority is not offered for completed tickets, so day is shown selected instead.
            // groupingBy itself keeps priority.
            TicketGroupBy.priority -> {
                if(statusFilter != WorkOrderStatus.completed) {
                    groupingSelector.setSelectedItem(priorityGroupOption)
                } else {
                    groupingSelector.setSelectedItem(dayGroupOption)
                }
            }
            TicketGroupBy.customer -> groupingSelector.setSelectedItem(customerGroupOption)
        }
    }

    private fun updateShowOnlyMine() {
        when (statusFilter) {
            // The switch appears on only for newAssignedToUser, the status the toggle produces.
            WorkOrderStatus.newAssignedToUser -> {
                showOnlyMine.checked = true
            }

            else -> {
                showOnlyMine.checked = false
            }
        }
    }

    private fun updateProjectLabel() {
        val projectName = selectedProject?.projectName
        // A null project or a null name both show the "all projects" text.
        projectsPicker.value = projectName ?: normalize("work_order_projects_all")
    }

    private fun updateStatusSelection() {
        when (statusFilter) {
            WorkOrderStatus.newStatus -> statusSelector.setSelectedItem(inboxTabOption)
            WorkOrderStatus.assigned -> statusSelector.setSelectedItem(myWorkTabOption)
            WorkOrderStatus.completed -> statusSelector.setSelectedItem(completedTabOption)
            else -> statusSelector.setSelectedItem(inboxTabOption)
        }
    }

    private fun publishOptions() {
        errorEvents.value = buildOptionList()
    }

    /**
     * Each row is synced from the fields before the list is published, so the rows show the
     * current values.
     */
    private fun refreshAll() {
        updateShowOnlyMine()
        updateProjectLabel()
        updateGroupingSelection()
        updateStatusSelection()
        publishOptions()
    }

    override fun onItemSelected(viewModel: RadioGroupAdapter, item: RadioGroupItem) {
        // After a change, the rebuilt row list is posted so the toggle row appears or disappears
        // with the status. For example, choosing completed in map mode removes showOnlyMine.
        if(viewModel === statusSelector) {
            when(val value = item?.value) {
                // The inbox tab narrows to the user's own tickets while the toggle is on
                WorkOrderStatus.newStatus -> {
                    statusFilter = when(showOnlyMine.checked) {
                        true -> WorkOrderStatus.newAssignedToUser
                        else -> WorkOrderStatus.newStatus
                    }
                }
                is WorkOrderStatus -> {
                    // newStatus never reaches here, because the earlier branch matches it first.
                    statusFilter = value
                }
            }
            toastMessage.value = buildOptionList()
        }
        else if(viewModel === groupingSelector) {
            when(val value = item?.value) {
                is TicketGroupBy -> {
                    // Values that are not TicketGroupBy leave groupingBy unchanged.
                    groupingBy = value
                }
            }
            toastMessage.value = buildOptionList()
        }
    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        // Any details row tap fires backEvent; projectsPicker is the only DetailsItem this class
        // creates.
        backEvent.call()
    }

    override fun onCheckedChanged(viewModel: TableSwitchItem, checked: Boolean) {
        // Flips between the user-only and general inbox status. The row list is not republished
        // here.
        statusFilter = when(checked) {
            true -> WorkOrderStatus.newAssignedToUser
            else -> WorkOrderStatus.newStatus
        }
    }

    /**
     * Missing settings fall back to the defaults, except selectedProject, which may become null.
     * Rows are not refreshed here; the next refreshAll, for example from initView, shows these
     * values.
     */
    fun restoreState(settings: WorkOrderSettingsDataContainer?) {
        viewMode = settings?.workOrderSettingsType ?: WorkOrderViewMode.ticketsList
        statusFilter = settings?.ticketStatus ?: WorkOrderStatus.newStatus
        selectedProject = settings?.ticketProject
        groupingBy = settings?.groupingType ?: TicketGroupBy.day
    }

}
