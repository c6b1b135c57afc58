/*
 * Loads a driver ranking list for one behaviour type over a date range and exposes it to the
 * screen, together with loading, error and current-range LiveData. setFromArguments stores the
 * type and range but loads nothing; a load starts only when refresh, updateDateRange or
 * applyDateRange runs and a type is set. Each load replaces the previous subscription, runs on the
 * io scheduler and delivers on the main thread.
 */
package app.drivingranks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.drivingranks.input.DateIntervalDataContainer
import app.drivingranks.input.DrivingRanksInputDataContainer
import app.fleet2.BehaviourType
import app.i18n.endOfWeek
import app.i18n.startOfWeek
import app.util.SingleLiveEvent
import driving.behavior.DrivingBehaviorApi
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ranking.DriverRanking
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DrivingBehaviorViewModel: ViewModel(), KoinComponent {

    private var disposable: Disposable? = null
    private var tripInput: BehaviourType? = null
    /**
     * Defaults to the current week until setFromArguments or a date change overrides it.
     */
    private var startDate: Date = Date().startOfWeek()
    private var endDate: Date = Date().endOfWeek()

    private val repository: DrivingBehaviorApi by inject()

    private val galreRioData = MutableLiveData<List<DriverRanking>>()
    val galreRio: MutableLiveData<List<DriverRanking>>
        get() = galreRioData

    private val filterData = MutableLiveData<DateIntervalDataContainer>()
    val filter: MutableLiveData<DateIntervalDataContainer>
        get() = filterData

    private val errorEvent = SingleLiveEvent<Throwable>()
    val errors: SingleLiveEvent<Throwable>
        get() = errorEvent

    private val loadingData = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean>
        get() = loadingData

    fun updateDateRange(startDate: Date, endDate: Date) {
        // Publishes the range to filter first, then stores it and reloads; applyDateRange skips
        // the publish.
        filterData.value = DateIntervalDataContainer(startDate, endDate)
        applyDateRange(startDate, endDate)
    }

    fun refresh() {
        // Re-applies the stored range, which republishes filter and reloads with the same dates.
        updateDateRange(this.startDate, this.endDate)
    }

    private fun reload() {
        // With no behaviour type set nothing loads, and galreRio keeps its old value.
        tripInput?.let {
            loadGalreRio(it, startDate, endDate)
        }
    }


    fun applyDateRange(startLocalDate: Date, endLocalDate: Date) {
       this.startDate = startLocalDate
       this.endDate = endLocalDate
       reload()
    }

    fun setFromArguments(inputData: DrivingRanksInputDataContainer?) {
        this.tripInput = inputData?.behaviorType
        // A null container falls back to this week's start and end.
        this.startDate = inputData?.startLocalDate ?: Date().startOfWeek()
        this.endDate = inputData?.endLocalDate ?: Date().endOfWeek()
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    private fun loadGalreRio(behaviorType: BehaviourType, startDate: Date, endDate: Date) {
        // Disposing the old subscription stops a slower earlier request from overwriting newer
        // results.
        disposable?.dispose()
        disposable = repository
            .getBehaviorList(behaviorType, startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingData.value = true }
            .doFinally {  loadingData.value = false }
            .subscribe(::postBehavior, ::postError)
    }

    private fun postBehavior(list: List<DriverRanking>) {
        galreRioData.value = list
    }

    private fun postError(error: Throwable) {
        errorEvent.value = error
    }

}
