/*
 * Base for screens that show selectable option groups. It exposes the state such a screen observes
 * as LiveData: the groups, title, description, message, loading flag, button mode and select-all
 * flag. Subclasses supply group updates, click handling and refresh.
 */
package multipleoptions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.machines3.ExpandableGroup
import app.util.SingleLiveEvent

import org.koin.core.component.KoinComponent

abstract class MultipleOptionsViewModel : ViewModel(), KoinComponent
{
    val groupsLiveData = MutableLiveData<List<ExpandableGroup>>()

    // Carries no payload. Only the emission itself matters.
    val eventsLiveData      = SingleLiveEvent<Void>()
    val selectAllLiveData   = MutableLiveData<Boolean>()
    val messageLiveData     = MutableLiveData<String>()
    val titleLiveData       = MutableLiveData<String>()
    val descriptionLiveData = MutableLiveData<String>()
    val buttonModeLiveData  = MutableLiveData<ButtonMode>()
    val loadingLiveData     = MutableLiveData<Boolean>()

    // Subclasses decide how the new groups reach groupsLiveData.
    abstract fun updateGroups(groups: List<ExpandableGroup>)
    abstract fun onGroupClicked(group: ExpandableGroup)
    abstract fun onButtonClicked()
    abstract fun refresh()
}
