/*
 * Drives an odometer calibration screen: it loads the machine's recorded odometer and calibration
 * access status, seeds an editable new reading, and submits either a plain update or a calibration
 * request depending on whether the rounded readings differ. setCalibrationInfo must run first,
 * because calibrationId, calibrationDate and initialOdometer feed every service call.
 * checkCalibrationStatus then fills currentOdometer and newOdometer, which onOdometerChanged and
 * submitCalibration read. Each request runs on the io scheduler, delivers on the main thread and
 * publishes its outcome through LiveData fields or one-shot SingleLiveEvents, and keeps its own
 * Disposable, disposed before a restart and again in onCleared.
 */
package map2

import app.analytics.AnalyticsApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.access.UserAccess
import app.actions.ActionChecker
import app.calibration.CalibrateOdometerInitialInputDataContainer
import app.calibration.CalibrateOdometerNotAllowedStatusDataContainer
import app.calibration.OdometerCalibrationAllowedStatus
import app.calibration.OdometerCalibrationResult
import app.errorreporting.ErrorLogger
import app.fleet2.AccessStatus
import app.fleet2.CalibrationAction
import app.format.DistanceFormatter
import app.format.NumberParser
import app.format.NumberRounding
import app.i18n.formatDate
import app.i18n.normalize
import app.locale2.DeviceLocaleInfo
import app.mapping.isReadyAndOff
import app.mapping.isReadyAndOn
import app.odometer2.OdometerStateSource
import app.repository.MachineApi
import app.support2.SupportContactProvider
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import device.info.OdometerCalibrationMessages
import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import trip.data.CalibrationRecord
import trip.data.OemOdometer
import trip.data.TripRecord
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Services are resolved lazily through Koin on first use. The private vars hold the state shared
 * between the load, edit and submit paths. LiveData is written with setValue, which must happen on
 * the main thread; the observeOn(mainThread) in each chain provides that.
 */
class OdometerCalibrationViewModel : ViewModel(), KoinComponent {

  private val calibrationService: ActionChecker by inject()
  private val tripService: MachineApi by inject()
  private val settingsService: UserAccess by inject()
  private val analytics: AnalyticsApi by inject()
  private val calibrationStatusService: OdometerStateSource by inject()
  private val featureFlags: DeviceLocaleInfo by inject()
  private val userSession: SupportContactProvider by inject()
  private val logger: ErrorLogger by inject()

  val newOdometerText = MutableLiveData<String>()
  val currentOdometerText = MutableLiveData<String>()
  val statusLoading = MutableLiveData<Boolean>()
  val startLoading = MutableLiveData<Boolean>()
  val odometerDifference = MutableLiveData<Double>()
  val submitting = MutableLiveData<Boolean>()
  /**
   * errorEvent receives every service failure. It also receives an ApiException with UNKNOWN_ERROR
   * when the action is unspecified or a submit returns false. The other events carry the routing
   * decision for the screen.
   */
  val errorEvent: SingleLiveEvent<Throwable> = SingleLiveEvent<Throwable>()
  val odometerMatch: MutableLiveData<Boolean> = MutableLiveData()
  val allowedEvent: SingleLiveEvent<OdometerCalibrationAllowedStatus> = SingleLiveEvent()
  val forbiddenEvent: SingleLiveEvent<Date?> = SingleLiveEvent()
  val approvedPeriodEvent: SingleLiveEvent<CalibrateOdometerNotAllowedStatusDataContainer> = SingleLiveEvent()
  val previousCalibrationEvent: SingleLiveEvent<CalibrateOdometerNotAllowedStatusDataContainer> = SingleLiveEvent()
  val refreshEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
  val createAdjustmentEvent: SingleLiveEvent<OdometerCalibrationResult> = SingleLiveEvent()
  val updateRegisterEvent: SingleLiveEvent<OdometerCalibrationResult> = SingleLiveEvent()
  val calibrationSuccessEvent: SingleLiveEvent<Double> = SingleLiveEvent()
  val userEvent: SingleLiveEvent<String> = SingleLiveEvent()

