/*
 * Shows the beacon count stored in the user session as one clickable row and lets callers raise or
 * lower it. initializeCounters sets the base view model's fields, configures the row, reads the
 * profile from UserAccess and publishes the row. Each change writes the new count back through
 * setSession, reloads the profile and republishes. Tapping the row fires finishEvent.
 */
package driver.beacon

import app.access.UserAccess
import app.i18n.normalize
import app.profile.UserProfile
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel

class DriverBeaconCounterViewModel : TableDetailsViewModel(), ItemClickListener {
	val beaconRepository by inject<UserAccess>()
	val finishEvent = SingleLiveEvent<Void>()

	private var userProfile = UserProfile()
	private val state = AdvancedTextItem(this)

	private fun configureState() {
		state.titleText = normalize("driver_id_beacon_assigned_driver_id_beacons")
		state.showDisclosure = true
		state.clickable = true
	}

	override fun onItemClick(viewModel: AdvancedTextItem) {
		when (viewModel) {
			state -> {
				finishEvent.call()
			}
		}
	}

	private fun loadBeaconCount() {
		// With no stored session an empty profile is used, so the counter methods depend on
		// whatever count that profile carries.
		userProfile = beaconRepository.userSession ?: UserProfile()
	}

	private fun publishCount() {
		val nBeacons = userProfile.welsaTroCount
		if (nBeacons != null) {
			state.valueText = "$nBeacons ${normalize("driver_id_beacon_beacons_assigned")}"
		} else {
			state.valueText = null
		}
		// The single row is posted as a one-item list on the base class's errorEvents.
		errorEvents.value = listOf(state)
	}

	private fun saveCount(value: Int) {
		userProfile.welsaTroCount = value
		beaconRepository.setSession(userProfile)
	}

	fun incrementBeacons() {
		// Returns early when no count is known, so a missing count is never treated as zero.
		val nBeacons = userProfile.welsaTroCount ?: return
		saveCount(nBeacons + 1)
		// Reloading after saving makes the shown value come from the session rather than the local
		// copy.
		loadBeaconCount()
		publishCount()
	}

	fun decrementBeacons() {
		val nBeacons = userProfile.welsaTroCount ?: return
		// Stops at zero so the count never goes negative; for example 1 becomes 0, and 0 stays 0.
		if (nBeacons <= 0) {
			return
		}
		saveCount(nBeacons - 1)
		loadBeaconCount()
		publishCount()
	}

	fun initializeCounters() {
		optionChecked.value = normalize("my_trips")
		optionItems.value = ""
		loadData.value = true
		configureState()
		loadBeaconCount()
		publishCount()
	}

	override fun loadExpenses() {
	}

	override fun onRefresh() {
	}
}
