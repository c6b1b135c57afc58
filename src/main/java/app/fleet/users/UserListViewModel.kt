/*
 * Loads MachineRegistration entries for a date range from TripApi on an IO thread, sorts them with
 * UserSorter and publishes the ones matching the current search keyword through overviewsLiveData.
 * The full sorted list and the keyword are kept as state, so searchOverviews can refilter without
 * a new request. Each load disposes the previous subscription, so only the latest request delivers
 * results. Loading state, errors, empty results, update time and navigation requests go out
 * through separate LiveData and SingleLiveEvent fields.
 */
package app.fleet.users

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.i18n.endOfMonth
import app.i18n.startOfMonth
import app.model3.MachineRegistration
import app.trip.TripApi
import app.trips5.OpenUserRequest
import app.users2.UserFilter
import app.users2.UserSorter
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserListViewModel : ViewModel(), KoinComponent {
    private val overviewRepository: TripApi by inject()
    private val overviewFilter: UserFilter by inject()
    private val overviewSorter: UserSorter by inject()

    val overviewsLiveData: MutableLiveData<List<MachineRegistration>> = MutableLiveData()

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val searchActiveLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val errorEvent: SingleLiveEvent<Throwable> = SingleLiveEvent()

    val openUserEvent: SingleLiveEvent<OpenUserRequest?> = SingleLiveEvent()

    val lastUpdatedEvent: SingleLiveEvent<Date> = SingleLiveEvent()

    val refreshEvent: SingleLiveEvent<Void?> = SingleLiveEvent()

    val emptyEvent: SingleLiveEvent<Void?> = SingleLiveEvent()

    val noInternetEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
    private var disposable: Disposable? = null
    /**
     * Full sorted result of the last successful load; every visible list is filtered from it.
     */
    private var userOverviews: List<MachineRegistration> = emptyList()
    private var searchKeyword: String = ""
    /**
     * The initial range comes from startOfMonth and endOfMonth applied to now;
     * loadOverviewsForRange replaces it.
     */
    private var startDate: Date = Date().startOfMonth()
    private var endDate: Date = Date().endOfMonth()

    private fun buildVisibleOverviews(): List<MachineRegistration> {
        return overviewFilter.filterOverviews(userOverviews, searchKeyword)
    }

    private fun loadOverviews() {
        // Disposing first keeps a slow earlier response for an old range from overwriting the
        // newer result.
        if (disposable != null) {
            disposable!!.dispose()
        }
        // Results are observed on the main thread because the handlers call setValue, which must
        // run there.
        disposable = overviewRepository.getItemsBetween(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? ->
                refreshEvent.clearValue()
                // Loading stays true until doFinally, which also runs when the previous request is
                // disposed; that reset happens before the new subscription sets true again.
                loadingLiveData.setValue(true)
            }
            .doFinally { loadingLiveData.setValue(false) }
            .subscribe(
                { items: List<MachineRegistration> -> this.handleLoadedOverviews(items) },
                { error: Throwable -> this.handleLoadError(error) })
    }

    private fun handleLoadError(error: Throwable) {
        // A no-internet failure signals noInternetEvent and is still passed to errorEvent.
        if (error is ApiException && error.errorCode == ApiErrorCode.NO_INTERNET_ACCESS) {
            noInternetEvent.clearValue()
        }
        errorEvent.setValue(error)
    }

    private fun handleLoadedOverviews(items: List<MachineRegistration>) {
        // Sorted once per load; later searches filter this stored list.
        userOverviews = overviewSorter.sortOverviews(items)
        // An empty response sends emptyEvent and no timestamp; overviewsLiveData is still set,
        // here to the filtered empty list.
        if (userOverviews.size > 0) {
            lastUpdatedEvent.setValue(Date())
        } else {
            emptyEvent.clearValue()
        }
        overviewsLiveData.setValue(buildVisibleOverviews())
    }

    /**
     * The range is stored before loading, so openUser later reports the same range that was
     * loaded.
     */
    fun loadOverviewsForRange(startDate: Date, endDate: Date) {
        this.startDate = startDate
        this.endDate = endDate
        loadOverviews()
    }

    fun refreshOverviews() {
        loadOverviews()
    }

    fun showSearch() {
        searchActiveLiveData.setValue(true)
    }

    fun hideSearch() {
        searchActiveLiveData.setValue(false)
    }

    fun reloadOverviews() {
        loadOverviews()
    }


    /**
     * No network call; the keyword also applies to lists from later loads.
     */
    fun searchOverviews(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        overviewsLiveData.setValue(buildVisibleOverviews())
    }

    fun openUser(userOverview: MachineRegistration) {
        // The request carries the current range along with the tapped entry; its first argument is
        // null.
        openUserEvent.setValue(OpenUserRequest(null, userOverview, startDate, endDate))
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any pending request so its callbacks never reach a cleared ViewModel.
        if (disposable != null) {
            disposable!!.dispose()
        }
    }
}
