/*
 * Runs a project picker: it loads projects from the repository into a local list headed by a
 * default entry, and publishes filtered selectable items through the inherited optionItems. Names
 * the user types either select a matching project or trigger a repository call that creates
 * (getProfile) or renames (isRegistered) one. Each call runs on the io scheduler, delivers on the
 * main thread, shows dialogVisible while active and keeps its own Disposable. A repeated request
 * therefore cancels the previous one, and onCleared cancels all three. initState starts the first
 * load, so setSelectedId should come before it for the selected item to be marked.
 */
package app.projects

import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.i18n.normalize
import app.journal.entity.ProjectInfo
import app.machines3.SelectableItem
import app.mapping.toProjectListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.selectoption.SelectOptionViewModel
import app.trips.ReportApi
import app.trips4.TripProjectFilter
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable

class ProjectsViewModel(

) : SelectOptionViewModel() {
    val projectRepository: ReportApi by inject()
    val sessionManager: UserAccess by inject()
    val optionsMapper: TripProjectFilter by inject()
    val selectedProject: MutableLiveData<ProjectInfo> = MutableLiveData()
    val dismissEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
    val editProjectEvent: SingleLiveEvent<ProjectInfo?> = SingleLiveEvent()
    val projectSelectEvent: SingleLiveEvent<ProjectInfo?> = SingleLiveEvent()
    private var selectedProjectId : Int = -1
    private val projects = ArrayList<ProjectInfo>()

    /**
     * Filters projects by the search text held in selectedId. Each match becomes a list item
     * marked selected when its id equals selectedProjectId, so -1 marks none unless a project
     * carries that id.
     */
    private fun buildOptionItems(): List<SelectableItem> {
        val mapped = optionsMapper.filterByText(projects, selectedId)
        val items = arrayListOf<SelectableItem>()
        mapped.map{
            items.add(it.toProjectListItem(selectedProjectId == it.id))
        }
        return  items
    }

    // The localized "no project" name maps to the empty project entry.
    private fun findProjectByName(name: String): ProjectInfo? {
        // The localized name is checked before the list, so it wins even over a project that has
        // the same name.
        if (name.equals("no_project".normalize(), true))  return ProjectInfo.createDefault()
        // The first case-insensitive match is returned. Projects with a null name never match.
        projects.forEach { if (it.name?.equals(name, true) == true) return it }
        return null
    }

    private fun isSessionActive(): Boolean {
        return sessionManager.canEditProjectNumber()
    }


    private var projectsDisposable: Disposable? = null
    private fun loadProjects() {
       // Cancels an in-flight load so a stale result cannot overwrite a newer one.
       projectsDisposable?.dispose()
       val single = projectRepository.searchDrivers(null, null, null)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .doOnSubscribe {
               // doFinally hides the dialog again on success, error or disposal.
               dialogVisible.postValue(true)
           }
           .doFinally {
               dialogVisible.postValue(false)
           }
       projectsDisposable = single.subscribe(
           {
               replaceProjects(it)
           },
           {

                postLoadError(it)
           }
       )
    }

    private fun replaceProjects(items: List<ProjectInfo>) {
        projects.clear()
        // The default entry is always first, so it shows even when the repository returns an empty
        // list.
        projects.add(ProjectInfo.createDefault())
        projects.addAll(items)
        // Rebuilds with the current search text so an active filter survives the reload.
        optionItems.postValue(buildOptionItems())
    }

    private fun postLoadError(t: Throwable) = errorEvents.postValue(t)


    private var createDisposable: Disposable? = null
    private fun createProject(projectName: String) {
        createDisposable?.dispose()
        val single = projectRepository.getProfile(projectName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialogVisible.postValue(true)
            }
            .doFinally {
                dialogVisible.postValue(false)
            }
        createDisposable = single.subscribe(
            {
                // A created project is posted as selected but is not added to projects.
                item ->
                postSelectedProject(item)
            },
            {
                postCreateError(it)
            },
        )    }

    private fun postCreateError(t: Throwable) = errorEvents.postValue(t)
    private fun postSelectedProject(item: ProjectInfo) = selectedProject.postValue(item)
    
    private var renameDisposable: Disposable? = null
    private fun renameProject(projectId: Int, newName: String) {
        renameDisposable?.dispose()
        val single = projectRepository.isRegistered(projectId, newName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialogVisible.postValue(true)
            }
            .doFinally {
                dialogVisible.postValue(false)
            }
        renameDisposable = single.subscribe(
            {
                // The call yields only a Boolean, so the result project is built from the
                // requested id and name.
                ProjectInfo().run {
                    id = projectId
                    name = newName
                    handleRenameResult(it, this)
                }
            },
            {
                postRenameError(it)
            },
        )
    }

    private fun postRenameError(t: Throwable) = errorEvents.postValue(t)

    // A renamed selected project is posted directly; otherwise the list is reloaded.
    private fun handleRenameResult(
        resultNotFound: Boolean,
        project: ProjectInfo
    ){
        // true means the rename succeeded; false posts a generic unknown error.
        if(resultNotFound) {
            if(project.id == selectedProjectId){
                selectedProject.postValue(project)
                return
            }
            // Reloads so the list shows the new name.
            loadProjects()
            return
        }
        errorEvents.postValue(ApiException.unknownError())
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // The option position is treated as a project id. When no project matches, the default
        // project is posted instead.
        selectedProject.postValue(projects.find { it.id == optionItem.position } ?: ProjectInfo.createDefault())
    }

    override fun onOptionAction(optionItem: SelectableItem) {
       // Unlike onOptionClick, an unmatched id posts nothing.
       projects.find { it.id == optionItem.position }?.let {
          editProjectEvent.postValue(it)
       }
    }

    fun selectProject(project: ProjectInfo) {
        selectedProject.postValue(project)
    }

    fun selectProjectByName(projectName: String) {
        if (projectName.isEmpty()) return
        // A match, including the localized "no project" name, goes to projectSelectEvent;
        // otherwise a project with this name is created.
        findProjectByName(projectName)?.let { projectSelectEvent.postValue(it) } ?: createProject(projectName)
    }

    fun validateRename(project: ProjectInfo, newProjectName: String) {
        // Ignores empty or unchanged names. A name already held by a project selects that project
        // instead of renaming.
        if (newProjectName.isEmpty() || newProjectName == project.name) return
        findProjectByName(newProjectName)?.let {
            projectSelectEvent.postValue(it)
        } ?: renameProject(project.id, newProjectName)
    }

    override fun onSearchChanged(searchKeyword: String) {
        // buildOptionItems reads selectedId as the filter text.
        selectedId = searchKeyword
        optionItems.postValue(buildOptionItems())
    }

    override fun onConfirm() {

    }

    override fun onRefresh() {

    }

    fun setSelectedId(selectId: Int?) {
        // A null id is stored as -1, meaning no selection.
        selectedProjectId =  selectId ?: -1
    }

    fun initState() {
        // Each of the three flags calls sessionManager again, so they can disagree if the answer
        // changes in between.
        progressVisible.postValue(isSessionActive())
        emptyVisible.postValue(!isSessionActive())
        buttonVisible.postValue(isSessionActive())
        footerVisible.postValue(true)
        toastMessage.postValue("projects".normalize())
        heading.postValue("project_name_enter_placeholder".normalize())
        messageText.postValue(null)
        refreshing.postValue(true)
        loadProjects()
    }

    override fun onStart() {
        // Clears any pending dismissEvent value on each start.
        dismissEvent.clearValue()
    }

    override fun loadData() {

    }

    override fun onCleared() {
        super.onCleared()
       // Disposing here keeps pending callbacks from posting to LiveData after the ViewModel is
       // cleared.
       projectsDisposable?.dispose()
       createDisposable?.dispose()
       renameDisposable?.dispose()
    }

}
