/*
 * Base view model that holds observable UI state for a table details screen. Subclasses implement
 * loadExpenses and onRefresh and post their results into these fields for views to observe. Most
 * fields are MutableLiveData, which hands its latest value to each new observer, while refreshing,
 * emptyVisible and buttonVisible use SingleLiveEvent.
 */
package tabledetails2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.list.items.ListItemModel
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

abstract class TableDetailsViewModel: ViewModel(), KoinComponent {
    val errorEvents = MutableLiveData<List<ListItemModel>>()
    val toastMessage = MutableLiveData<List<ListItemModel>>()
    val refreshing = SingleLiveEvent<Void>()
    val loading = MutableLiveData<Boolean>()
    val onStart = MutableLiveData<Boolean>()
    val hideLoading = MutableLiveData<Boolean>()
    val optionChecked = MutableLiveData<String>()
    val footerVisible = MutableLiveData<String>()
    val heading = MutableLiveData<TableDetailsHeaderDescriptionDataContainer>()
    val optionItems  = MutableLiveData<String>()
    val messageText = MutableLiveData<Int>()
    val selectedId = MutableLiveData<String>()
    val progressVisible = MutableLiveData<String>()
    val showLoading = MutableLiveData<Boolean>()
    val navigateBack = MutableLiveData<String>()
    val dialogVisible = MutableLiveData<Boolean>()
    val emptyVisible = SingleLiveEvent<Throwable>()
    val buttonVisible = SingleLiveEvent<Void>()
    val loadData = MutableLiveData<Boolean>()
    /**
     * Subclasses decide how the data is fetched and how it is refreshed.
     */
    abstract fun loadExpenses()
    abstract fun onRefresh()
}
