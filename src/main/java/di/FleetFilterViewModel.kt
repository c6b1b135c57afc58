/*
 * Backs a multi-option fleet filter screen by loading, on demand, the selectable items of each
 * filter group and tracking which items the user keeps selected. The caller hands in the group
 * list through setFilterGroups, and every other method mutates those same MachineGroup objects in
 * place. Clicking a group goes to requestGroupItems, which picks one of ten repository loaders by
 * group type. The loader maps the result to unselected items and passes it to a shared callback
 * that fills the group. updateGroups copies each group's selected items into its children, and
 * clearSelections later rebuilds the isSelected flags from those children. Each loader keeps its
 * own Disposable, and onCleared releases all of them.
 */
package di

import adapters.toVehicleItem
import adapters.toUserItem
import adapters.toNameItem
import adapters.toCompanyItem
import adapters.toDriverItem
import adapters.toTagItem
import adapters.toGroupItem
import adapters.toServiceItem
import adapters.createPackageItem
import app.fleet.repository.FleetRepository
import app.fleet2.VehicleState
import i18n.normalize
import app.machines3.ExpandableGroup
import app.machines3.MachineGroup
import app.machines3.MachineGroupType
import app.machines3.SelectableItem
import app.mapping.toMachineListItem
import model.OperationalStatusHolder
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FleetFilterViewModel : MultipleOptionsViewModel() {
    /**
     * One subscription handle per group type. Each loader disposes the old handle for its type
     * before storing the new one, so only the latest request per type can reach its callback.
     */
    private var manufacturersDisposable: Disposable? = null
    private var modelsDisposable: Disposable? = null
    private var vehicleTypesDisposable: Disposable? = null
    private var fleetManagersDisposable: Disposable? = null
    private var deviceStatusesDisposable: Disposable? = null
    private var vehicleStatusesDisposable: Disposable? = null
    private var machineDescriptionsDisposable: Disposable? = null
    private var companiesDisposable: Disposable? = null
    private var ownerCompaniesDisposable: Disposable? = null
    private var realOwnerCompaniesDisposable: Disposable? = null

    /**
     * Resolved through the Koin inject delegate, so the repository is looked up lazily on first
     * use.
     */
    private val repository: FleetRepository by inject()

    /**
     * Emitted only by updateGroups. refresh and resetFilters publish through the inherited
     * groupsLiveData instead.
     */
    private val filterGroupsLiveData = SingleLiveEvent<List<MachineGroup>>()
    /**
     * Receives the throwable from whichever loader failed. The group's items are left unchanged in
     * that case.
     */
    val errorLiveData = SingleLiveEvent<Throwable>()

    /**
     * Empty until setFilterGroups is called, and every loop below does nothing while it is empty.
     */
    private var filterGroups: List<MachineGroup> = emptyList()

    /**
     * For each incoming group, collects its items with isSelected set, in their original order,
     * and stores that list as the children of the matching filter group. For example, items A, B
     * and C with A and C selected give children [A, C]. A null items list yields empty children.
     */
    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        // Aqui atualizamos os filhos (children) de cada grupo original com base nos itens selecionados
        optionItemsGroupsList.forEach { optionItemsGroup ->
            val selectedItems = mutableListOf<SelectableItem>()
            (optionItemsGroup.items ?: emptyList()).forEach { item ->
                if (item.isSelected) {
                    selectedItems.add(item)
                }
            }

            // The match is by reference (===), so an incoming group that is not one of the
            // filterGroups objects changes nothing.
            for (fleetBrinoRelGroup in filterGroups) {
                if (fleetBrinoRelGroup === optionItemsGroup) {
                    fleetBrinoRelGroup.children = selectedItems
                    break
                }
            }
        }
        // Published even when no incoming group matched, so observers always get the current list.
        filterGroupsLiveData.setValue(filterGroups)
    }

    override fun onButtonClicked() {
    }

    /**
     * Pre-selects vehicle-status items whose status is anything other than oldVehicle. Groups of
     * other types are untouched.
     */
    override fun refresh() {
        filterGroups.forEach { grupo ->
            if (grupo.groupType == MachineGroupType.vehicleStatus) {
                grupo.items?.forEach { fleetOptionItem ->
                    val `object` = fleetOptionItem.data

                    // Marca apenas os status que não são de veículo antigo
                    val status = `object` as? OperationalStatusHolder
                    // This only ever sets isSelected to true. Items already selected stay
                    // selected, including oldVehicle ones and items whose data is not an
                    // OperationalStatusHolder.
                    if (status != null && status.operationalStatus != VehicleState.oldVehicle) {
                        fleetOptionItem.isSelected = true
                    }
                }
            }
        }
        groupsLiveData.setValue(filterGroups)
    }

    /**
     * Clicks on groups that are not MachineGroup instances are ignored.
     */
    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {
        if (optionItemsGroup is MachineGroup) {
            requestGroupItems(optionItemsGroup)
        }
    }

    private fun requestGroupItems(group: MachineGroup) {
        // Marked before the request starts, and the callback resets it on both success and error.
        group.isDataLoading = true

        eventsLiveData.clearValue()

        // Because the loaders observe on AndroidSchedulers.mainThread, this callback runs on the
        // main thread, so it can call setValue directly.
        val callback = { optionItemsList: List<SelectableItem>, error: Throwable? ->
            if (error != null) {
                group.isDataLoading = false
                eventsLiveData.clearValue()
                errorLiveData.setValue(error)
            } else {
                group.isDataLoading = false
                group.isExpanded = true
                // Loaded items are always built with isSelected false. This replaces the previous
                // item objects, so earlier children no longer match them by reference.
                group.items = optionItemsList
                eventsLiveData.clearValue()
            }
        }

        // Each group type has its own loader and its own disposable. Any other group type starts
        // no request.
        when (group.groupType) {
            MachineGroupType.manufacturer -> loadManufacturers(callback)
            MachineGroupType.model -> loadModels(callback)
            MachineGroupType.vehicleType -> loadVehicleTypes(callback)
            MachineGroupType.vehicleStatus -> loadVehicleStatuses(callback)
            MachineGroupType.machineDescription -> loadMachineDescriptions(callback)
            MachineGroupType.fleetManager -> loadFleetManagers(callback)
            MachineGroupType.deviceStatus -> loadDeviceStatuses(callback)
            MachineGroupType.company -> loadCompanies(callback)
            MachineGroupType.realOwnerCompany -> loadRealOwnerCompanies(callback)
            MachineGroupType.ownerCompany -> loadOwnerCompanies(callback)
            else -> {}
        }
    }

    /**
     * Collapses every group and sets each item's isSelected to exactly whether that same object
     * appears in the group's children.
     */
    private fun clearSelections() {
        // Recolhe cada grupo e marca apenas os itens que já estão entre os filhos selecionados
        val lista = filterGroups
        for (grupo in lista) {
            grupo.isExpanded = false
            val items = grupo.items ?: emptyList()
            // Each item is first cleared, then set again only on a reference match. Example: items
            // [A, B, C] with children [C] leave only C selected.
            for (product in items) {
                product.isSelected = false

                val selectedFlatList = grupo.children
                for (c in selectedFlatList) {
                    if (product === c) {
                        product.isSelected = true
                        break
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // super.onCleared() runs first, and then every in-flight repository request is disposed so
        // no callback fires after the ViewModel is gone.
        super.onCleared()
        manufacturersDisposable?.dispose()
        modelsDisposable?.dispose()
        vehicleTypesDisposable?.dispose()
        fleetManagersDisposable?.dispose()
        deviceStatusesDisposable?.dispose()
        vehicleStatusesDisposable?.dispose()
        machineDescriptionsDisposable?.dispose()
        companiesDisposable?.dispose()
        ownerCompaniesDisposable?.dispose()
        realOwnerCompaniesDisposable?.dispose()
    }

    fun getFilterGroupsLiveData(): SingleLiveEvent<List<MachineGroup>> {
        return filterGroupsLiveData
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to expansion, items, children and
     * selection are therefore visible to whoever holds it.
     */
    fun setFilterGroups(fleetBrinoRelGroupsList: List<MachineGroup>) {
        this.filterGroups = fleetBrinoRelGroupsList
    }

    /**
     * Every loader follows the same pattern: dispose any previous request of its kind, fetch on
     * the io scheduler, map each element to an unselected item, and report either the list or the
     * error with an empty list.
     */
    private fun loadManufacturers(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        manufacturersDisposable?.dispose()
        manufacturersDisposable = repository.getManufacturers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toCompanyItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Model results are mapped with toDriverItem.
     */
    private fun loadModels(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        modelsDisposable?.dispose()
        modelsDisposable = repository.getModels()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toDriverItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Vehicle types are mapped through createPackageItem.
     */
    private fun loadVehicleTypes(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        vehicleTypesDisposable?.dispose()
        vehicleTypesDisposable = repository.getVehicleTypes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.createPackageItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Companies reuse the toMachineListItem mapping from app.mapping.
     */
    private fun loadCompanies(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        companiesDisposable?.dispose()
        companiesDisposable = repository.getCompanies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toMachineListItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Fleet managers are mapped with toUserItem.
     */
    private fun loadFleetManagers(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        fleetManagersDisposable?.dispose()
        fleetManagersDisposable = repository.getFleetManagers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toUserItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Device operational statuses are mapped with toVehicleItem.
     */
    private fun loadDeviceStatuses(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        deviceStatusesDisposable?.dispose()
        deviceStatusesDisposable = repository.getDeviceOperationalStatuses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toVehicleItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Machine descriptions are mapped with toNameItem.
     */
    private fun loadMachineDescriptions(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        machineDescriptionsDisposable?.dispose()
        machineDescriptionsDisposable = repository.getMachineDescriptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toNameItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Vehicle statuses arrive unselected here. Only refresh pre-selects the ones that are not
     * oldVehicle.
     */
    private fun loadVehicleStatuses(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        vehicleStatusesDisposable?.dispose()
        vehicleStatusesDisposable = repository.getVehicleOperationalStatuses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toServiceItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Owner companies are mapped with toTagItem.
     */
    private fun loadOwnerCompanies(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        ownerCompaniesDisposable?.dispose()
        ownerCompaniesDisposable = repository.getOwnerCompanies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toTagItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Real owner companies are mapped with toGroupItem.
     */
    private fun loadRealOwnerCompanies(callback: (List<SelectableItem>, Throwable?) -> Unit) {
        realOwnerCompaniesDisposable?.dispose()
        realOwnerCompaniesDisposable = repository.getRealOwnerCompanies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val items = list.map { it.toGroupItem(false) }
                callback(items, null)
            }, { err ->
                callback(emptyList(), err)
            })
    }

    /**
     * Resets the screen's header texts and button mode, then restores every item's selection from
     * the stored children before publishing the groups.
     */
    fun resetFilters() {
        // The title and button description are passed through normalize using the keys "filters"
        // and "apply".
        messageLiveData.setValue(normalize("filters"))
        descriptionLiveData.setValue(normalize("apply"))
        buttonModeLiveData.setValue(ButtonMode.clearButton)

        loadingLiveData.setValue(true)
        selectAllLiveData.setValue(true)
        // This must run before the publish below, so observers receive collapsed groups whose
        // selection matches the saved children.
        clearSelections()
        groupsLiveData.setValue(filterGroups)
    }
}
