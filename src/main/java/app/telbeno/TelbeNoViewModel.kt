package app.telbeno

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.api2.MachineApi
import app.api2.UserApi
import app.fleet2.MachineWithPosition
import app.fleet2.UsageType2
import app.json.DateUtils2
import app.journal.entity.Trip
import app.machines3.PositionMode
import app.trips.ReportApi
import app.util.SingleLiveEvent
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tripstats.TripsDistance

/**
 * The car screen's state (InformationMapFragment, hosted by DriverCarInfoFragment): the shown car's position and
 * figures (Machine.asmx/GetVehicleInfo, Trips.asmx/GetLastTripsOverview), the user's cars of this year
 * (User.asmx/GetVehiclesDrivenForPeriod) with each one's distances (Machine.asmx/GetVehicleTripsDistanceOverview),
 * through which the distance panel's arrows switch the car, and its stealth mode (Machine.asmx/SetStealthModeState).
 * The screens it opens go out as events that the hosting fragment starts.
 */
class TelbeNoViewModel : ViewModel(), KoinComponent {

    private val machineApi: MachineApi by inject()
    private val userApi: UserApi by inject()
    private val reportApi: ReportApi by inject()
    private val userAccess: UserAccess by inject()
    private val disposables = CompositeDisposable()

    val stealthRequested = MutableLiveData<Boolean?>()
    val timerRunning = MutableLiveData<Boolean>()
    val tripState = MutableLiveData<VehicleInfoData>()
    /** Whether the refuelling panel shows (the user's ShowRefueling). */
    val stealthEnabled = MutableLiveData<Boolean>()
    /** Whether the stealth mode panel shows (the user's AllowStealthMode). */
    val canAddMachine = MutableLiveData<Boolean?>()
    /** Whether an ongoing trip may be split (the user's ShowSplitOngoingTripFunctionality). */
    val hasStealthMode = MutableLiveData<Boolean>()
    val tripsTypeMode = MutableLiveData<UsageType2?>()
    val canEdit = MutableLiveData<Boolean?>()
    val editable = MutableLiveData<Boolean?>()
    val processing = MutableLiveData<Boolean?>()
    val refreshing = MutableLiveData<Boolean?>()
    val currentLocation = MutableLiveData<LatLng?>()
    val telbeNoState = MutableLiveData<TelbeNoDistanceData?>()
    val dialogState = MutableLiveData<DriverCarInfoNotificationData?>()
    val stealthTrip = MutableLiveData<Boolean?>()
    val tripMode = MutableLiveData<PositionMode?>()
    val progressVisible = MutableLiveData<Boolean?>()
    val odometerPending = MutableLiveData<Boolean?>()

    /** The screens the car screen opens, started by its host. */
    val refuelingHistoryEvent = SingleLiveEvent<MachineWithPosition>()
    val refuelingAddEvent = SingleLiveEvent<MachineWithPosition>()
    val tripDetailsEvent = SingleLiveEvent<Trip>()
    val evviTorEvent = SingleLiveEvent<Trip>()
    val odometerEvent = SingleLiveEvent<MachineWithPosition>()

    private var machineIds: List<Int> = emptyList()
    private var distances: List<TripsDistance> = emptyList()
    private var machineId = -1

