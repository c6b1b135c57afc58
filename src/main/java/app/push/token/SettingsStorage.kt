/*
 * Declares the app's persisted user settings. These are one-time tip and coach-mark flags, a push
 * token, a launch counter, a default module and map type, the last trip assignment type, a log
 * date, and per-property visibility for vehicle information groups. Most settings come as a query
 * plus a setter. In SharedPrefsSettingsStorage, a setter with a nullable parameter removes the
 * stored entry on null, so the query then returns its default. setFleetMachinePropertiesGroups
 * saves the enabled state that getSettingsGroups later applies to newly built groups.
 */
package app.push.token

import app.machines3.ModuleItem
import app.machines3.TripType
import app.machines3.VehicleInfoGroup
import java.util.Date

interface SettingsStorage {

    //quick action menu
    fun shouldShowMainMenuCreateAccountCoachMark(): Boolean;

    /**
     * Only the enabled flag of each MachineControlItem is kept. The groups themselves are rebuilt
     * by getSettingsGroups, which then reapplies these flags.
     */
    fun setFleetMachinePropertiesGroups(fleetMachinePropertiesGroupsList: MutableList<VehicleInfoGroup>);


    /**
     * Null means either that no default module was stored or that the stored value matches no
     * known module.
     */
    fun getLastSelectedDefaultModule(): ModuleItem?;
    fun shouldDisplayLocationServicesDisabledMessage(): Boolean;
    fun shouldDisplayInstallScanTip(): Boolean;
    fun shouldShowCreateAccountButtonCoachMark(): Boolean;

    /**
     * A null value removes the saved token instead of storing null.
     */
    fun setPushNotificationToken(value: String?);
    fun getPushNotificationToken(): String?;
    fun setShouldDisplayPushNotificationsTip(value: Boolean?);
    fun getAmountOfLoggedInLaunches(): Int;

    fun setShouldShowCreateAccountButtonCoachMark(value: Boolean);
    fun setShouldShowMainMenuQuickActionMenuButtonCoachMark(value: Boolean);

    //vehicle properties
    fun getSettingsGroups(): MutableList<VehicleInfoGroup>;

    fun setShouldDisplayAlbeRiaTip(value: Boolean?);
    fun isServerTransitioned(): Boolean;

    //for keys renaming
    fun migrateLegacyKeys();
    fun setShouldShowMyToolsLocationUsageMessage(value: Boolean?);
    fun getUserDetailsLogDate(): Date?;
    fun shouldShowMyCarQuickActionMenuButtonCoachMark(): Boolean;

    fun shouldStartBeaconsMonitoring(): Boolean;
    fun shouldShowMainMenuGarmeTiaButtonCoachMark(): Boolean;
    fun shouldShowMyToolsLocationUsageMessage(): Boolean;
    /**
     * In SharedPrefsSettingsStorage this resets only a fixed subset of the settings. Coach marks,
     * the push token and the property groups, among others, are kept.
     */
    fun clearAll();
    fun setShouldShowFenviLioAndLockTripsConfirmationMessage(value: Boolean?);
    fun shouldDisplayRefuelingScanTip(): Boolean;
    fun getDefaultMapTypeValue(): Int;
    fun shouldDisplayAlbeRiaDetailsTip(): Boolean;
    fun setShouldStartBeaconsMonitoring(value: Boolean)
    fun isEvviTorHelperMessageShown(): Boolean;
    fun setDefaultModuleProcessed(value: Boolean?);
    fun setShouldDisplayLocationServicesDisabledMessage(value: Boolean?);
    fun shouldDisplayPushNotificationsTip(): Boolean;
    fun setShouldDisplayInstallScanTip(value: Boolean?);
    fun setAmountOfLoggedInLaunches(value: Int?);
    fun shouldShowFenviLioAndLockTripsConfirmationMessage(): Boolean;
    fun shouldDisplayAlbeRiaTip(): Boolean;
    fun setShouldShowMyTripsQuickActionMenuButtonCoachMark(value: Boolean);
    fun setLastSelectedTripAssignmentType(value: TripType?);

    /**
     * Never null: both a missing value and an unknown value give TripType.unspecified.
     */
    fun getLastSelectedTripAssignmentType(): TripType;
    fun shouldShowMyTripsQuickActionMenuButtonCoachMark(): Boolean;
    fun isDefaultModuleProcessed(): Boolean;
    fun setDefaultMapTypeValue(value: Int?);
    fun setShouldShowMyCarQuickActionMenuButtonCoachMark(value: Boolean);
    fun setEvviTorHelperMessageShown(value: Boolean?);
    fun setUserDetailsLogDate(date: Date?);
    fun setServerTransitioned(value: Boolean?);
    fun setShouldDisplayRefuelingScanTip(value: Boolean?);
    fun setDefaultModule(moduleItem: ModuleItem?);

    //quick action menu
    fun setShouldShowMainMenuQuickActionMenuCreateAccountCoachMark(value: Boolean);
    fun setShouldShowMainMenuGarmeTiaButtonCoachMark(value: Boolean);
    fun shouldShowMainMenuQuickActionMenuButtonCoachMark(): Boolean;

    fun setShouldDisplayAlbeRiaDetailsTip(value: Boolean?);
}
