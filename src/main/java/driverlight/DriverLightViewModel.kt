/*
 * Drives a screen that checks a driver in or out of a machine and chooses when check-out happens:
 * manually, after the next trip, or at a date. setDriver must be called before initialize, which
 * builds the option rows in tags and applies the driver's current check-out settings as the
 * starting point. The trip switch and date row exclude each other, and every change updates
 * checkOutMode, then the visibility flags and summary. checkIn and checkOut call TripApi, clear
 * every loading flag on any result, log analytics on success and publish errors through errorLive.
 */
package driverlight

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException

import tableswitch.TableSwitchItem
import tableswitch.ToggleListener

import app.analytics.AnalyticsApi
import app.i18n.formatDate
import app.i18n.normalize
import app.i18n.toUtc
import app.i18n.truncateSeconds
import app.list.items.ListItemModel
import app.machineimage.MachineImageLoadingModel
import app.machineimage.RemoteFadeTransitionFactory
import app.fleet2.MachineWithPosition
import app.fleet2.ReportPeriodType
import app.machines3.TagItem
import app.mapping.detailLine
import app.mapping.hasValidId
import app.trip.TripApi
import app.ui.cell.AdvancedCell
import app.util.SingleLiveEvent
import api.error.ApiErrorCode

import driverlight.ui.CheckoutDescription

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import tabledetails.LineHeaderItem

import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.SummaryFieldItem
import app.ui.datefield.DateFormatType
import app.ui.datefield.DisplayMode