    /** Shows the car with [id] (the tab's car) and loads the user's cars to switch between. */
    fun load(id: Int) {
        val info = userAccess.userInfo
        stealthEnabled.value = info?.isShowRefueling == true
        canAddMachine.value = info?.isAllowStealthMode == true
        hasStealthMode.value = info?.isShowSplitOngoingTripFunctionality == true
        canEdit.value = true
        editable.value = false
        selectMachine(id)
        val yearStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_YEAR, 1) }.time
        disposables.add(userApi.getVehiclesDrivenForPeriod(UserApi.GetVehiclesDrivenForPeriodBody(
            DateUtils2.formatDate(yearStart, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
            DateUtils2.formatDate(Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")))
            .map { cars -> (listOf(machineId) + cars.map { it.machineId }).filter { it >= 0 }.distinct() }
            .flatMap { ids -> Single.concat(ids.map { yearDistance(it) }).toList().map { ids to it } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (ids, rows) ->
                machineIds = ids
                distances = rows
                publishDistances()
            }, { publishDistances() }))
    }

    /** This year's row of the car's distance overview, or an empty one. */
    private fun yearDistance(id: Int): Single<TripsDistance> {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        return machineApi.getVehicleTripsDistanceOverview(MachineApi.GetVehicleTripsDistanceOverviewBody(id))
            .map { rows -> rows.firstOrNull { it.year == year } ?: TripsDistance(year) }
            .onErrorReturnItem(TripsDistance(year))
    }

    private fun publishDistances() {
        telbeNoState.value = TelbeNoDistanceData(distances, distances.getOrNull(machineIds.indexOf(machineId)))
    }

    /** Shows the car with [id]: its position, state and trips overview. */
    fun selectMachine(id: Int) {
        machineId = id
        publishDistances()
        refresh()
    }

    fun refresh() {
        if (machineId < 0) return
        val id = machineId
        if (tripState.value == null) processing.value = true else refreshing.value = true
        disposables.add(Single.zip(
            machineApi.getVehicleInfo(MachineApi.GetVehicleInfoBody(id)),
            reportApi.getDetails(id)
        ) { machine, summary -> VehicleInfoData(machine, summary) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { processing.value = false; refreshing.value = false }
            .subscribe({ data ->
                if (id != machineId) return@subscribe
                val machine = data.vehicleInfo
                timerRunning.value = data.lastTripsOverview?.ongoingTrip != null
                tripMode.value = when {
                    machine?.stealthModeEnabled == true -> PositionMode.stealthMode
                    machine?.hasPosition == false -> PositionMode.unknownPositionMode
                    else -> PositionMode.defaultMode
                }
                stealthTrip.value = canAddMachine.value == true && machine?.stealthModeEnabled != true
                tripState.value = data
            }, { }))
    }

    fun selectNextMachine() = step(1)

    fun selectPreviousMachine() = step(-1)

    private fun step(by: Int) {
        machineIds.getOrNull(machineIds.indexOf(machineId) + by)?.let { selectMachine(it) }
    }

    /** The collapse button: folds the info panels away or back. */
    fun toggleStealth() {
        stealthRequested.value = stealthRequested.value != true
    }

    fun onStealthOn() = setStealth(true, progressVisible)

    fun onStealthOff() = setStealth(false, odometerPending)

    private fun setStealth(enabled: Boolean, pending: MutableLiveData<Boolean?>) {
        pending.value = true
        disposables.add(machineApi.setStealthModeState(MachineApi.SetStealthModeStateBody(machineId, enabled))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { pending.value = false }
            .subscribe({ refresh() }, { }))
    }

    private val shownCar get() = tripState.value?.vehicleInfo
    private val shownSummary get() = tripState.value?.lastTripsOverview

    fun onRefuelingHistory() { shownCar?.let { refuelingHistoryEvent.value = it } }

    /** The refuelling button: a new refuelling of the car. */
    fun onMachineRequested() { shownCar?.let { refuelingAddEvent.value = it } }

    /** The odometer panel: the car's odometer calibration. */
    fun onCloseDialog() { shownCar?.let { odometerEvent.value = it } }

    /** The last trip panel: that trip's details. */
    fun onTripEditRequested() { shownSummary?.lastTrip?.let { tripDetailsEvent.value = it } }

    /** The trip panel: the ongoing trip's details, else the last trip's. */
    fun onTripDetailsClick() { (shownSummary?.ongoingTrip ?: shownSummary?.lastTrip)?.let { tripDetailsEvent.value = it } }

    /** The car panel: the car's last trip. */
    fun openTripDetails() = onTripEditRequested()

    fun onEvviTor() { shownSummary?.ongoingTrip?.let { evviTorEvent.value = it } }

    /** The map settings' "create location" entry, which this screen keeps hidden (its host passes showLocation false). */
    fun requestAddVehicle() {
    }

    fun onRefreshConfirmed() = refresh()

    fun onDialogDismissed(type: NotificationType?) { dialogState.value = null }

    fun onDialogResult(type: NotificationType?) { dialogState.value = null }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
