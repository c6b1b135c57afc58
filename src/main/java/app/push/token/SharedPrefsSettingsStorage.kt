/*
 * Keeps every SettingsStorage value in one private SharedPreferences file, with one key per
 * setting. Reads are synchronous. Writes use apply, so they are visible in memory at once and
 * reach disk later. Getters supply a default when a key is missing, and nullable setters remove
 * the key on null; clearAll relies on this to restore defaults. Vehicle property visibility is the
 * only structured value. The six *Items functions define which properties exist,
 * setFleetMachinePropertiesGroups saves each item's enabled flag as a JSON map keyed by the
 * property value, and getSettingsGroups rebuilds the groups and applies that map.
 * migrateLegacyKeys copies two values from older key names to the current ones.
 */
package app.push.token

import android.content.Context
import android.content.SharedPreferences
import app.fleet2.MenuItem2
import app.machines3.MachineControlItem
import app.machines3.MachineProperty
import app.machines3.ModuleItem
import app.machines3.TripType
import app.machines3.VehicleInfoGroup
import app.machines3.VehicleInfoGroupType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.HashMap

/**
 * context is used only to open prefs at construction.
 */
class SharedPrefsSettingsStorage(
    private val context : Context,
) : SettingsStorage {
    /**
     * Name of the preferences file. Changing it starts from empty settings, because values under
     * the old name are no longer read.
     */
    private val prefsName = "SettingsStoragePrefs"

    /**
     * These key strings are the persisted format. Renaming one loses its stored value unless
     * migrateLegacyKeys copies the value across, as it does for two older keys.
     */
    private val tripAssignmentTypeKey = "lastSelectedTripAssignmentTypeKey"
    private val fenviLioMessageKey = "shouldShowFenviLioAndLockTripsConfirmationMessageKey"
    private val myToolsLocationMessageKey = "shouldShowMyToolsLocationUsageMessageKey"
    private val startBeaconsMonitoringKey = "shouldStartInfobricBeaconsMonitoring"
    private val defaultModuleKey = "defaultModuleKey"
    private val defaultModuleProcessedKey = "defaultModuleProcessedKey"
    private val defaultMapTypeKey = "defaultMapTypeValueKey"
    private val loggedInLaunchesKey = "amountOfLoggedInLaunchesKey"
    private val serverTransitionedKey = "isServerTransitionedToInfobricKey"
    private val pushTokenKey = "pushNotificationTokenKey"
    private val evviTorHelperKey = "isEvviTorHelperMessageShownKey"
    private val locationServicesDisabledKey = "shouldDisplayLocationServicesDisabledMessageKey"
    private val refuelingScanTipKey = "shouldDisplayRefuelingScanTipViewKey"
    private val installScanTipKey = "shouldDisplayInstallScanTipViewKey"
    private val albeRiaTipKey = "shouldDisplayAlbeRiaTipViewKey"
    private val albeRiaDetailsTipKey = "shouldDisplayAlbeRiaDetailsTipViewKey"
    private val myTripsCoachMarkKey = "kShouldShowMyTripsQuickActionMenuButtonCoachMarkKey"
    private val myCarCoachMarkKey = "kShouldShowMyCarQuickActionMenuButtonCoachMarkKey"
    private val mainMenuCoachMarkKey = "kShouldShowMainMenuQuickActionMenuButtonCoachMarkKey"
    private val mainMenuCreateAccountCoachMarkKey = "kShouldShowMainMenuQuickActionMenuCreateAccountCoachMarkKey"
    private val garmeTiaCoachMarkKey = "kShouldShowMainMenuGarmeTiaButtonCoachMarkKey"
    private val createAccountCoachMarkKey = "kShouldShowCreateAccountButtonCoachMarkKey"
    private val pushNotificationsTipKey = "kShouldDisplayPushNotificationsTipViewKey"
    private val userDetailsLogDateKey = "kUserDetailsLogDateKey"
    private val fleetMachineGroupsKey = "kFleetMachinePropertiesGroupsListKey"

    /**
     * Each *Items function creates new MachineControlItem instances on every call.
     * getSettingsGroups can therefore set isEnabled on them without changing any list returned
     * earlier.
     */
    private fun agreementItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.serviceAgreement),
        MachineControlItem(MachineProperty.insuranceAgreement),
        MachineControlItem(MachineProperty.tireAgreement),
        MachineControlItem(MachineProperty.tireHotel),
        MachineControlItem(MachineProperty.valleVelProvider),
    )

    /**
     * An item's persistence key is its property's value converted to text, for example a value 12
     * becomes the key "12". Two properties with the same value would share one saved flag.
     */
    private fun keyOf(item: MachineControlItem): String = item.type.value.toString()

    private fun inspectionItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.inspectionStatus),
        MachineControlItem(MachineProperty.lastInspectionDate),
        MachineControlItem(MachineProperty.nextInspectionDate),
        MachineControlItem(MachineProperty.daysToNextInspection),
        MachineControlItem(MachineProperty.startBookingInspectionDate),
        MachineControlItem(MachineProperty.inspectionResponsiblePerson),
        MachineControlItem(MachineProperty.fleetManagerEmail),
        MachineControlItem(MachineProperty.fleetManagerPhone),
        MachineControlItem(MachineProperty.inspectionNote),
    )

    private fun ownerItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.owner),
        MachineControlItem(MachineProperty.organisationNumber),
        MachineControlItem(MachineProperty.organisation),
        MachineControlItem(MachineProperty.costCenter),
        MachineControlItem(MachineProperty.fleetManager),
        MachineControlItem(MachineProperty.driver),
        MachineControlItem(MachineProperty.branchName),
        MachineControlItem(MachineProperty.realOwnerCompany),
        MachineControlItem(MachineProperty.leasingPeriodMonths),
        MachineControlItem(MachineProperty.puchaseDate),
        MachineControlItem(MachineProperty.saleDate),
    )

    private fun serviceItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.serviceStatus),
        MachineControlItem(MachineProperty.serviceSchedule),
        MachineControlItem(MachineProperty.unplannedAction),
        MachineControlItem(MachineProperty.dashboardAlarm),
        MachineControlItem(MachineProperty.lastServiceDate),
        MachineControlItem(MachineProperty.distanceSinceLastService),
        MachineControlItem(MachineProperty.nextServiceDate),
        MachineControlItem(MachineProperty.daysToNextService),
        MachineControlItem(MachineProperty.distanceToNextService),
        MachineControlItem(MachineProperty.startBookingServiceDate),
        MachineControlItem(MachineProperty.endBookingServiceDate),
    )

    private fun systemItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.deviceStatus),
        MachineControlItem(MachineProperty.deviceName),
        MachineControlItem(MachineProperty.deviceSerialNumber),
        MachineControlItem(MachineProperty.deviceType),
        MachineControlItem(MachineProperty.distanceType),
        MachineControlItem(MachineProperty.lastOdometerCalibrationDate),
        MachineControlItem(MachineProperty.fuelCalculationType),
        MachineControlItem(MachineProperty.tollProcessing),
        MachineControlItem(MachineProperty.workModelName),
        MachineControlItem(MachineProperty.batteryAlarmThreshold),
        MachineControlItem(MachineProperty.communicationTimeout),
        MachineControlItem(MachineProperty.tags),
        MachineControlItem(MachineProperty.comment),
        MachineControlItem(MachineProperty.createdDate),
        MachineControlItem(MachineProperty.modifiedDate),
        MachineControlItem(MachineProperty.privateBooking),
    )

    /**
     * The order in each list is the order of items inside that group as returned by
     * getSettingsGroups.
     */
    private fun vehicleItems(): List<MachineControlItem> = listOf(
        MachineControlItem(MachineProperty.photo),
        MachineControlItem(MachineProperty.registrationNumber),
        MachineControlItem(MachineProperty.machineDescription),
        MachineControlItem(MachineProperty.manufacturer),
        MachineControlItem(MachineProperty.model),
        MachineControlItem(MachineProperty.year),
        MachineControlItem(MachineProperty.odometer),
        MachineControlItem(MachineProperty.productionHours),
        MachineControlItem(MachineProperty.engineHours),
        MachineControlItem(MachineProperty.fuelType),
        MachineControlItem(MachineProperty.co2),
        MachineControlItem(MachineProperty.fuelLevel),
        MachineControlItem(MachineProperty.batteryCharging),
        MachineControlItem(MachineProperty.passengersAmount),
        MachineControlItem(MachineProperty.vehicleType),
        MachineControlItem(MachineProperty.carUseType),
        MachineControlItem(MachineProperty.vin),
        MachineControlItem(MachineProperty.color),
        MachineControlItem(MachineProperty.increasedTax),
        MachineControlItem(MachineProperty.yearlyTax),
        MachineControlItem(MachineProperty.monthlyCost),
        MachineControlItem(MachineProperty.skvModel),
        MachineControlItem(MachineProperty.legalStatus),
        MachineControlItem(MachineProperty.vehicleStatus),
    )

    /**
     * The named subclass keeps the Map<String, Boolean> type argument available at runtime, so
     * Gson can deserialize into that generic type despite erasure.
     */
    private class StringBooleanMapToken : TypeToken<Map<String, Boolean>>()

    /**
     * This property is initialized after prefsName because property initializers run in
     * declaration order. Moving this declaration above prefsName would pass null as the file name.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * Saves a complete replacement map, so any item missing from the given groups loses its stored
     * flag and later reads as disabled. Items that are not MachineControlItem are skipped, and a
     * null items list counts as empty. Example: enabled item 3 and disabled item 7 are stored as
     * {"3":true,"7":false}.
     */
    override fun setFleetMachinePropertiesGroups(fleetMachinePropertiesGroupsList: MutableList<VehicleInfoGroup>) {
        val map = HashMap<String, Boolean>()
        fleetMachinePropertiesGroupsList.forEach { group ->
            (group.items ?: emptyList()).forEach { item ->
                val ctrl = item as? MachineControlItem
                if (ctrl != null) {
                    map[keyOf(ctrl)] = ctrl.isEnabled
                }
            }
        }
        // A new Gson instance is created per call, and the JSON overwrites the previous value
        // under fleetMachineGroupsKey in one apply.
        val json = Gson().toJson(map)
        prefs.edit().putString(fleetMachineGroupsKey, json).apply()
    }

    /**
     * Coach-mark and tip flags default to true, so each one shows until its setter records false.
     */
    override fun shouldShowMainMenuCreateAccountCoachMark(): Boolean =
        prefs.getBoolean(mainMenuCreateAccountCoachMarkKey, true)


    /**
     * A missing key reads as -1, and any negative stored value is treated the same way and gives
     * null. A non-negative value that MenuItem2.fromValue does not recognise also gives null.
     */
    override fun getLastSelectedDefaultModule(): ModuleItem? {
        val typeInt = prefs.getInt(defaultModuleKey, -1).takeIf { it >= 0 } ?: return null
        return MenuItem2.fromValue(typeInt)?.let { ModuleItem(it) }
    }

    override fun shouldDisplayLocationServicesDisabledMessage(): Boolean =
        prefs.getBoolean(locationServicesDisabledKey, true)


    override fun shouldDisplayInstallScanTip(): Boolean = prefs.getBoolean(installScanTipKey, true)

    override fun shouldShowCreateAccountButtonCoachMark(): Boolean =
        prefs.getBoolean(createAccountCoachMarkKey, true)

    override fun setPushNotificationToken(value: String?) {
        if (value != null) prefs.edit().putString(pushTokenKey, value).apply()
        else prefs.edit().remove(pushTokenKey).apply()
    }

    /**
     * Returns null both when no token was ever stored and after setPushNotificationToken(null).
     */
    override fun getPushNotificationToken(): String? = prefs.getString(pushTokenKey, null)

    override fun setShouldDisplayPushNotificationsTip(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(pushNotificationsTipKey, value).apply()
        else prefs.edit().remove(pushNotificationsTipKey).apply()
    }

    /**
     * Starts at 0 when unset. This class only stores the count; callers increment it through
     * setAmountOfLoggedInLaunches.
     */
    override fun getAmountOfLoggedInLaunches(): Int = prefs.getInt(loggedInLaunchesKey, 0)

    override fun setShouldShowCreateAccountButtonCoachMark(value: Boolean) {
        prefs.edit().putBoolean(createAccountCoachMarkKey, value).apply()
    }

    override fun setShouldShowMainMenuQuickActionMenuButtonCoachMark(value: Boolean) {
        prefs.edit().putBoolean(mainMenuCoachMarkKey, value).apply()
    }

    /**
     * Builds six new groups in fixed order on every call, then overlays the saved flags. Callers
     * therefore always get new objects and never shared state.
     */
    override fun getSettingsGroups(): MutableList<VehicleInfoGroup> {
        val groups = mutableListOf<VehicleInfoGroup>()
        // Vehicle
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.vehicle).apply { items = vehicleItems() })
        // Owner & responsible
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.owner).apply { items = ownerItems() })
        // Agreements
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.agreements).apply { items = agreementItems() })
        // System
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.system).apply { items = systemItems() })
        // Service
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.service).apply { items = serviceItems() })
        // Inspection
        groups.add(VehicleInfoGroup(VehicleInfoGroupType.inspection).apply { items = inspectionItems() })

        // Apply persisted overrides
        val jsonStr = prefs.getString(fleetMachineGroupsKey, "")
        val type = StringBooleanMapToken().type
        // If nothing has been saved, or Gson returns null for the stored text, an empty map is
        // used.
        val map: Map<String, Boolean> = Gson().fromJson(jsonStr, type) ?: emptyMap()
        groups.forEach { group ->
            (group.items ?: emptyList()).forEach { item ->
                val ctrl = item as? MachineControlItem
                // An item with no saved entry becomes disabled rather than keeping its constructed
                // value. Before the first save, every item comes back with isEnabled false, and a
                // property added to the lists later starts disabled. Example: saved {"3":true}
                // enables only the item keyed "3".
                if (ctrl != null) ctrl.isEnabled = map[keyOf(ctrl)] ?: false
            }
        }
        return groups
    }

    override fun setShouldDisplayAlbeRiaTip(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(albeRiaTipKey, value).apply()
        else prefs.edit().remove(albeRiaTipKey).apply()
    }

    override fun isServerTransitioned(): Boolean = prefs.getBoolean(serverTransitionedKey, false)

    /**
     * Each old key is read, written through the current setter, and then removed, so a second run
     * finds nothing to move. A value under an old key overwrites any value already under the new
     * key.
     */
    override fun migrateLegacyKeys() {
        // Migrate server transitioned key
        if (prefs.contains("is_server_transitioned_to_infobric_key")) {
            val transitioned = prefs.getBoolean("is_server_transitioned_to_infobric_key", false)
            setServerTransitioned(transitioned)
            // The removal is a separate apply after the setter's own apply. Both take effect in
            // memory at once, so a read right after this sees the migrated value.
            prefs.edit().remove("is_server_transitioned_to_infobric_key").apply()
        }
        // Migrate push notification token key
        if (prefs.contains("push_token_key")) {
            val tokenVal = prefs.getString("push_token_key", null)
            setPushNotificationToken(tokenVal)
            prefs.edit().remove("push_token_key").apply()
        }
    }

    override fun setShouldShowMyToolsLocationUsageMessage(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(myToolsLocationMessageKey, value).apply()
        else prefs.edit().remove(myToolsLocationMessageKey).apply()
    }

    override fun getUserDetailsLogDate(): Date? {
        // The contains check separates "unset" from a stored value of 0. Without it, an unset date
        // would read as epoch zero instead of null.
        return if (prefs.contains(userDetailsLogDateKey)) Date(prefs.getLong(userDetailsLogDateKey, 0L)) else null
    }

    override fun shouldShowMyCarQuickActionMenuButtonCoachMark(): Boolean = prefs.getBoolean(myCarCoachMarkKey, true)

    override fun shouldStartBeaconsMonitoring(): Boolean = prefs.getBoolean(startBeaconsMonitoringKey, false)

    override fun shouldShowMainMenuGarmeTiaButtonCoachMark(): Boolean = prefs.getBoolean(garmeTiaCoachMarkKey, true)

    override fun shouldShowMyToolsLocationUsageMessage(): Boolean = prefs.getBoolean(myToolsLocationMessageKey, true)

    /**
     * Clears twelve entries by passing null to their setters. The push token, the
     * push-notifications tip, the AlbeRia tip, every coach mark, the beacon flag, the
     * server-transitioned flag, the log date and the property groups are kept.
     */
    override fun clearAll() {
        setDefaultModule(null)
        setDefaultModuleProcessed(null)
        setDefaultMapTypeValue(null)
        setAmountOfLoggedInLaunches(null)
        setShouldShowMyToolsLocationUsageMessage(null)
        setShouldDisplayLocationServicesDisabledMessage(null)
        setEvviTorHelperMessageShown(null)
        setShouldDisplayRefuelingScanTip(null)
        setShouldDisplayInstallScanTip(null)
        setShouldDisplayAlbeRiaDetailsTip(null)
        setShouldShowFenviLioAndLockTripsConfirmationMessage(null)
        setLastSelectedTripAssignmentType(null)
    }

    override fun setShouldShowFenviLioAndLockTripsConfirmationMessage(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(fenviLioMessageKey, value).apply()
        else prefs.edit().remove(fenviLioMessageKey).apply()
    }

    override fun shouldDisplayRefuelingScanTip(): Boolean = prefs.getBoolean(refuelingScanTipKey, true)

    /**
     * Defaults to 1 when no value is stored. clearAll returns it to this default.
     */
    override fun getDefaultMapTypeValue(): Int = prefs.getInt(defaultMapTypeKey, 1)

    override fun shouldDisplayAlbeRiaDetailsTip(): Boolean =
        prefs.getBoolean(albeRiaDetailsTipKey, true)

    /**
     * The parameter is non-null, so this key is never removed here, and clearAll leaves it as it
     * is.
     */
    override fun setShouldStartBeaconsMonitoring(value: Boolean) {
        prefs.edit().putBoolean(startBeaconsMonitoringKey, value).apply()
    }

    /**
     * Unlike most flags here, this defaults to false: the helper message counts as not shown until
     * set.
     */
    override fun isEvviTorHelperMessageShown(): Boolean = prefs.getBoolean(evviTorHelperKey, false)

    override fun setDefaultModuleProcessed(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(defaultModuleProcessedKey, value).apply()
        else prefs.edit().remove(defaultModuleProcessedKey).apply()
    }

    override fun setShouldDisplayLocationServicesDisabledMessage(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(locationServicesDisabledKey, value).apply()
        else prefs.edit().remove(locationServicesDisabledKey).apply()
    }

    override fun shouldDisplayPushNotificationsTip(): Boolean = prefs.getBoolean(pushNotificationsTipKey, true)

    override fun setShouldDisplayInstallScanTip(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(installScanTipKey, value).apply()
        else prefs.edit().remove(installScanTipKey).apply()
    }

    override fun setAmountOfLoggedInLaunches(value: Int?) {
        if (value != null) prefs.edit().putInt(loggedInLaunchesKey, value).apply()
        else prefs.edit().remove(loggedInLaunchesKey).apply()
    }

    override fun shouldShowFenviLioAndLockTripsConfirmationMessage(): Boolean =
        prefs.getBoolean(fenviLioMessageKey, true)

    override fun shouldDisplayAlbeRiaTip(): Boolean = prefs.getBoolean(albeRiaTipKey, true)

    override fun setShouldShowMyTripsQuickActionMenuButtonCoachMark(value: Boolean) {
        prefs.edit().putBoolean(myTripsCoachMarkKey, value).apply()
    }

    override fun setLastSelectedTripAssignmentType(value: TripType?) {
        // The value field of the TripType is stored. getLastSelectedTripAssignmentType maps it
        // back with TripType.fromValue.
        if (value != null) prefs.edit().putInt(tripAssignmentTypeKey, value.value).apply()
        else prefs.edit().remove(tripAssignmentTypeKey).apply()
    }

    /**
     * A missing key reads as unspecified's own value. A stored value that fromValue does not know
     * also falls back to unspecified.
     */
    override fun getLastSelectedTripAssignmentType(): TripType = TripType.fromValue(
        prefs.getInt(tripAssignmentTypeKey, TripType.unspecified.value)
    ) ?: TripType.unspecified

    override fun shouldShowMyTripsQuickActionMenuButtonCoachMark(): Boolean =
        prefs.getBoolean(myTripsCoachMarkKey, true)

    override fun isDefaultModuleProcessed(): Boolean = prefs.getBoolean(defaultModuleProcessedKey, false)

    override fun setDefaultMapTypeValue(value: Int?) {
        if (value != null) prefs.edit().putInt(defaultMapTypeKey, value).apply()
        else prefs.edit().remove(defaultMapTypeKey).apply()
    }

    override fun setShouldShowMyCarQuickActionMenuButtonCoachMark(value: Boolean) {
        prefs.edit().putBoolean(myCarCoachMarkKey, value).apply()
    }

    override fun setEvviTorHelperMessageShown(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(evviTorHelperKey, value).apply()
        else prefs.edit().remove(evviTorHelperKey).apply()
    }

    override fun setUserDetailsLogDate(date: Date?) {
        // Stored as milliseconds since the epoch from Date.time. getUserDetailsLogDate rebuilds a
        // new Date from that number.
        if (date != null) prefs.edit().putLong(userDetailsLogDateKey, date.time).apply()
        else prefs.edit().remove(userDetailsLogDateKey).apply()
    }

    override fun setServerTransitioned(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(serverTransitionedKey, value).apply()
        else prefs.edit().remove(serverTransitionedKey).apply()
    }

    override fun setShouldDisplayRefuelingScanTip(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(refuelingScanTipKey, value).apply()
        else prefs.edit().remove(refuelingScanTipKey).apply()
    }

    override fun setDefaultModule(moduleItem: ModuleItem?) {
        // Only moduleItem.moduleType.value is written. getLastSelectedDefaultModule later builds a
        // new ModuleItem from that value alone.
        if (moduleItem != null) prefs.edit().putInt(defaultModuleKey, moduleItem.moduleType.value).apply()
        else prefs.edit().remove(defaultModuleKey).apply()
    }

    /**
     * Writes the same key that shouldShowMainMenuCreateAccountCoachMark reads, even though the two
     * method names differ.
     */
    override fun setShouldShowMainMenuQuickActionMenuCreateAccountCoachMark(value: Boolean) {
        prefs.edit().putBoolean(mainMenuCreateAccountCoachMarkKey, value).apply()
    }

    override fun setShouldShowMainMenuGarmeTiaButtonCoachMark(value: Boolean) {
        prefs.edit().putBoolean(garmeTiaCoachMarkKey, value).apply()
    }

    override fun shouldShowMainMenuQuickActionMenuButtonCoachMark(): Boolean = prefs.getBoolean(mainMenuCoachMarkKey, true)

    override fun setShouldDisplayAlbeRiaDetailsTip(value: Boolean?) {
        if (value != null) prefs.edit().putBoolean(albeRiaDetailsTipKey, value).apply()
        else prefs.edit().remove(albeRiaDetailsTipKey).apply()
    }
}
