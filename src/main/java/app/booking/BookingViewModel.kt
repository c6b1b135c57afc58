/*
 * Holds the booking screen's state as LiveData and sends user actions out as one-shot events.
 * Every method that changes serviceType calls updateBookable straight afterwards, so bookable
 * always equals "a service type is chosen". A tapped booking goes to one of four events, depending
 * on whether it is finished and whether it is a service or an inspection. Every write assigns
 * value directly, so LiveData requires these calls on the main thread.
 */
package app.booking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.BookingBase
import app.fleet2.ServiceType2
import app.i18n.normalize
import app.inspection.InspectionBookInput
import app.inspection.ServiceBookInput
import app.mapping.isBookingFinished
import app.mapping.isInspection
import app.mapping.isService
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class BookingViewModel : ViewModel(), KoinComponent {

    val bookable = MutableLiveData<Boolean>()

    /**
     * Reads the current serviceType, so it must run after that field is assigned; for example,
     * clearServiceType sets null first, and then bookable becomes false.
     */
    private fun updateBookable() {
        bookable.value = serviceType.value != null
    }

    val bookingTypes = MutableLiveData<List<PagingTabItem>>()
    val loading = MutableLiveData<Boolean>()
    val detailEvents = SingleLiveEvent<ServiceBookInput>()
    val previewEvents = SingleLiveEvent<InspectionBookInput>()
    val editEvents = SingleLiveEvent<BookingBase>()
    val cancelEvents = SingleLiveEvent<BookingBase>()
    val historyEvents = SingleLiveEvent<Void>()
    val officeEvents = SingleLiveEvent<Void>()

    fun openHistory() = historyEvents.clearValue()

    fun openOffices() = officeEvents.clearValue()

    val serviceType = MutableLiveData<ServiceType2?>()
    val searchKeyword = MutableLiveData<String>()
    val selectedIndex = MutableLiveData<Int>()
    val searchEvents = SingleLiveEvent<Void>()

    fun setSelectedIndex(index: Int) {
        selectedIndex.value = index
    }

    fun openSearch() = searchEvents.clearValue()

    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }

    fun loadBookingTypes() {
        // Tab titles come from keys passed through normalize, and the list order (opened, then
        // history) matches the tab values 0 and 1.
        val opened = PagingTabItem("booking_opened".normalize(), BookingTab.opened)
        val history = PagingTabItem("booking_history".normalize(), BookingTab.history)
        bookingTypes.value = listOf(opened, history)
        // Sets bookable here too, so it has a value once the tabs load, even if no type has been
        // picked.
        updateBookable()
    }

    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword.value = searchKeyword
    }

    fun selectInspection() {
        serviceType.value = ServiceType2.inspection
        updateBookable()
    }

    fun clearServiceType() {
        serviceType.value = null
        updateBookable()
    }

    fun selectPlannedService() {
        serviceType.value = ServiceType2.plannedService
        updateBookable()
    }

    fun selectUnplannedService() {
        serviceType.value = ServiceType2.unplannedService
        updateBookable()
    }

    fun onIndexChanged(index: Int) {
    }

    /**
     * An unfinished service goes to detailEvents and an unfinished inspection to previewEvents; a
     * finished service goes to editEvents and a finished inspection to cancelEvents; a booking
     * that is neither sends nothing.
     */
    fun onVehicleBookingSelected(vehicleBooking: BookingBase) {
        if (!vehicleBooking.isBookingFinished) {
            if (vehicleBooking.isService) detailEvents.value =
                ServiceBookInput(vehicleBooking.vehicle, vehicleBooking.bookingId)
            else if (vehicleBooking.isInspection)
                previewEvents.value =
                    InspectionBookInput(vehicleBooking.vehicle, vehicleBooking.bookingId)
        } else {
            if (vehicleBooking.isService)
                editEvents.value = vehicleBooking
            else if (vehicleBooking.isInspection)
                cancelEvents.value = vehicleBooking
        }
    }


    /**
     * A null type leaves bookable false, the same as clearServiceType.
     */
    fun setServiceType(type: ServiceType2?) {
        serviceType.value = type
        updateBookable()
    }
}
