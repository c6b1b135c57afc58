/*
 * Base state for a select-option screen. Subclasses load items into optionItems and update the
 * LiveData fields that the screen observes. The start, option-tap and action hooks do nothing by
 * default. loadData, onRefresh, onConfirm and onSearchChanged must be implemented.
 */
package app.selectoption

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.machines3.SelectableItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

abstract class SelectOptionViewModel : ViewModel(), KoinComponent {
	val optionItems = MutableLiveData<List<SelectableItem>>()

	// basic status events
	val toastMessage = MutableLiveData<String>()
	val dialogVisible = MutableLiveData<Boolean>()
	val refreshing = MutableLiveData<Boolean>()
	val loading = MutableLiveData<Boolean>()

	// other generic state
	val heading = MutableLiveData<String>()
	val errorEvents = SingleLiveEvent<Throwable>()

	val optionChecked = MutableLiveData<Boolean>()

	val messageText = MutableLiveData<String>()
	val navigateBack = MutableLiveData<Boolean>()

	val emptyVisible = MutableLiveData<Boolean>()
	val progressVisible = MutableLiveData<Boolean>()
	val footerVisible = MutableLiveData<Boolean>()
	val buttonVisible = MutableLiveData<Boolean>()

	/**
	 * This starts empty and only subclasses can change it.
	 */
	protected var selectedId: String = ""

	open fun onStart() {

	}

	abstract fun loadData()

	/**
	 * This uses setValue, which must be called on the main thread.
	 */
	fun showLoading() {
		loading.value = true
	}

	fun hideLoading() {
		loading.value = false
	}

	open fun onOptionClick(optionItem: SelectableItem) {

	}

	abstract fun onRefresh()

	abstract fun onConfirm()

	abstract fun onSearchChanged(newText: String)

	open fun onOptionAction(optionItem: SelectableItem) {
	}
}
