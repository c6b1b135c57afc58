/*
 * Holds the state of a statistics screen: the tab items, the chosen date range and a one-shot
 * event for a selected trip. refreshStatistics fills statisticsItems with one tab per behaviour
 * type in a fixed order: total, acceleration, braking, cornering. Each tab is labelled with that
 * type's categoryText. updateDateRange and selectTrip only publish their inputs. Every value is
 * set with LiveData's value setter, so these methods must be called on the main thread.
 */
package statistics

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.drivingranks.input.DateIntervalDataContainer
import app.drivingranks.input.DrivingRanksInputDataContainer
import app.fleet2.BehaviourType
import app.mapping.categoryText
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

class StatisticsViewModel : ViewModel(), KoinComponent {
    private val userAccess: UserAccess by inject()
    val statisticsItems = MutableLiveData<List<PagingTabItem>>()
    val dateRange = MutableLiveData<DateIntervalDataContainer>()
    val selectedTripEvent = SingleLiveEvent<DrivingRanksInputDataContainer>()

    private fun buildItems(types: List<BehaviourType>): List<PagingTabItem> {
        return types.map { type ->
            PagingTabItem(type.categoryText, type)
        }
    }

    private fun postItems(types: List<BehaviourType>) {
        statisticsItems.value = buildItems(types)
    }

    private fun loadDefaultStatistics() {
        val defaults = listOf(
            BehaviourType.total,
            BehaviourType.acceleration,
            BehaviourType.braking,
            BehaviourType.cornering
        )
        // Each refresh replaces the whole tab list with the same four defaults.
        postItems(defaults)
    }

    fun updateDateRange(startDate: Date, endDate: Date) {
        dateRange.value = DateIntervalDataContainer(startDate, endDate)
    }

    fun refreshStatistics() {
        loadDefaultStatistics()
    }

    /**
     * Selection changes are accepted but change no state.
     */
    fun onSelectionChanged(index: Int) {
    }

    fun selectTrip(input: DrivingRanksInputDataContainer?) {
        // A null input emits nothing, so observers never receive null.
        input?.let {
            selectedTripEvent.value = it
        }
    }
}
