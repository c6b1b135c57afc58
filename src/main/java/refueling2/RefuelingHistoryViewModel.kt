/*
 * Loads one machine's refuelings, prepares them for display and exposes the outcome as LiveData
 * for the screen. setMachine should run before reload. reload fetches off the main thread, fills
 * each record's previous reading, sorts newest first and groups the result into containers.
 * Loading, empty and error values accompany the fetch. Add and edit requests go out as one-shot
 * navigation events carrying the current machine.
 */
package refueling2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.machines3.FilterState
import app.refueling.MonthlyRefuelingGrouper
import app.refueling.RefuelingSorter
import app.refueling2.RefuelingDetailsActionType
import app.refueling2.RefuelingDetailsInputDataContainer
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import refueling.data.RefuelingRepository
import model.RefuelingRecord
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RefuelingHistoryViewModel : ViewModel(), KoinComponent {
    val refuelingService: RefuelingRepository by inject()
    val statistics: RefuelingSorter by inject()
    val containerMapper: MonthlyRefuelingGrouper by inject()

    val containers: MutableLiveData<List<FilterState>> =
        MutableLiveData()
    val navigation = SingleLiveEvent<RefuelingDetailsInputDataContainer>()

    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val empty: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val error: SingleLiveEvent<Throwable> = SingleLiveEvent()

    /**
     * Holds the running fetch so that a new load or onCleared can cancel it.
     */
    private var disposable: Disposable? = null
    private var machine: MachineWithPosition = MachineWithPosition()

    private fun loadRefuelings(machineId: Int) {
        // Cancels any fetch still in progress so an older response cannot overwrite newer
        // containers.
        disposable?.dispose()
        // The fetch runs on the io scheduler and results arrive on the main thread, where setValue
        // may be called. doFinally clears loading after either success or error.
        disposable = refuelingService.getRefuelings(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { refuelingList -> handleRefuelings(refuelingList) },
                { error: Throwable -> showError(error) }
            )
    }

    private fun showError(error: Throwable) {
        this.error.setValue(error)
    }

    private fun handleRefuelings(refuelings: List<RefuelingRecord>) {
        // Containers are still posted when the list is empty.
        empty.setValue(refuelings.isEmpty())

        // Runs on the list in repository order, before sorting, so each previous reading comes
        // from the neighbour the repository returned. Example: readings 100, null, 300 give the
        // second record 100, while the third keeps its old previous reading because its neighbour
        // has none.
        copyPreviousValues(refuelings)

        val refuelingsSortedDesc = statistics.sortByDateDesc(refuelings)
        val containers = containerMapper.groupByMonth(refuelingsSortedDesc)

        this.containers.setValue(containers)
    }

    /**
     * Copies each record's reading from the record before it in the list into its previous reading.
     */
    private fun copyPreviousValues(refuelings: List<RefuelingRecord>) {
        refuelings.forEachIndexed { index, it ->
            if (index != 0) {
                val previousValue = refuelings[index - 1].reading

                previousValue?.let { previousVal ->
                    it.previousReading = previousVal
                }
            }
        }
    }

    /**
     * Add requests carry no record; edit requests carry the tapped one.
     */
    fun startAddRefueling() {
        navigation.setValue(
            RefuelingDetailsInputDataContainer(
                null,
                machine,
                RefuelingDetailsActionType.add
            )
        )
    }

    fun startEditRefueling(refueling: RefuelingRecord) {
        navigation.setValue(
            RefuelingDetailsInputDataContainer(
                refueling,
                machine,
                RefuelingDetailsActionType.edit
            )
        )
    }

    fun reload() {
        // Uses the default machine's id if setMachine was never called or was given null.
        val machineId = machine.machineId
        loadRefuelings(machineId)
    }

    fun setMachine(machine: MachineWithPosition?) {
        this.machine = machine ?: MachineWithPosition()
    }

    override fun onCleared() {
        super.onCleared()

        disposable?.dispose()
    }
}
