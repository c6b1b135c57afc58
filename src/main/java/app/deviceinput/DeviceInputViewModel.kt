/*
 * Loads device input configurations from DeviceService and shows them as selectable options. The
 * option whose id matches the configuration set through setSelectedOption is marked as checked, so
 * that setter should be called before load. Picking an option writes it into that configuration
 * and publishes the configuration through optionsLiveData. Only one load runs at a time, and it is
 * disposed when the view model is cleared.
 */
package app.deviceinput

import api.DeviceService
import app.device.DeviceConfiguration
import app.device.NamedId
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.installInputItem
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class DeviceInputViewModel : SelectOptionViewModel() {
    private var selectedOption: DeviceConfiguration? = null
    val repository: DeviceService by inject()
    private var loadDisposable: Disposable? = null

    val optionsLiveData = SingleLiveEvent<DeviceConfiguration?>()

    private var deviceInputConfigurations: List<NamedId> = emptyList()

    fun load() {
        footerVisible.value = true
        toastMessage.value = normalize("install_device_input_configurations")
        messageText.value = null
        loadConfigurations()
    }

    private fun loadConfigurations() {
        // Disposing first drops any earlier load, so an older result cannot overwrite a newer one.
        loadDisposable?.dispose()
        loadDisposable = repository.getDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe({ deviceInputConfigurationsList ->
                updateConfigurations(deviceInputConfigurationsList)
            }, { error -> handleError(error) })
    }

    private fun handleError(e: Throwable) {
        errorEvents.value = e
    }

    private fun updateConfigurations(list: List<NamedId>) {
        this.deviceInputConfigurations = list
        // An item is checked only when its id equals the selected configuration's id. With no
        // selection, nothing is checked.
        val options = list.map { item ->
            item.installInputItem(selectedOption?.configuration?.id == item.id)
        }
        this.optionItems.value = options
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // The option's position is matched against configuration ids, and first throws if no id
        // matches. When selectedOption is null, the assignment is skipped but null is still
        // published.
        val option = deviceInputConfigurations.first { it.id == optionItem.position }
        selectedOption?.configuration = option
        optionsLiveData.value = selectedOption
    }

    override fun onConfirm() {
    }

    override fun onSearchChanged(searchKeyword: String) {
    }

    override fun onRefresh() {
    }

    override fun loadData() {
    }

    fun setSelectedOption(option: DeviceConfiguration?) {
        this.selectedOption = option
    }

    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
    }
}
