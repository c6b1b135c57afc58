/*
 * Edits a machine's weekly work schedule. loadScreen takes the machine id from the contract
 * settings and fetches its usage type; only the automatic, private and work types go on to load
 * the schedule. A valid schedule fills seven day toggles and time intervals and rebuilds the row
 * list, and a draft is saved straight back with the subsequent-request flag set. Toggle and
 * interval callbacks rebuild rows and recompute dialogVisible by comparing the widgets with the
 * loaded days. Each request keeps its own Disposable, which is disposed before reuse and in
 * onCleared, and every result is observed on the main thread.
 */
package workschedule2

import app.access.UserAccess
import app.fleet2.UsageType2
import app.i18n.normalize
import app.list.items.ListItemModel
import app.mapping.isSameAs
import app.schedule.WorkDay
import app.schedule.WorkSchedule
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.trips.ReportApi
import app.ui.timeinterval.TimeIntervalDelegate
import app.ui.timeinterval.TimeIntervalListener
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tabledetails2.TableDetailsViewModel
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import workschedule.WorkScheduleApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WorkScheduleViewModel : TableDetailsViewModel(),
    ToggleListener,
    TimeIntervalListener
{
	val tripTypeCache: UserAccess by inject()
	val tripTypeRepository: ReportApi by inject()
	val workScheduleRepository: WorkScheduleApi by inject()

	// Each of these four handles belongs to one request kind, so starting that request again
	// cancels only its own earlier subscription.
	private var tripTypeDisposable: Disposable? = null
	private var workScheduleDisposable: Disposable? = null
	private var saveDisposable: Disposable? = null
	private var applyDisposable: Disposable? = null

	// Starts as unspecified, so updateSaveEnabled reports true until a usage type has been loaded,
	// because the value differs from automatic.
	private var tripType = UsageType2.unspecified
	// Stays -1 when contractSettings or its machineId is null, and that -1 is still passed to the
	// repositories.
	private var workScheduleId = -1
	// Holds the days last received from the server; hasChanges compares the current widgets
	// against it.
	private var workSchedule: WorkSchedule? = null

	val messageEvent = SingleLiveEvent<String>()
	val closeEvent = SingleLiveEvent<Void>()
	val unsavedChangesEvent = SingleLiveEvent<Void>()
	val invalidScheduleEvent = SingleLiveEvent<Void>()
	val tripTypeSavedEvent = SingleLiveEvent<Void>()
	val saveSuccessEvent = SingleLiveEvent<Void>()

	private val mondayDay = TableSwitchItem(this)
	private val mondayHours = TimeIntervalDelegate(this)
	private val mondayHeader = TableSeparatorAdapter()

	private val tuesdayDay = TableSwitchItem(this)
	private val tuesdayHours = TimeIntervalDelegate(this)
	private val tuesdayHeader = TableSeparatorAdapter()

	private val wednesdayDay = TableSwitchItem(this)
	private val wednesdayHours = TimeIntervalDelegate(this)
	private val wednesdayHeader = TableSeparatorAdapter()

	private val thursdayDay = TableSwitchItem(this)
	private val thursdayHours = TimeIntervalDelegate(this)
	private val thursdayHeader = TableSeparatorAdapter()

	private val fridayDay = TableSwitchItem(this)
	private val fridayHours = TimeIntervalDelegate(this)
	private val fridayHeader = TableSeparatorAdapter()

	private val saturdayDay = TableSwitchItem(this)
	private val saturdayHours = TimeIntervalDelegate(this)
	private val saturdayHeader = TableSeparatorAdapter()

	private val sundayDay = TableSwitchItem(this)
	private val sundayHours = TimeIntervalDelegate(this)

	fun loadScreen() {
		optionChecked.value = normalize("work_schedule")
		setDayTitles()

		// The machine id doubles as the schedule id for every later load and save.
		workScheduleId = tripTypeCache.contractSettings?.machineId ?: -1
		loadTripType(workScheduleId)
	}

	override fun onCleared() {
		super.onCleared()

		tripTypeDisposable?.dispose()
		workScheduleDisposable?.dispose()
		saveDisposable?.dispose()
		applyDisposable?.dispose()
	}

	override fun onRefresh() {
	}

	override fun onIntervalChanged(viewModel: TimeIntervalDelegate) {
		refreshSaveState()
	}

	// The row list is rebuilt before the save state, because a toggle adds or removes that day's
	// hours row.
	override fun onCheckedChanged(viewModel: TableSwitchItem, checked: Boolean) {
		updateDayList()
		refreshSaveState()
	}

	fun onSaveClick() {
		// Chooses between the unsaved-changes event and the close event, based on whether the
		// widgets differ from the loaded schedule.
		if (hasChanges()) {
			unsavedChangesEvent.clearValue()
		} else {
			closeEvent.clearValue()
		}
	}

	fun onCloseClick() {
		closeEvent.clearValue()
	}

	// Sends the current widget values as a non-subsequent save, so the result reaches
	// onTripTypeSaveResult and a failure reaches emitSaveError.
	override fun loadExpenses() {
		refreshing.clearValue()
		loading.value = true
		saveWorkSchedule(workScheduleId, buildDaySchedules(), false)
	}

	fun onSaveTripTypeClick() {
		saveTripType(workScheduleId)
	}

	private fun loadTripType(machineId: Int) {
		onStart.value = true
		tripTypeDisposable?.dispose()
		tripTypeDisposable = tripTypeRepository.getSettings(machineId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ defaultTripType -> applyTripType(defaultTripType, machineId) }, { error -> handleTripTypeError(error) })
	}

	// Always writes the automatic usage type, whatever tripType holds now; loading stays true from
	// subscription until the stream ends either way.
	private fun saveTripType(machineId: Int) {
		applyDisposable?.dispose()
		applyDisposable = tripTypeRepository.updateSettings(machineId, UsageType2.automatic)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { loading.value = true }
			.doFinally { loading.value = false }
			.subscribe({ isSuccess -> handleSaveResult(isSuccess) }, { error -> handleSaveError(error) })
	}

	private fun loadWorkSchedule(machineId: Int) {
		workScheduleDisposable?.dispose()
		workScheduleDisposable = workScheduleRepository.loadSchedule(machineId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ workSchedule -> applyWorkSchedule(workSchedule, machineId) }, { error -> handleWorkScheduleError(error) })
	}

	private fun saveWorkSchedule(
		machineId: Int,
		workSchedules: List<WorkDay>,
		isSubsequentRequest: Boolean
	) {
		saveDisposable?.dispose()
		saveDisposable = workScheduleRepository.saveScheduleDays(machineId, workSchedules)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ isSuccess -> onSaveWorkScheduleResult(isSubsequentRequest, isSuccess) }, { error -> onSaveWorkScheduleFailure(isSubsequentRequest, error) })
	}

	private fun handleTripTypeError(throwable: Throwable) {
		onStart.value = false
		emptyVisible.value = throwable
	}

	// onStart is cleared first and set again only on the branches that go on to load the schedule,
	// so it stays true through both requests.
	private fun applyTripType(usageType: UsageType2, machineId: Int) {
		onStart.value = false
		tripType = usageType

		when (tripType) {
			UsageType2.automatic, UsageType2.privateType, UsageType2.workType -> {
				onStart.value = true
				loadWorkSchedule(machineId)
			}
			// Any other enum value falls through to the empty branch and leaves the screen without
			// a schedule or a message.
			UsageType2.notAllowed, UsageType2.unspecified -> messageEvent.value = normalize("work_schedule_not_allowed")
			else -> {}
		}
	}

	private fun handleWorkScheduleError(throwable: Throwable) {
		onStart.value = false
		emptyVisible.value = throwable
	}

	// isValid is compared with true, so a null flag is treated as invalid.
	private fun applyWorkSchedule(value: WorkSchedule, machineId: Int) {
		onStart.value = false
		workSchedule = value

		if (value.isValid == true) {
			// The days are filled before refreshSaveState, so hasChanges compares the loaded
			// values with themselves and reports no edits, unless the usage type is not automatic.
			populateDays()
			emitApplyMessage()
			refreshSaveState()

			if (value.isDraft == true) {
				onStart.value = true
				// A draft is saved back at once from the freshly built widget values, and its
				// outcome follows the subsequent-request path.
				saveWorkSchedule(machineId, buildDaySchedules(), true)
			}
		} else {
			messageEvent.value = normalize("work_schedule_not_valid_error_message")
			invalidScheduleEvent.clearValue()
		}
	}

	private fun onTripTypeSaveComplete(value: Boolean) {

	}

	// After a user-started save succeeds, an automatic type closes the screen and any other type
	// fires tripTypeSavedEvent. A false result is shown as an unknown-error ApiException.
	private fun onTripTypeSaveResult(isSuccess: Boolean) {
		if (isSuccess) {
			if (tripType == UsageType2.automatic) {
				closeEvent.clearValue()
			} else {
				tripTypeSavedEvent.clearValue()
			}
		} else {
			emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
		}
	}

	private fun handleSaveError(throwable: Throwable) {
		emptyVisible.value = throwable
	}

	// Handles the reply to the usage-type update made in saveTripType, not a schedule save.
	private fun handleSaveResult(isSuccess: Boolean) {
		if (isSuccess) {
			saveSuccessEvent.clearValue()
		} else {
			emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
		}
	}

	// Both progress flags are cleared before branching, whichever request produced the result.
	private fun onSaveWorkScheduleResult(isSubsequentRequest: Boolean, value: Boolean) {
		onStart.value = false
		loading.value = false

		if (isSubsequentRequest) {
			onTripTypeSaveComplete(value)
		} else {
			onTripTypeSaveResult(value)
		}
	}

	// A failed draft save is reported through emitLoadError and a failed user save through
	// emitSaveError; both set emptyVisible.
	private fun onSaveWorkScheduleFailure(isSubsequentRequest: Boolean, throwable: Throwable) {
		onStart.value = false
		loading.value = false

		if (isSubsequentRequest) {
			emitLoadError(throwable)
		} else {
			emitSaveError(throwable)
		}
	}

	private fun emitLoadError(throwable: Throwable) {
		emptyVisible.value = throwable
	}

	private fun emitSaveError(throwable: Throwable) {
		emptyVisible.value = throwable
	}

	private fun emitApplyMessage() {
		optionItems.value = normalize("apply")
	}

	private fun refreshSaveState() {
		updateSaveEnabled()
	}

	// Builds the rows in Monday-to-Sunday order. Each day gets its toggle, then its hours row only
	// when checked, then a header, and Sunday has no header. With only Monday checked that gives
	// Monday toggle, Monday hours, Monday header, then toggle and header for Tuesday to Saturday,
	// then Sunday's toggle: 14 rows. With none checked there are 13 rows and with all checked
	// there are 20.
	private fun updateDayList() {
		val dayList: MutableList<ListItemModel> = ArrayList<ListItemModel>()

		if (!mondayDay.checked) {
			dayList.addAll(mutableListOf(mondayDay, mondayHeader))
		} else {
			dayList.addAll(mutableListOf(mondayDay, mondayHours, mondayHeader))
		}

		if (!tuesdayDay.checked) {
			dayList.addAll(mutableListOf(tuesdayDay, tuesdayHeader))
		} else {
			dayList.addAll(mutableListOf(tuesdayDay, tuesdayHours, tuesdayHeader))
		}

		if (!wednesdayDay.checked) {
			dayList.addAll(mutableListOf(wednesdayDay, wednesdayHeader))
		} else {
			dayList.addAll(mutableListOf(wednesdayDay, wednesdayHours, wednesdayHeader))
		}

		if (!thursdayDay.checked) {
			dayList.addAll(mutableListOf(thursdayDay, thursdayHeader))
		} else {
			dayList.addAll(mutableListOf(thursdayDay, thursdayHours, thursdayHeader))
		}

		if (!fridayDay.checked) {
			dayList.addAll(mutableListOf(fridayDay, fridayHeader))
		} else {
			dayList.addAll(mutableListOf(fridayDay, fridayHours, fridayHeader))
		}

		if (!saturdayDay.checked) {
			dayList.addAll(mutableListOf(saturdayDay, saturdayHeader))
		} else {
			dayList.addAll(mutableListOf(saturdayDay, saturdayHours, saturdayHeader))
		}

		if (!sundayDay.checked) {
			dayList.add(sundayDay)
		} else {
			dayList.addAll(mutableListOf(sundayDay, sundayHours))
		}

		// The finished list is published through errorEvents.
		errorEvents.value = dayList
	}

	private fun setDayTitles() {
		// The also block gives mondayHeader the small size and keeps that value in size for the
		// other five headers.
		val size = SeparatorSize.small.also {
			mondayHeader.size = it
		}

		mondayDay.title = normalize("monday_long")

		tuesdayHeader.size = size
		tuesdayDay.title = normalize("tuesday_long")

		wednesdayHeader.size = size
		wednesdayDay.title = normalize("wednesday_long")

		thursdayHeader.size = size
		thursdayDay.title = normalize("thursday_long")

		fridayHeader.size = size
		fridayDay.title = normalize("friday_long")

		saturdayHeader.size = size
		saturdayDay.title = normalize("saturday_long")

		// Sunday only gets a title because there is no Sunday header.
		sundayDay.title = normalize("sunday_long")
	}

	private fun populateDays() {
		val schedule = workSchedule ?: return

		// Anything other than exactly seven days leaves the widgets unchanged, so each WeekDay
		// value used as an index below must lie in 0..6.
		if (schedule.workDays?.size != 7) {
			return
		}

		val days = schedule.workDays ?: return

		// A null active flag shows the day as unchecked.
		mondayDay.checked = days[WeekDay.monday.value].active ?: false
		mondayHours.setInterval(days[WeekDay.monday.value].start, days[WeekDay.monday.value].end)
		tuesdayDay.checked = days[WeekDay.tuesday.value].active ?: false
		tuesdayHours.setInterval(days[WeekDay.tuesday.value].start, days[WeekDay.tuesday.value].end)
		wednesdayDay.checked = days[WeekDay.wednesday.value].active ?: false
		wednesdayHours.setInterval(days[WeekDay.wednesday.value].start, days[WeekDay.wednesday.value].end)
		thursdayDay.checked = days[WeekDay.thursday.value].active ?: false
		thursdayHours.setInterval(days[WeekDay.thursday.value].start, days[WeekDay.thursday.value].end)
		fridayDay.checked = days[WeekDay.friday.value].active ?: false
		fridayHours.setInterval(days[WeekDay.friday.value].start, days[WeekDay.friday.value].end)
		saturdayDay.checked = days[WeekDay.saturday.value].active ?: false
		saturdayHours.setInterval(days[WeekDay.saturday.value].start, days[WeekDay.saturday.value].end)
		sundayDay.checked = days[WeekDay.sunday.value].active ?: false
		sundayHours.setInterval(days[WeekDay.sunday.value].start, days[WeekDay.sunday.value].end)

		// The row list is rebuilt once, after all seven toggles have been set.
		updateDayList()
	}

	// hasChanges indexes this list by WeekDay.value, so the comparison lines up only if each day's
	// value equals its position here.
	private fun buildDaySchedules(): List<WorkDay> {
		return mutableListOf(
			buildDaySchedule(WeekDay.monday, mondayHours, mondayDay),
			buildDaySchedule(WeekDay.tuesday, tuesdayHours, tuesdayDay),
			buildDaySchedule(WeekDay.wednesday, wednesdayHours, wednesdayDay),
			buildDaySchedule(WeekDay.thursday, thursdayHours, thursdayDay),
			buildDaySchedule(WeekDay.friday, fridayHours, fridayDay),
			buildDaySchedule(WeekDay.saturday, saturdayHours, saturdayDay),
			buildDaySchedule(WeekDay.sunday, sundayHours, sundayDay)
		)
	}

	// Copies the day's value, the interval's start and end dates and the toggle state into a new
	// WorkDay.
	private fun buildDaySchedule(day: WeekDay, interval: TimeIntervalDelegate, toggle: TableSwitchItem): WorkDay {
		val schedule = WorkDay()
		schedule.day = day.value
		schedule.start = interval.getStartDate()
		schedule.end = interval.getEndDate()
		schedule.active = toggle.checked
		return schedule
	}

	// Returns false when no schedule or no seven-day list has been loaded, so the close path is
	// chosen and nothing is flagged as edited. The && chain stops at the first day that isSameAs
	// does not match.
	private fun hasChanges(): Boolean {
		val days = workSchedule?.workDays

		if (days == null || days.size != 7) {
			return false
		}

		val schedules = buildDaySchedules()

		return !(
			days[WeekDay.monday.value].isSameAs(schedules[WeekDay.monday.value]) &&
				days[WeekDay.tuesday.value].isSameAs(schedules[WeekDay.tuesday.value]) &&
				days[WeekDay.wednesday.value].isSameAs(schedules[WeekDay.wednesday.value]) &&
				days[WeekDay.thursday.value].isSameAs(schedules[WeekDay.thursday.value]) &&
				days[WeekDay.friday.value].isSameAs(schedules[WeekDay.friday.value]) &&
				days[WeekDay.saturday.value].isSameAs(schedules[WeekDay.saturday.value]) &&
				days[WeekDay.sunday.value].isSameAs(schedules[WeekDay.sunday.value])
			)
	}

	private fun updateSaveEnabled() {
		// True when the days differ or the usage type is not automatic. For example, an unedited
		// schedule with privateType yields true, and with automatic it yields false.
		dialogVisible.value = hasChanges() || tripType != UsageType2.automatic
	}
}
