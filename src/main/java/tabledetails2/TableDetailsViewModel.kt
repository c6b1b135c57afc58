package tabledetails2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.list.items.ListItemModel
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

/**
 * Screen state is exposed as LiveData fields that subclasses fill in, and a MutableLiveData holds
 * no value until it is first set. Subclasses decide how loadExpenses and onRefresh update these
 * fields.
 */
abstract class TableDetailsViewModel: ViewModel(), KoinComponent {
    val items = MutableLiveData<List<ListItemModel>>()
    val filteredItems = MutableLiveData<List<ListItemModel>>()
    val refreshEvent = SingleLiveEvent<Void>()
    val loading = MutableLiveData<Boolean>()
    val emptyVisible = MutableLiveData<Boolean>()
    val progressVisible = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val headerDetails = MutableLiveData<TableDetailsHeaderDescriptionDataContainer>()
    val totalAmount  = MutableLiveData<String>()
    val count = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()
    val dateRange = MutableLiveData<String>()
    val selectionMode = MutableLiveData<Boolean>()
    val searchQuery = MutableLiveData<String>()
    val dialogVisible = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val closeEvent = SingleLiveEvent<Void>()
    val loadData = MutableLiveData<Boolean>()
    abstract fun loadExpenses()
    abstract fun onRefresh()
}
