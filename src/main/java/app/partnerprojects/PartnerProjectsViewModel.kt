/*
 * Drives a partner-project picker: setProjectContext stores the company type and trip assignment,
 * and loadInitialData must follow, since it reads that type for the title, the search-length
 * trigger and the project load. Loaded lists are flagged active against the assignment's work
 * order, stored, then filtered by the current search text and grouped before publishing. Typing
 * refilters the stored lists locally and, at the configured length, starts a remote lookup whose
 * single hit is shown ahead of the current projects. Choosing a project loads its details and
 * emits them only when all required ids are present; failures go to one-shot events.
 */
package app.partnerprojects

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.machines3.TripAssignment
import app.machines3.TripType
import app.machines3.VehicleControlOverviewState
import app.model.reporting.ProjectActivityTicket
import app.partner.PartnerProjectGrouper
import app.partner.PartnerProjectLoader
import app.partner.ProjectFilter
import app.partner.ProjectsLoader
import app.push.token.SettingsStorage
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import partner.PartnerManager

class PartnerProjectsViewModel : ViewModel(), KoinComponent {
    private val scopeSource: DataRepository by inject()
    private val projectMerger: ProjectFilter by inject()
    private val listMerger: PartnerProjectGrouper by inject()
    private val repository: ProjectsLoader by inject()
    private val detailsRepository: PartnerProjectLoader by inject()
    private val navigator: SettingsStorage by inject()
    private val projectsApi: PartnerManager by inject()

    val projectsLiveData = MutableLiveData<List<VehicleControlOverviewState>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val titleLiveData = MutableLiveData<String>()
    /**
     * Search-text length at which updateSearchText fires a remote lookup, set from getCompanyIndex
     * in loadInitialData.
     */
    val nameLengthLiveData = MutableLiveData<Int>()

    val errorEvent = SingleLiveEvent<Throwable>()
    val emptyEvent = SingleLiveEvent<Nothing>()
    val badRequestEvent = SingleLiveEvent<LeasingCompany>()
    val clearEvent = SingleLiveEvent<Nothing>()
    val noProjectsEvent = SingleLiveEvent<Nothing>()
    val projectSelectedEvent = SingleLiveEvent<ProjectActivityTicket>()

    /**
     * Stays none until setProjectContext runs; every load, label and badRequestEvent uses it.
     */
    private var projectType: LeasingCompany = LeasingCompany.none
    /**
     * Remote search results are merged only into the published list, never stored here, so the
     * next local refilter shows the list without them.
     */
    private var projectsList: List<ProjectActivityTicket> = emptyList()
    private var lastSelectedProjects: List<ProjectActivityTicket> = emptyList()
    private var searchText: String = ""
    private var userContext: TripAssignment? = null
    /**
     * Holds only the current search subscription; the project loaders are cancelled through their
     * own calls.
     */
    private var disposable: Disposable? = null

    fun loadInitialData() {
        titleLiveData.value = projectsApi.getCompanyLabel(projectType)
        nameLengthLiveData.value = projectsApi.getCompanyIndex(projectType)
        loadPartnerProjects()
    }

    fun onSearchRequested() {
        clearEvent.call()
        if (searchText.isNotEmpty()) {
            startSearch()
        }
    }

    fun notifyNoProjects() {
        noProjectsEvent.call()
    }

    /**
     * The search text filters both lists, so the last-selected group narrows along with the
     * current projects.
     */
    private fun mergeAndPublish(currentProjectList: List<ProjectActivityTicket>) {
        val filteredList = projectMerger.filterProjectsByName(currentProjectList, searchText)
        val filteredLastSelected = projectMerger.filterProjectsByName(lastSelectedProjects, searchText)
        val mergedList = listMerger.groupPartnerProjects(filteredList, filteredLastSelected)
        this.projectsLiveData.value = mergedList
    }

    private fun publishCurrentList() {
        mergeAndPublish(projectsList)
    }

    private fun startSearch() {
        // Drops the earlier lookup so its late result cannot replace a newer one.
        disposable?.dispose()
        disposable = scopeSource.fetchItem(
            projectType,
            searchText
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.value = true }
            .doFinally { loadingLiveData.value = false }
            .subscribe({ project ->
                addSelectedProject(project)
            }, { ex ->
                if (ex is ApiException) {
                    // A null or not-found reply means no match, so it takes the empty path instead
                    // of the error path.
                    if (ex.errorCode == ApiErrorCode.NULL_RESPONSE || ex.errorCode == ApiErrorCode.NOT_FOUND) {
                        addSelectedProject(null)
                        return@subscribe
                    }
                }
                handleSelectionError(ex)
            })
    }

