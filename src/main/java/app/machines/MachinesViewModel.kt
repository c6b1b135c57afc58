/*
 * Loads the machine list from the injected MachineApi and publishes it to the UI through LiveData.
 * machinesLiveData carries the list, loadingLiveData a busy flag, and one-shot events carry errors
 * and a chosen machine. refresh and fetchMachines both start a new subscription after disposing of
 * any running one; they differ only in when the loading flag is raised. Results are observed on
 * the main thread, so the LiveData values are set directly.
 */
package app.machines

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.repository.MachineApi
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MachinesViewModel : ViewModel(), KoinComponent {
	val machineRepository: MachineApi by inject()
	val machinesLiveData = MutableLiveData<List<MachineWithPosition>>()
	val loadingLiveData = MutableLiveData<Boolean>()
	val selectedMachineEvent = SingleLiveEvent<MachineWithPosition>()
	val errorEvent = SingleLiveEvent<Throwable>()
	/**
	 * Holds the last successful result. Its emptiness decides whether fetchMachines raises the
	 * loading flag.
	 */
	private var machines: MutableList<MachineWithPosition> = ArrayList()
	private var disposable: Disposable? = null
	fun refresh() {
		loadMachines(true)
	}

	fun fetchMachines() {
		loadMachines(false)
	}

	fun selectMachine(machine: MachineWithPosition) {
		selectedMachineEvent.value = machine
	}

	private fun loadMachines(fromRefresh: Boolean) {
		// refresh always raises the flag. fetchMachines raises it only when nothing has loaded
		// yet: after one non-empty load, a later fetchMachines leaves loadingLiveData false while
		// it reloads.
		if (fromRefresh || machines.isEmpty()) {
			loadingLiveData.value = true
		}
		subscribeMachines()
	}

	private fun subscribeMachines() {
		// Disposing of the previous request keeps an older, slower response from being published
		// after a newer one.
		if (disposable != null) {
			disposable!!.dispose()
		}
		disposable = machineRepository.getMachines()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ machinesList: List<MachineWithPosition> ->
					showMachines(
						machinesList
					)
				}, { error: Throwable -> showError(error) })
	}

	private fun showError(throwable: Throwable) {
		loadingLiveData.value = false
		errorEvent.value = throwable
	}

	private fun showMachines(machines: List<MachineWithPosition>) {
		loadingLiveData.value = false
		// An empty result also empties the cache, so the next fetchMachines raises the loading
		// flag again.
		this.machines = machines.toMutableList()
		machinesLiveData.value = this.machines
	}

	override fun onCleared() {
		super.onCleared()
		// Stops any running request when the ViewModel ends, so its callbacks no longer set
		// LiveData.
		if (disposable != null) {
			disposable!!.dispose()
		}
	}
}
