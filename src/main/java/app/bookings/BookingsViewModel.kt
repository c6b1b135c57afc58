/*
 * Loads reservations for one calendar month from VehicleApi and republishes them as LiveData for a
 * screen. Every load goes through loadBookings, which stores the whole month in currentBookings.
 * If all three pickup values are set, the month is also grouped into per-day CalendarEvent quotes.
 * It then filters the month by selectedDate into bookings and empty. Changing the date only
 * re-filters the stored list, while changing the range or calling refresh reloads it. Clicks on a
 * booking become one-shot navigation events.
 */
package app.bookings

import androidx.lifecycle.MutableLiveData
import app.calendar.CalendarEvent
import app.booking2.BookingBase
import app.i18n.endOfMonth
import app.i18n.startOfDay
import app.i18n.startOfMonth
import app.inspection.InspectionBookInput
import app.inspection.ServiceBookInput
import app.mapping.isInspection
import app.mapping.isService
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import app.vehicle2.BookingDayGrouper
import app.vehicle2.BookingFilter
import java.util.Calendar
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BookingsViewModel : androidx.lifecycle.ViewModel(), KoinComponent {

    val vehicleRepository: VehicleApi by inject()
    val availabilityChecker: BookingFilter by inject()
    val priceCalculator: BookingDayGrouper by inject()

    val bookings = MutableLiveData<List<BookingBase>>()
    val priceQuotes = MutableLiveData<List<CalendarEvent>>()
    val selectedDate = MutableLiveData<Date>()
    val loading = MutableLiveData<Boolean>()
    val empty = MutableLiveData<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    val openDetails = SingleLiveEvent<ServiceBookInput>()
    val navigateToBooking = SingleLiveEvent<InspectionBookInput>()

    /**
     * Holds the full month from the last successful load; applyDateFilter reads it, so picking a
     * date needs no new request. It stays empty until the first load finishes.
     */
    private var currentBookings: List<BookingBase> = emptyList()
    /**
     * The single request in flight; it is disposed before each new load and in onCleared.
     */
    private var disposable: Disposable? = null

    /**
     * Until updateRange is called, the range is the current month.
     */
    private var rangeStart: Date = Date().startOfMonth()
    private var rangeEnd: Date = Date().endOfMonth()

    /**
     * Quotes are computed only when all three are non-null.
     */
    private var pickupHour: Int? = null
    private var pickupMinute: Int? = null
    private var pickupDuration: Int? = null

    init {
        // Starts at the beginning of today, so the first filter after loading targets today.
        selectedDate.value = Date().startOfDay()
    }

    fun onResume() {
        loadBookings()
    }

    /**
     * Any day inside a month selects that whole month; the day only decides which month.
     */
    fun updateRange(year: Int, month: Int, day: Int) {
        // The calendar widget (material-calendarview 1.4.3) counts months from 0, as Calendar does,
        // so the month is used as it comes: 2 is March.
        val cal = Calendar.getInstance().apply { set(year, month, day) }
        val base = cal.time
        rangeStart = base.startOfMonth()
        rangeEnd = base.endOfMonth()
        loadBookings()
    }

    fun refresh() {
        loadBookings()
    }

    /**
     * Only stores the values; quotes are recomputed at the next load, not here.
     */
    fun setPriceParams(hours: Int?, minutes: Int?, durationHours: Int?) {
        pickupHour = hours
        pickupMinute = minutes
        pickupDuration = durationHours
    }

    fun setSelectedDate(year: Int, month: Int, day: Int) {
        // Months from 0 as above; the time of day stays that of the current moment.
        val cal = Calendar.getInstance().apply { set(year, month, day) }
        selectedDate.value = cal.time
        applyDateFilter()
    }

    private fun loadBookings() {
        // Cancelling the previous request keeps a slower, older response from overwriting the list
        // for a newer range.
        disposable?.dispose()
        disposable = vehicleRepository.getReservations(rangeStart, rangeEnd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe(
                { list -> onBookingsLoaded(list) },
                { error.value = it }
            )
    }

    private fun onBookingsLoaded(list: List<BookingBase>) {
        currentBookings = list

        val h = pickupHour
        val m = pickupMinute
        val d = pickupDuration
        // With any value missing, priceQuotes keeps whatever it last held.
        if (h != null && m != null && d != null) {
            val quotes = priceCalculator.groupByDay(currentBookings, h, m, d)
            priceQuotes.value = quotes
        }

        applyDateFilter()
    }

    private fun applyDateFilter() {
        // Returns without doing anything if no date is set.
        val date = selectedDate.value ?: return
        val filtered = availabilityChecker.filterByDate(currentBookings, date)
        // An empty result only sets the empty flag; bookings keeps its previous value.
        if (filtered.isEmpty()) {
            empty.value = true
        } else {
            empty.value = false
            bookings.value = filtered
        }
    }

    fun onBookingClicked(booking: BookingBase) {
        // Service is checked first, so a booking flagged as both opens details. A booking flagged
        // as neither emits nothing.
        when {
            booking.isService -> {
                openDetails.value = ServiceBookInput(
                    vehicleControlVehicle = booking.vehicle,
                    bookingId = booking.bookingId
                )
            }
            booking.isInspection -> {
                navigateToBooking.value = InspectionBookInput(
                    vehicleControlVehicle = booking.vehicle,
                    bookingId = booking.bookingId
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending load from posting results after the ViewModel is cleared.
        disposable?.dispose()
    }
}