    private fun loadPartnerProjects() {
        repository.disposeAll()
        loadingLiveData.value = true
        repository.loadProjects(
            projectType
        ) { currentProjectList, lastSelectedProjectList, ex ->
            if (ex != null && currentProjectList.isEmpty() && lastSelectedProjectList.isEmpty()) {
                handleLoadError(ex)
            } else {
                onProjectsLoaded(currentProjectList, lastSelectedProjectList)
            }
        }
    }

    /**
     * Resets the loading flag itself because this load has no doFinally, unlike startSearch.
     */
    private fun handleLoadError(ex: Throwable) {
        loadingLiveData.value = false
        // A bad request is reported as the company type rather than as an error, so the observer
        // learns which type was rejected.
        if (ex is ApiException && ex.errorCode == ApiErrorCode.BAD_REQUEST) {
            badRequestEvent.value = projectType
        } else {
            errorEvent.value = ex
        }
    }

    private fun onProjectsLoaded(
        currentProjectList: List<ProjectActivityTicket>,
        lastSelectedProjectList: List<ProjectActivityTicket>
    ) {
        loadingLiveData.value = false
        // Sets active on the same objects that are stored and published below.
        markSelectedProjects(currentProjectList)
        markSelectedProjects(lastSelectedProjectList)
        projectsList = currentProjectList
        lastSelectedProjects = lastSelectedProjectList
        publishCurrentList()
        // Fires after the empty list is published, so observers see both the cleared list and the
        // notice.
        if (projectsList.isEmpty() && lastSelectedProjects.isEmpty()) {
            noProjectsEvent.call()
        }
    }

    private fun handleSelectionError(ex: Throwable) {
        if (ex is ApiException && ex.errorCode == ApiErrorCode.BAD_REQUEST) {
            badRequestEvent.value = projectType
        } else {
            errorEvent.value = ex
        }
    }

    /**
     * Puts a found project first unless a current project has an equal non-null projectName; null
     * names never match. For example, with current [B, C], a hit named A gives [A, B, C], while a
     * hit named B gives [B, C].
     */
    private fun addSelectedProject(project: ProjectActivityTicket?) {
        if (project != null) {
            var duplicateProject = false
            val outputList = mutableListOf<ProjectActivityTicket>()
            for (projectForCheck in projectsList) {
                if (projectForCheck.projectName != null && (project.projectName != null && projectForCheck.projectName.equals(project.projectName))) {
                    duplicateProject = true
                    break
                }
            }
            if (!duplicateProject) {
                outputList.add(project)
            }
            outputList.addAll(projectsList)
            mergeAndPublish(outputList)
            return
        }
        // A null result signals no match through emptyEvent.
        emptyEvent.call()
    }

    private fun markSelectedProjects(sourceList: List<ProjectActivityTicket>) {
        for (proj in sourceList) {
            // With no assignment or work order, the id is null and every project ends inactive.
            val selectedWorkOrderId = userContext?.workOrder?.name
            val workOrderId = proj.ticketName
            // Active only when the project's ticketName equals the assigned work order's name; a
            // null on either side clears the flag.
            if (workOrderId != null && selectedWorkOrderId != null && workOrderId.equals(selectedWorkOrderId)) {
                proj.active = true
            } else {
                proj.active = false
            }
        }
    }

    /**
     * Stops the list load, the details load and the search subscription.
     */
    override fun onCleared() {
        super.onCleared()
        repository.disposeAll()
        detailsRepository.cancelLoad()
        disposable?.dispose()
    }

    fun selectProject(lorveNor: ProjectActivityTicket) {
        clearEvent.call()
        // Cancels any details load still running before starting one for this project.
        detailsRepository.cancelLoad()

        detailsRepository.loadProject(
            projectType,
            lorveNor,
            onSuccess = { project ->
                if (project?.projectId != null && project.activityId != null && project.ticketId != null) {
                    // Records the project trip type before the selection event goes out.
                    navigator
                        .setLastSelectedTripAssignmentType(TripType.project)
                    projectSelectedEvent.value = project
                } else {
                    errorEvent.value = ApiException.unknownError()
                }
            },
            onError = { ex ->
                errorEvent.value = ex
            })
    }

    fun updateSearchText(lorveNorName: String) {
        searchText = lorveNorName
        publishCurrentList()
        val nameLength = nameLengthLiveData.value
        // With a length of 6, the sixth character fires a lookup; a seventh does not, and deleting
        // back to six fires another.
        if (nameLength != null && searchText.length == nameLength) {
            clearEvent.call()
            startSearch()
        }
    }

    fun setProjectContext(companyType: LeasingCompany?, userContext: TripAssignment?) {
        // A null company type falls back to none.
        this.projectType = companyType ?: LeasingCompany.none
        this.userContext = userContext
    }
}
