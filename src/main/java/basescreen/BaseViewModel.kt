/*
 * Shared base for screen view models: subclasses implement start and refresh, and the UI observes
 * these LiveData and event fields for list, progress, text, confirmation and step state.
 */
package basescreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.list.items.ListItemModel
import app.steps.StepItemsContainer
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

abstract class BaseViewModel : ViewModel(), KoinComponent {
  abstract fun start()
  abstract fun refresh()

  val devices = MutableLiveData<List<ListItemModel>>()
  val dismissEvent = SingleLiveEvent<Void>()
  val loading = MutableLiveData<Boolean>()
  val enabled = MutableLiveData<Boolean>()
  val busy = MutableLiveData<Boolean>()
  val title = MutableLiveData<String>()
  val message = MutableLiveData<String>()
  /**
   * The setter is private, so other classes can't swap in another object, but they can still set
   * values on this one.
   */
  var confirmed = MutableLiveData<Boolean>()
    private set
  val errorEvent = SingleLiveEvent<Throwable>()
  val retryEvent = SingleLiveEvent<Void>()
  val state = MutableLiveData<StepItemsContainer>()
}
