/*
 * Loads bookings from a VehicleBookingRepository picked by the qualifier name given to the
 * constructor and keeps the full list. It publishes that list through bookingsLiveData after
 * applying the current search query and type filter. Changing the query or filter refilters the
 * cached list without a new request. Loading state goes out on its own LiveData, and errors go out
 * as a single event.
 */
package app.bookingslist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.BookingBase
import app.fleet2.ServiceType2
import app.util.SingleLiveEvent
import app.vehicle2.BookingFilter
import app.vehicle2.VehicleBookingRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BookingsListViewModel(private val getMivaNixUseCaseName: String) : ViewModel(), KoinComponent {

    /**
     * The JvmName on these getters keeps the accessors generated for the delegated properties from
     * clashing with the public getBookingsProcessor and getMivaNixUseCase methods.
     */
    @get:JvmName("mivaNixUseCaseValue")
    private val mivaNixUseCase: VehicleBookingRepository by inject(named(getMivaNixUseCaseName))
    @get:JvmName("bookingsProcessorValue")
    private val bookingsProcessor: BookingFilter by inject()

    private val bookingsLiveData = MutableLiveData<BookingsListContainer>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val errorLiveData = SingleLiveEvent<Throwable>()

    private var disposable: Disposable? = null

    /**
     * Unfiltered result of the last successful load; publishBookings always filters from this
     * list, so it is not replaced by filtered output.
     */
    private var bookings: List<BookingBase> = listOf()
    private var filter: ServiceType2? = null

    private var searchQuery: String? = ""

    fun getBookingsProcessor(): BookingFilter {
        return bookingsProcessor
    }

    fun getMivaNixUseCase(): VehicleBookingRepository {
        return mivaNixUseCase
    }

    fun getErrorLiveData(): SingleLiveEvent<Throwable> {
        return errorLiveData
    }

    fun getBookingsLiveData(): MutableLiveData<BookingsListContainer> {
        return bookingsLiveData
    }

    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    private fun loadBookings(shouldScrollToTop: Boolean) {
        // Disposing the previous request first means only the latest load can overwrite bookings
        // and publish; a late response from an earlier load is dropped.
        disposable?.dispose()

        disposable = getMivaNixUseCase().fetchBookings(null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingLiveData.setValue(true) }
                .doFinally { loadingLiveData.setValue(false) }
                .subscribe({
                    bookings = it
                    publishBookings(shouldScrollToTop)
                }, {
                    errorLiveData.setValue(it)
                })
    }

    private fun publishBookings(shouldScrollToTop: Boolean) {
        // The query filter runs first and the type filter runs on its result; a null query or
        // filter is passed to BookingFilter as it is.
        val queryFilteredBookings = bookingsProcessor.filterByQuery(bookings, searchQuery)
        val filteredBookings = bookingsProcessor.filterByType(queryFilteredBookings, filter)

        bookingsLiveData.setValue(BookingsListContainer(filteredBookings, shouldScrollToTop))
    }

    fun setSearchQuery(query: String?) {
        this.searchQuery = query
        publishBookings(true)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun refreshBookings() {
        loadBookings(true)
    }

    fun setFilter(filter: ServiceType2?) {
        this.filter = filter
        publishBookings(true)
    }

    /**
     * Passing false publishes without scroll-to-top, so the list keeps its position;
     * refreshBookings, setSearchQuery and setFilter all ask to scroll to the top.
     */
    fun refreshBookingsSilently() {
        loadBookings(false)
    }
}
