/*
 * Keeps the chosen default module for the modules list screen and publishes it to the view as
 * LiveData. loadSelection must run first: it reads the saved choice and the module list. After
 * that, selectOption re-derives the item list and the selection flag. Both close actions save a
 * module (the choice or null), mark the default as processed, and fire a one-shot event.
 */
package app.modules

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.access.UserAccess
import app.machines3.ModuleItem
import app.machines3.SelectableItem
import app.machines3.toDeviceItem
import app.push.token.SettingsStorage
import app.util.SingleLiveEvent

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ModulesListViewModel: ViewModel(), KoinComponent {
    /**
     * Stays null until a saved choice or a matching tap sets it.
     */
    private var selectedOption: ModuleItem? = null
    @get:JvmName("settingsManagerValue")
    private val settingsManager: SettingsStorage by inject()
    @get:JvmName("moduleRepositoryValue")
    private val moduleRepository: UserAccess by inject()

    private val optionItems = MutableLiveData<List<SelectableItem>>()
    private val hasSelection = MutableLiveData<Boolean>()
    private val applyEvent = SingleLiveEvent<Void>()
    private val dismissEvent = SingleLiveEvent<Void>()

    /**
     * An item is marked selected when its moduleType equals the chosen module's moduleType.
     */
    private fun publishOptionItems() {
        optionItems.value = options.map { option ->
            option.toDeviceItem(selectedOption?.moduleType == option.moduleType)
        }
    }

    private fun publishHasSelection() {
        hasSelection.value = selectedOption != null
    }

    fun getApplyEvent() = applyEvent

    fun getDismissEvent() = dismissEvent

    fun getOptionItems(): MutableLiveData<List<SelectableItem>> = optionItems

    fun getSettingsManager() = settingsManager

    fun getModuleRepository() = moduleRepository

    fun getHasSelection(): MutableLiveData<Boolean> = hasSelection

    /**
     * Saves null as the default but still marks it processed, so the default counts as handled
     * even with no module.
     */
    fun clearSelectionAndDismiss() {
        getSettingsManager().setDefaultModule(null)
        getSettingsManager().setDefaultModuleProcessed(true)

        dismissEvent.call()
    }

    fun applySelectionAndClose() {
        getSettingsManager().setDefaultModule(selectedOption)
        getSettingsManager().setDefaultModuleProcessed(true)

        applyEvent.call()
    }

    fun loadSelection() {
        selectedOption = getSettingsManager().getLastSelectedDefaultModule()
        options = getModuleRepository().moduleList

        publishOptionItems()
        publishHasSelection()
    }

    /**
     * Stays empty until loadSelection runs, so selectOption called before that always clears the
     * selection.
     */
    private var options: List<ModuleItem> = listOf()
    /**
     * If no module's type value equals the item's position, the selection becomes null and
     * hasSelection turns false.
     */
    fun selectOption(moduleOptionItem: SelectableItem) {
        // Match the chosen item to a module by its module type value
        selectedOption = options.find { it.moduleType.value == moduleOptionItem.position }

        publishOptionItems()
        publishHasSelection()
    }
}