  /**
   * Compares the two values after 0-digit rounding, and a reading counts as 0.0 whenever
   * NumberRounding.round gives null for it.
   */
  private fun hasOdometerDifference() = getCurrentOdometer() != getNewOdometer()

  /**
   * The second argument is the record's speed in the callers. So isOngoing true with 12.0 gives
   * IsOngoing_Running, and with 0.0 or null it gives IsOngoing_Stopped.
   */
  private fun describeTrip(isOngoing: Boolean, odometer: Double?) = if (isOngoing) {
    if (odometer != null && odometer > 0) "IsOngoing_Running" else "IsOngoing_Stopped"
  } else "IsNotOngoing"

  private fun logCalibrationMatch() {
    analytics.logEvent("OdometerCalibrationMatches", null)
  }

  private fun logOemMatch(isOngoing: Boolean, odometer: Double?) {
    val tripType = describeTrip(isOngoing, odometer)
    analytics.logEvent("OdometerCalibrationOemMatch", OemMatchParams(tripType))
  }

  private fun logOemMismatch(currentOdometer: Double, newOdometer: Double, isOngoing: Boolean, odometer: Double?) {
    // The difference is positive when the OEM value is above the current reading. For example,
    // 10150 against 10000 gives 150, which also crosses the 100 threshold below and adds an error
    // report.
    val difference = newOdometer - currentOdometer
    // round to integers
    val roundedDifference = NumberRounding.round(difference, 0) ?: 0.0
    val differenceText = roundedDifference.toInt().toString()
    val tripType = describeTrip(isOngoing, odometer)
    analytics.logEvent("OdometerCalibrationOemNotMatch", OemMismatchParams(tripType, differenceText))
    if (abs(difference) >= 100) {
      val info = listOf(
        "Difference: $differenceText",
        "OemOdometer: $newOdometer",
        "CurrentOdometer: $currentOdometer",
        "Trip: $tripType",
      )
      logger.report(OdometerCalibrationMessages.oemNotMatch, info)
    }
  }

  /**
   * Records the result of the calibration request. The difference uses the raw, unrounded
   * readings, and toInt truncates toward zero, so 99.9 is sent as 99 and stays under the report
   * threshold.
   */
  private fun logContinue(record: CalibrationRecord) {
    val options = mapOf(
      CalibrationAction.unspecified to "Unspecified",
      CalibrationAction.forbidden to "Forbidden",
      CalibrationAction.createAdjustmentTrip to "CreateAdjustmentTrip",
      CalibrationAction.calibrateExistingTrips to "CalibrateExistingTrips",
      CalibrationAction.createAdjustmentTripOptionalByUnplugged to "CreateAdjustmentTripOptionalByUnplugged",
      CalibrationAction.updateRegister to "UpdateRegister",
      CalibrationAction.updateRegisterNoTrips to "UpdateRegisterNoTrips",
      CalibrationAction.forbiddenAtApprovedPeriod to "ForbiddenAtApprovePeriod",
      CalibrationAction.forbiddenBeforePreviousCalibration to "ForbiddenBeforePreviousCalibration",
    )
    var difference = (newOdometer ?: 0.0) - (currentOdometer ?: 0.0)
    val differenceText = difference.toInt().toString()
    // Actions missing from the map are logged as Unspecified.
    val optionText = options[record.option] ?: "Unspecified"
    analytics.logEvent("OdometerCalibrationContinue", ContinueParams(differenceText, optionText))
    if (abs(difference) >= 100) {
      val tripType = describeTrip(isOngoing, ongoingTripOdometer)
      val info = listOf(
        "Difference: $differenceText",
        "NewOdometer: $newOdometer",
        "CurrentOdometer: $currentOdometer",
        "Option: $optionText",
        "Trip: $tripType",
      )
      logger.report(OdometerCalibrationMessages.calibrationContinue, info)
    }
  }