import java.util.Date

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DriverLightViewModel : ViewModel(), KoinComponent, SummaryFieldListener,
    ToggleListener {

    private val tripService by inject<TripApi>()
    private val analytics by inject<AnalyticsApi>()
    private val actionLabel = MutableLiveData<String>()
    val actionLabelLive: MutableLiveData<String> get() = actionLabel
    val refreshEvent = SingleLiveEvent<Void>()
    private val tags = MutableLiveData<MutableList<ListItemModel>>()
    val tagsLive: MutableLiveData<MutableList<ListItemModel>> get() = tags
    val tripCountLive = SingleLiveEvent<Int>()
    val showUpdateOption = MutableLiveData<Boolean>()
    val checkInLoading = SingleLiveEvent<Boolean>()
    val showCheckInOption = MutableLiveData<Boolean>()
    val checkOutLoading = SingleLiveEvent<Boolean>()
    val showDateOption = MutableLiveData<Boolean>()
    val checkInRetryLoading = SingleLiveEvent<Boolean>()
    private val checkOutSummary = MutableLiveData<CheckoutDescription>()
    val checkOutSummaryLive: MutableLiveData<CheckoutDescription> get() = checkOutSummary
    private val selectedTripCount = SingleLiveEvent<Int>()
    val selectedTripCountLive: SingleLiveEvent<Int> get() = selectedTripCount
    private val errorEvent = SingleLiveEvent<Throwable>()
    val errorLive: SingleLiveEvent<Throwable> get() = errorEvent
    /**
     * The card row at the top of tags, filled from the driver by updateCard.
     */
    private val cardState = AdvancedCell(null)

    private val checkOutOptions = LineHeaderItem()
    /**
     * These two rows call back into this ViewModel through onCheckedChanged, onExpandedChanged and
     * onDateChanged.
     */
    private val afterNextTripOption = TableSwitchItem(this)
    private val afterDateOption = SummaryFieldItem(this)

    private var hasDriver = false
    private var driver: MachineWithPosition? = null
    private var checkOutMode: ReportPeriodType = ReportPeriodType.manual
    /**
     * Defaults to one hour from now (60 × 60 × 1000 ms), converted with toUtc; for a driver
     * already checked in, initialize replaces it with the driver's own date when one is set.
     */
    private var checkOutDate = Date(System.currentTimeMillis() + 60 * 60 * 1000).toUtc()

    /**
     * These snapshots are taken in initialize, and hasCheckOutChanged compares the current values
     * against them.
     */
    private var initialCheckOutMode: ReportPeriodType = ReportPeriodType.unspecified
    private var initialCheckOutDate = Date()

    private var checkInDisposable: Disposable? = null
    private var checkOutDisposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        checkInDisposable?.dispose()
        checkOutDisposable?.dispose()
    }

    fun setDriver(driver: MachineWithPosition?, hasDriver: Boolean?) {
        this.driver = driver
        // A null hasDriver counts as not checked in.
        this.hasDriver = hasDriver ?: false
    }

    fun initialize() {
        setupCardOptions()
        if (hasDriver) {
            // Only a checked-in driver's settings replace the defaults, and a null setting keeps
            // the default.
            checkOutMode = driver?.automaticallyDriverLogoutType ?: checkOutMode
            checkOutDate =
                driver?.automaticallyDriverLogoutUntilDate ?: checkOutDate
        }

        // The snapshot is taken after the driver's values are applied, so right after initialize
        // nothing counts as changed and the check-in option shows rather than the update option.
        initialCheckOutMode = checkOutMode
        initialCheckOutDate = checkOutDate
        refreshAll()
    }

    override fun onCheckedChanged(viewModel: TableSwitchItem, isChecked: Boolean) {
        // Turning on check-out after the next trip collapses and clears the date row; turning it
        // off falls back to manual.
        if (isChecked) {
            afterDateOption.expanded = false
            afterDateOption.clearDate()
            checkOutMode = ReportPeriodType.tripCount
        } else {
            checkOutMode = ReportPeriodType.manual
        }
        updateVisibility()
        updateSummary()
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, isChecked: Boolean) {
        // Expanding the date row unchecks the trip switch and redraws that row. selectedTripCount
        // gets the number of rows in tags, which is 4 after setupCardOptions.
        if (isChecked) {
            afterNextTripOption.checked = false
            afterNextTripOption.bindViews()
            checkOutMode = ReportPeriodType.endDate
            selectedTripCount.value = tags.value?.size
        } else {
            checkOutMode = ReportPeriodType.manual
        }

        updateVisibility()
        updateSummary()
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        // A null date keeps the previous checkOutDate, but the mode still becomes endDate.
        date?.let {
            checkOutDate = it
        }
        checkOutMode = ReportPeriodType.endDate

        updateVisibility()
        updateSummary()
    }

    fun checkIn() {
        // Each entry point sets its own loading flag, and resetLoading clears all three whichever
        // request finishes.
        checkInRetryLoading.value = true
        startCheckIn()
    }

    fun checkOut() {
        checkOutLoading.value = true
        startCheckOut()
    }

    fun retryCheckIn() {
        checkInLoading.value = true
        startCheckIn()
    }

    private fun hasCheckOutChanged(): Boolean {
        // This is always false without a driver. For example, a driver who started with tripCount
        // and then has the switch turned off is now manual, so the result is true. Dates are
        // compared after truncateSeconds, so values that differ only in the part it drops count as
        // equal.
        return if (hasDriver) {
            when {
                initialCheckOutMode != checkOutMode -> true
                initialCheckOutDate.truncateSeconds() != checkOutDate.truncateSeconds() -> true
                else -> false
            }
        } else false
    }

    private fun setupCardOptions() {
        cardState.let {
            it.clickable = false
            it.showDisclosure = false
        }
        // The date row starts collapsed and disabled and the trip switch unchecked; updateCard
        // later sets them from the current mode.
        checkOutOptions.setText2("driver_light_check_out_options".normalize())
        afterNextTripOption.title = "driver_light_\u0441heck_out_after_next_trip".normalize()
        afterNextTripOption.checked = false

        afterDateOption.summary = "driver_light_\u0441heck_out_after".normalize()
        afterDateOption.displayMode = DisplayMode.switchControl
        afterDateOption.editable = true
        afterDateOption.expanded = false
        afterDateOption.enabled = false
        afterDateOption.dateType = DateFormatType.dateAndTime
        afterDateOption.datePattern = "dd/MM/yyyy, HH:mm"

        val list =
            mutableListOf<ListItemModel>(cardState, checkOutOptions, afterNextTripOption, afterDateOption)

        // The list order fixes the row order on screen: card, header, trip switch, date row.
        tags.value = list

    }

    private fun resetLoading() {
        checkInLoading.value = false
        checkOutLoading.value = false
        checkInRetryLoading.value = false
    }

    private fun refreshAll() {
        updateActionLabel()
        updateVisibility()
        updateCard()
        updateSummary()
    }

    private fun updateVisibility() {
        // With a driver, the update option replaces the check-in option only once the settings
        // differ from those at initialize, and the date option stays hidden. Without a driver,
        // only the date option shows and showUpdateOption keeps its last value.
        if (hasDriver) {
            if (hasCheckOutChanged()) {
                showUpdateOption.value = true
                showCheckInOption.value = false
            } else {
                showUpdateOption.value = false
                showCheckInOption.value = true
            }
            //when driver not empty
            showDateOption.value = false
        } else {
            showCheckInOption.value = false
            showDateOption.value = true
        }
    }

    private fun updateSummary() {
        val description: CheckoutDescription?

        when (checkOutMode) {
            ReportPeriodType.endDate -> {
                val date = checkOutDate.formatDate("dd/MM/yyyy, HH:mm")
                description = CheckoutDescription(
                    String.format(
                        "driver_light_you_will_check_out_after_date_message".normalize(),
                        date
                    ), date
                )
                checkOutSummary.value = description
            }

            ReportPeriodType.tripCount -> {
                description = CheckoutDescription(
                    String.format(
                        "driver_light_you_will_check_out_after_next_trip_message".normalize(),
                        "driver_light_you_will_check_out_after_next_trip".normalize()
                    ),
                    "driver_light_you_will_check_out_after_next_trip".normalize()
                )
                checkOutSummary.value = description
            }

            ReportPeriodType.manual -> {
                description = CheckoutDescription(
                    String.format(
                        "driver_light_you_will_check_out_manually_message".normalize(),
                        "driver_light_you_will_check_out_manually".normalize()
                    ),
                    "driver_light_you_will_check_out_manually".normalize()
                )
                checkOutSummary.value = description
            }

            ReportPeriodType.unspecified -> {
                description = CheckoutDescription("", "")
                checkOutSummary.value = description
            }
        }
    }

    private fun updateCard() {
        if (hasDriver) {
            cardState.titleColor = R.color.success_color
            cardState.titleText = ("driver_light_checked_in_right_now".normalize())
        } else {
            cardState.titleColor = R.color.info_value_text_view_editable_color
            cardState.titleText = ("driver_light_going_to_check_in".normalize())
        }

        // The badge uses detailLine when it is non-empty, else the description, else an empty
        // string.
        cardState.badgeText = (driver?.detailLine?.takeIf { it.isNotEmpty() }
            ?: driver?.description ?: "")
        val tags = mutableListOf<TagItem>()

        val registrationNumber = driver?.registrationNumber
        if (!registrationNumber.isNullOrEmpty()) {
            tags.add(
                TagItem(
                    registrationNumber, R.color.primary_tag_text_color, R.color
                        .primary_tag_background_color
                )
            )
        }

        val description = driver?.description
        // The description becomes a second tag only when it differs from the registration number
        // after trimming, so registration "AB 123" and description " AB 123 " give one tag.
        if (description != null && description.isNotEmpty() &&
            description.trim() != registrationNumber?.trim()
        ) tags.add(
            TagItem(
                description, R.color.secondary_tag_text_color, R.color
                    .secondary_tag_background_color
            )
        )

        cardState.segments = tags
        // The placeholder image is always set; only with a driver are an image model for that
        // machine and a fade transition added.
        cardState.imageResId = R.drawable.vehicle_type_placeholder_car
        driver?.let {
            cardState.imageModel = MachineImageLoadingModel(it, 200)
            cardState.transition = RemoteFadeTransitionFactory()
        }
        // The option rows are set to match the current mode, so the screen opens on the driver's
        // settings; manual and unspecified leave both rows off.
        afterDateOption.setDate(checkOutDate)
        when (checkOutMode) {
            ReportPeriodType.endDate -> afterDateOption.expanded = true
            ReportPeriodType.tripCount -> afterNextTripOption.checked = true
            else -> {}
        }

        // refreshEvent.clearValue runs only after all card and row state has been set.
        refreshEvent.clearValue()
    }

    private fun updateActionLabel() {
        if (hasDriver) actionLabel.value = "driver_light_\u0441heck_out".normalize()
        else actionLabel.value = "driver_light_\u0441heck_in".normalize()
    }

    private fun startCheckIn() {
        // Any previous check-in request is disposed, so only the latest result reaches
        // onCheckInResult; a null driver is replaced by a new MachineWithPosition.
        checkInDisposable?.dispose()
        checkInDisposable = tripService.createTrip(checkOutMode, 1, checkOutDate, driver ?: MachineWithPosition())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onCheckInResult(result) }) { e -> onCheckInFailed(e) }
    }

    private fun startCheckOut() {
        checkOutDisposable?.dispose()
        // The Boolean from isOffline is handled by onCheckOutResult as its success flag.
        checkOutDisposable = tripService.isOffline()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onCheckOutResult(result) }) { e -> onCheckOutFailed(e) }
    }

    private fun onCheckInFailed(e: Throwable) {
        resetLoading()
        errorEvent.value = e
    }

    private fun onCheckInResult(success: Boolean) {
        resetLoading()
        if (success) {
            trackCheckIn()
            // On success tripCountLive gets the machine id, or -1 when there is no driver or
            // machine id.
            tripCountLive.value = driver?.machineId ?: -1
        } else errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }

    private fun onCheckOutResult(success: Boolean) {
        resetLoading()
        if (success) {
            trackCheckOut()
            tripCountLive.value = driver?.machineId ?: -1
        } else errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }

    private fun onCheckOutFailed(e: Throwable) {
        resetLoading()
        errorEvent.value = e
    }

    private fun trackCheckIn() {
        // Modes other than the three named here log nothing.
        val checkOutType = when (checkOutMode) {
            ReportPeriodType.endDate -> "EndDate"
            ReportPeriodType.tripCount -> "TripCount"
            ReportPeriodType.manual -> "Manual"
            else -> null
        }

        checkOutType?.let { type ->
            analytics.logUserClick(
                "DriverIdLightLogin",
                object : HashMap<String, String>() {
                    init {
                        put("LogoutSetting", type)
                        put(
                            "DriverIdLightIsOngoingTrip",
                            (driver?.ongoingTrip ?: false).toString()
                        )
                        put(
                            "DriverIdLightHasDriver",
                            (driver?.hasValidId() ?: false).toString()
                        )
                    }
                }
            )
        }
    }

    private fun trackCheckOut() {
        analytics.logUserClick(
            "DriverIdLightLogout",
            object : HashMap<String, String>() {
                init {
                    put(
                        "DriverIdLightIsOngoingTrip",
                        (driver?.ongoingTrip ?: false).toString()
                    )
                }
            }
        )
    }
}
