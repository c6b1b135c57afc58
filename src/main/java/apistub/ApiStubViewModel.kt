/*
 * Holds the state of the stub-selection screen. It loads stub groups, flags the group that
 * contains the currently configured stub, and publishes both the list and whether any stub is
 * configured through LiveData. Clearing removes the configuration, sends an empty item list to the
 * sink and fires the finish event.
 */
package apistub

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ConfigHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import stubs.ApiStubArguments
import stubs.ApiStubRepository
import app.stubitems.StubItemsSink
import app.util.SingleLiveEvent

class ApiStubViewModel : ViewModel(), KoinComponent {
    val stubGroupStore: StubItemsSink by inject()
    val selectedStubStore: ConfigHolder by inject()

    val stubGroupsLiveData = MutableLiveData<List<ApiStubArguments>>()
    val hasSelectionLiveData = MutableLiveData<Boolean>()
    val selectedStubLiveData = MutableLiveData<ApiStubArguments>()
    val finishEvent = SingleLiveEvent<Void>()

    private fun updateHasSelection() {
        hasSelectionLiveData.setValue(selectedStubStore.config != null)
    }

    fun clearSelection() {
        selectedStubStore.config = null
        stubGroupStore.sendStubItems(emptyList())
        finishEvent.call()
    }

    /**
     * Runs synchronously on the caller's thread, and because it uses setValue it must be called
     * from the main thread.
     */
    fun loadStubGroups(context: Context) {
            val stubList = ApiStubRepository(context).fetchStubGroups()
            val selectedStub = selectedStubStore.config
            // Marks the group that contains the currently selected stub
            if (selectedStub != null) {
                for (stubGroup in stubList) {
                    stubGroup.isSelected = false
                    for (stubItem in stubGroup.items) {
                        if (stubItem.id == selectedStub.id) {
                            stubGroup.isSelected = true
                            break
                        }
                    }
                }
            }
        stubGroupsLiveData.setValue(stubList)
        updateHasSelection()
    }

    fun selectStubGroup(apiStubGroup: ApiStubArguments) {
        // Only publishes the tapped group and changes no configuration.
        selectedStubLiveData.setValue(apiStubGroup)
    }
}