  private fun logStarted(record: TripRecord) {
    val statusMap: Map<AccessStatus, String> = mapOf(
      AccessStatus.unspecified to "Unspecified",
      AccessStatus.forbidden to "Forbidden",
      AccessStatus.allowed to "Allowed",
      AccessStatus.allowedWithCommunicationWarning to "CommunicationWarning",
      AccessStatus.forbiddenAtApprovedPeriod to "ForbiddenAtApprovePeriod",
      AccessStatus.forbiddenBeforePreviousCalibration to "ForbiddenBeforePreviousCalibration",
    )
    val tripType = describeTrip(record.isOngoingTrip, record.speed)
    val statusName = statusMap[record.status] ?: "Unspecified"
    analytics.logEvent("OdometerCalibrationStarted", StartedParams(tripType, statusName))
  }

  /**
   * Logs and reports only; it changes no ViewModel state except oemDisposable. logStarted runs for
   * any non-null record. The OEM comparison runs only when the loaded odometer, the record and its
   * OEM value are all present, the OEM unit isReadyAndOn, and access is allowed or allowed with a
   * communication warning.
   */
  private fun handleOemOdometer(odometer: Double?, record: TripRecord?) {
    record?.let { logStarted(it) }
    val oemOdometer = record?.oemOdometer
    val oemValue = oemOdometer?.value
    val match = odometer != null && record != null && oemOdometer != null && oemValue != null && oemOdometer.isReadyAndOn && (record.status == AccessStatus.allowed || record.status == AccessStatus.allowedWithCommunicationWarning)
    if (match) {
      var roundedExisting = NumberRounding.round(odometer!!, 0) ?: 0.0
      val roundedNew = NumberRounding.round(oemValue!!, 0) ?: 0.0
      // Both values pass through the same 0-digit rounding used elsewhere, so a gap that rounds
      // away counts as a match.
      if (roundedNew == roundedExisting) {
        logOemMatch(record!!.isOngoingTrip, record!!.speed)
      } else {
        logOemMismatch(odometer!!, oemValue!!, record!!.isOngoingTrip, record!!.speed)
        // With no calibration date, the localized now text takes the place of a formatted date in
        // the message.
        val dateText = calibrationDate?.let { it.formatDate("dd/MM/yyyy, HH:mm") } ?: normalize("logging_calibrate_odometer_now_date_representation")
        val format = normalize("logging_calibrate_odometer_oem_not_match")
        val message = format.format(dateText, DistanceFormatter.formatKilometers(oemValue!!), DistanceFormatter.formatKilometers(odometer!!), record!!.isOngoingTrip.toString(), record!!.speed ?: 0.0)
        // A newer mismatch message replaces any pending one. Both the success and the error
        // callbacks are empty, so the call never changes screen state.
        oemDisposable?.dispose()
        oemDisposable = calibrationService.isActionAllowed(message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}, {})
      }
    }
  }

  /**
   * Routes the calibration request result. createAdjustmentTrip goes to createAdjustmentEvent, and
   * the four register and existing-trip actions share updateRegisterEvent. The two dated forbidden
   * actions fall back to forbiddenEvent when the record carries no possible start date.
   */
  private fun handleStartResult(record: CalibrationRecord) {
    logContinue(record)
    when (record.option) {
      CalibrationAction.unspecified -> {
        errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
      }
      CalibrationAction.createAdjustmentTrip -> {
        val current = currentOdometer
        val newValue = newOdometer
        // If either reading is null, no event is emitted for this result.
        if (current != null && newValue != null) {
          createAdjustmentEvent.setValue(OdometerCalibrationResult(current, newValue, record.option, isOngoing))
        }
      }
      CalibrationAction.calibrateExistingTrips,
      CalibrationAction.createAdjustmentTripOptionalByUnplugged,
      CalibrationAction.updateRegister,
      CalibrationAction.updateRegisterNoTrips -> {
        val current = currentOdometer
        val newValue = newOdometer
        if (current != null && newValue != null) {
          updateRegisterEvent.setValue(OdometerCalibrationResult(current, newValue, record.option, isOngoing))
        }
      }
      CalibrationAction.forbidden -> {
        forbiddenEvent.setValue(calibrationDate)
      }
      CalibrationAction.forbiddenAtApprovedPeriod -> {
        val possibleDate = record.possibleStartCalibrationDate
        if (possibleDate != null) {
          approvedPeriodEvent.setValue(CalibrateOdometerNotAllowedStatusDataContainer(calibrationDate, possibleDate))
        } else {
          forbiddenEvent.setValue(calibrationDate)
        }
      }
      CalibrationAction.forbiddenBeforePreviousCalibration -> {
        val possibleDate = record.possibleStartCalibrationDate
        if (possibleDate != null) {
          previousCalibrationEvent.setValue(CalibrateOdometerNotAllowedStatusDataContainer(calibrationDate, possibleDate))
        } else {
          forbiddenEvent.setValue(calibrationDate)
        }
      }
    }
  }

  /**
   * Rounded, signed gap shown to the user. For example, current 10000 and new 10150 give 150, and
   * a lower new reading gives a negative value.
   */
  private fun computeOdometerDifference(): Double = getNewOdometer() - getCurrentOdometer()

  /**
   * Runs when the readings differ. It sends the raw, unrounded new reading, and the last argument
   * is true only when no calibration date was set. With a null new reading, no request is made.
   */
  private fun submitCalibrationNow() {
    startDisposable?.dispose()
    submitting.setValue(false)
    newOdometer?.let {
      startDisposable = tripService.getMachineReport(calibrationId, it, calibrationDate, calibrationDate == null)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { startLoading.setValue(true) }
        .doFinally { startLoading.setValue(false) }
        .subscribe({ handleStartResult(it) }, { error -> postStartError(error) })
    }
  }

  private fun postStartError(error: Throwable) {
    errorEvent.setValue(error)
  }

  private fun getCurrentOdometer(): Double {
    return NumberRounding.round(currentOdometer, 0) ?: 0.0
  }

  private fun getNewOdometer(): Double {
    return NumberRounding.round(newOdometer, 0) ?: 0.0
  }

  private fun postStatusError(error: Throwable) {
    errorEvent.setValue(error)
  }

  /**
   * handleOemOdometer receives the loaded values as arguments, so it can run first.
   * currentOdometer must be assigned before the branches below, because hasOdometerDifference and
   * the difference text read it. The new reading comes from initialOdometer if given, else from a
   * ready-and-on OEM value, else it copies the current reading so that the two match.
   */
  private fun handleStatusResult(odometer: Double, record: TripRecord?) {
    handleOemOdometer(odometer, record)
    currentOdometer = odometer
    isOngoing = record?.isOngoingTrip ?: false
    ongoingTripOdometer = record?.speed
    currentOdometerText.setValue(NumberParser.formatDouble(getCurrentOdometer()) ?: "")
    val oemOdometer: OemOdometer?
    var initOdometer = initialOdometer
    val showUpdateMessage: Boolean
    val showCommunicationWarning: Boolean
    val showBatteryWarning: Boolean
    val showTamperedWarning: Boolean
    // A predefined reading takes precedence over the OEM value and turns off every warning.
    if (initOdometer != null) {
      newOdometer = initOdometer
      showUpdateMessage = true
      showCommunicationWarning = false
      showBatteryWarning = false
      showTamperedWarning = false
    } else {
      oemOdometer = record?.oemOdometer
      // The battery warning depends only on the OEM unit being isReadyAndOff, whether or not its
      // value is used.
      showBatteryWarning = oemOdometer != null && oemOdometer.isReadyAndOff
      initOdometer = oemOdometer?.value
      val deviceReady = oemOdometer != null && initOdometer != null && oemOdometer.isReadyAndOn
      if (deviceReady) {
        newOdometer = initOdometer
        showUpdateMessage = true
        // Evaluated after both readings are set. For example, current 10000 and OEM 10150 raise
        // the warning, while equal rounded values do not.
        showCommunicationWarning = hasOdometerDifference()
      } else {
        newOdometer = currentOdometer
        showUpdateMessage = false
        showCommunicationWarning = false
      }
      // Set on every path that has no predefined reading.
      showTamperedWarning = true
    }
    // When the update message is hidden, the new-reading text and difference keep their previous
    // values.
    if (showUpdateMessage) {
      newOdometerText.setValue(NumberParser.formatDouble(getNewOdometer()) ?: "")
      odometerDifference.setValue(computeOdometerDifference())
    }
    updateOdometerMatch()
    // A null record counts as unspecified, which leads to forbiddenEvent.
    val status = record?.status ?: AccessStatus.unspecified
    when (status) {
      AccessStatus.allowed, AccessStatus.allowedWithCommunicationWarning -> {
        allowedEvent.setValue(OdometerCalibrationAllowedStatus(calibrationDate, showUpdateMessage, showCommunicationWarning, showBatteryWarning, showTamperedWarning, status == AccessStatus.allowedWithCommunicationWarning))
      }
      AccessStatus.forbiddenAtApprovedPeriod -> {
        val possibleDate = record?.possibleStartCalibrationDate
        if (possibleDate != null) {
          approvedPeriodEvent.setValue(CalibrateOdometerNotAllowedStatusDataContainer(calibrationDate, possibleDate))
        } else {
          forbiddenEvent.setValue(calibrationDate)
        }
      }
      AccessStatus.forbiddenBeforePreviousCalibration -> {
        val possibleDate = record?.possibleStartCalibrationDate
        if (possibleDate != null) {
          previousCalibrationEvent.setValue(CalibrateOdometerNotAllowedStatusDataContainer(calibrationDate, possibleDate))
        } else {
          forbiddenEvent.setValue(calibrationDate)
        }
      }
      AccessStatus.unspecified, AccessStatus.forbidden -> {
        forbiddenEvent.setValue(calibrationDate)
      }
    }
  }

  /**
   * -1 means no calibration info was given, and it is passed unchanged to the services.
   */
  private var calibrationId: Int = -1
  /**
   * A null date selects the now text in messages and the true flag in submitCalibrationNow.
   */
  private var calibrationDate: Date? = null
  private var initialOdometer: Double? = null
  private var currentOdometer: Double? = null
  /**
   * Set by the status load and by onOdometerChanged. It becomes null when NumberParser.parseDouble
   * returns null.
   */
  private var newOdometer: Double? = null
  private var isOngoing: Boolean = false
  private var ongoingTripOdometer: Double? = null

  /**
   * Runs when the rounded readings match. It sends the rounded new reading with false and null,
   * and handleSubmitResult receives the same value that was sent.
   */
  private fun submitCalibrationOnDate() {
    calibrationDisposable?.dispose()
    val newValue = getNewOdometer()
    calibrationDisposable = tripService.updateMachine(calibrationId, newValue, calibrationDate, false, null)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { startLoading.setValue(true) }
      .doFinally { startLoading.setValue(false) }
      .subscribe({ handleSubmitResult(it, newValue) }, { error -> postSubmitError(error) })
  }

  private fun postSubmitError(error: Throwable) {
    errorEvent.setValue(error)
  }

  private fun handleSubmitResult(success: Boolean, newValue: Double) {
    // A false result becomes the same UNKNOWN_ERROR ApiException used for an unspecified action.
    if (success) {
      logCalibrationMatch()
      calibrationSuccessEvent.setValue(newValue)
    } else {
      errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
    }
  }

  private fun updateOdometerMatch() {
    odometerMatch.setValue(!hasOdometerDifference())
  }

  /**
   * Reloads the odometer and access status for the stored id and date. doFinally clears the
   * loading flag on success, error or disposal.
   */
  private fun checkStatus() {
    statusDisposable?.dispose()
    statusDisposable = calibrationStatusService.getOdometerState(calibrationId, calibrationDate)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { statusLoading.setValue(true) }
      .doFinally { statusLoading.setValue(false) }
      .subscribe({ handleStatusResult(it.odometer, it.odometerCalibrationStatusContainer) }, { error -> postStatusError(error) })
  }

  /**
   * Matching rounded readings take the update path, and differing readings take the calibration
   * request path. Both paths read state left by an earlier status load or edit.
   */
  fun submitCalibration() {
    if (!hasOdometerDifference()) {
      submitCalibrationOnDate()
    } else {
      submitCalibrationNow()
    }
  }

  /**
   * Emits the support phone number only when telephony is reported; otherwise nothing is emitted.
   */
  fun emitUserEvent() {
    if (featureFlags.hasTelephony()) {
      val compactPhoneNumber = userSession.compactPhoneNumber
      userEvent.setValue(compactPhoneNumber)
    }
  }

  fun refreshCalibration() {
    refreshEvent.clearValue()
  }

  fun checkCalibrationStatus() {
    checkStatus()
  }

  /**
   * Input longer than 7 characters is rejected: the text is reset to the last accepted reading and
   * newOdometer keeps its value. Otherwise, the match flag updates at once while the difference
   * waits for the debounce.
   */
  fun onOdometerChanged(odometer: String) {
    submitting.setValue(false)
    // Disposing here cancels a pending debounce, so typing three digits within 250 ms produces a
    // single difference update.
    odometerInputDisposable?.dispose()
    if (odometer.length > maxOdometerLength) {
      newOdometerText.setValue(NumberParser.formatDouble(getNewOdometer()) ?: "")
      odometerDifference.setValue(computeOdometerDifference())
    } else {
      newOdometer = NumberParser.parseDouble(odometer)
      updateOdometerMatch()
      // debounce the difference update while the user is typing
      odometerInputDisposable = Single.timer(debounceMillis, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ odometerDifference.setValue(computeOdometerDifference()) })
    }
  }

  /**
   * Must run before checkCalibrationStatus or a submit. Null info resets the id to -1 and clears
   * the date and the predefined reading.
   */
  fun setCalibrationInfo(info: CalibrateOdometerInitialInputDataContainer?) {
    calibrationId = info?.machineId ?: -1
    calibrationDate = info?.date
    initialOdometer = info?.predefinedOdometer
  }

  /**
   * Each request kind has its own disposable, so restarting one never cancels another.
   */
  private var startDisposable: Disposable? = null
  private var statusDisposable: Disposable? = null
  private var calibrationDisposable: Disposable? = null
  private var oemDisposable: Disposable? = null
  private var odometerInputDisposable: Disposable? = null

  /**
   * Limit on the raw input length, and the debounce delay for the difference update.
   */
  private val maxOdometerLength = 7
  private val debounceMillis = 250L

  /**
   * Cancels every pending request and timer, so no callback writes LiveData after the ViewModel is
   * cleared.
   */
  override fun onCleared() {
    super.onCleared()
    oemDisposable?.dispose()
    statusDisposable?.dispose()
    calibrationDisposable?.dispose()
    odometerInputDisposable?.dispose()
    startDisposable?.dispose()
  }

  /**
   * These params classes are string maps filled in init and passed as the parameters to
   * analytics.logEvent.
   */
  internal class ContinueParams(difference: String, option: String) : HashMap<String, String>() {
    init {
      put("OdometerCalibrationDifference", difference)
      put("OdometerCalibrationOption", option)
    }
  }

  internal class OemMatchParams(trip: String) : HashMap<String, String>() {
    init {
      put("OdometerCalibrationIsOngoing", trip)
    }
  }

  internal class OemMismatchParams(trip: String, difference: String) : HashMap<String, String>() {
    init {
      put("OdometerCalibrationIsOngoing", trip)
      put("OdometerCalibrationOemDifference", difference)
    }
  }

  internal class StartedParams(trip: String, status: String) : HashMap<String, String>() {
    init {
      put("OdometerCalibrationIsOngoing", trip)
      put("OdometerCalibrationStatus", status)
    }
  }
}
