/*
 * Backs a screen for picking one API stub from a source. setSource supplies the arguments, load
 * reads the stored choice and marks matching items, and selectStub moves the mark. The selection
 * lives both in selectedStubItem and in each source item's isSelected flag, which
 * updateSelectionFlags keeps in step by title. sendStubsToConsumers pushes the chosen item to the
 * sink and the store, then fires refreshEvent.
 */
package app.apistub

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.i18n.normalize
import stubs.ApiStubArguments
import app.api.ApiStubItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApiStubsViewModel : ViewModel(), KoinComponent {
    // region Variables
    val stubsRepository: app.stubitems.StubItemsSink by inject()
    val selectionStore: app.config.ConfigHolder by inject()

    private var selectedStubItem: ApiStubItem? = null
    private var selectedStubSource: ApiStubArguments? = null
    // endregion

    // region Observables
    val stubItems = MutableLiveData<List<ApiStubItem>?>()
    val sourceName = MutableLiveData<String?>()
    val hasSelected = MutableLiveData<Boolean>()

    val refreshEvent = SingleLiveEvent<Void>()
    // endregion

    fun sendStubsToConsumers() {
        // Nothing is sent or stored until an item has been selected or loaded from the store.
        val selectedStubItem = this.selectedStubItem ?: return

        stubsRepository.sendStubItems(listOf(selectedStubItem))
        selectionStore.config = selectedStubItem

        this.refreshEvent.call()
    }

    // region Private methods

    private fun updateSelectionFlags() {
        val items = this.selectedStubSource?.items
        val selected = this.selectedStubItem

        if (items != null) {
            for (item in items) {
                // Items match by title only, so every item with that title is marked, and a null
                // selection clears every flag.
                item.isSelected = selected != null && selected.title == item.title
            }
        }
    }

    private fun containsSelected(items: List<ApiStubItem>): Boolean {
        for (item in items) {
            if (item.isSelected) {
                return true
            }
        }
        return false
    }

    private fun updateHasSelected() {
        val items = this.selectedStubSource?.items
        if (items != null) {
            // With no source set, hasSelected keeps its previous value.
            this.hasSelected.value = this.containsSelected(items)
        }
    }

    // endregion

    fun load(context: Context) {
        // setSource has to be called before load for the source name and items to appear;
        // otherwise the localized fallback name and a null list are posted.
        this.sourceName.value = this.selectedStubSource?.sourceName ?: "developer_backend_stubs".normalize()

        this.selectedStubItem = this.selectionStore.config
        this.updateSelectionFlags()
        this.updateHasSelected()

        this.stubItems.value = this.selectedStubSource?.items
    }

    // region Events

    fun selectStub(apiStubItem: ApiStubItem) {
        this.selectedStubItem = apiStubItem
        updateSelectionFlags()
        updateHasSelected()

        this.stubItems.value = this.selectedStubSource?.items
    }
    // endregion

    fun setSource(source: ApiStubArguments?) {
        this.selectedStubSource = source
    }

}
