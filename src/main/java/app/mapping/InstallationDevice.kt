/*
 * Turns a tracker device into what the installation screens show: type and serial labels, battery
 * icon, tint and text, peripheral status visuals, help links and the ordered installation steps.
 * Most helpers branch either on the device model or on the peripheral status held in btRfid. The
 * battery helpers share one source: getBatteryLevel reads the peripheral's level when
 * isSensorInputEnabled holds and the device's own level otherwise, and the icon and tint follow
 * it. isSensorInputEnabled needs a non-blank peripheral MAC address and a low-battery peripheral,
 * and needsManualCheck and getBatteryLabel build on it.
 */
package app.mapping

import app.device.Device
import app.fleet2.DeviceModel
import app.fleet2.DeviceStatus
import app.fleet2.TrackerStatus
import app.i18n.normalize
import app.machines3.AlertCategory
import app.machines3.BatteryLevelResources
import app.machines3.TitleHolder
import app.steps.StepItemsContainer
import com.tortevio.vallevel.R

/**
 * True only for model tq399; getSerialLabel repeats the same model test on its own.
 */
fun Device.isToolTracker(): Boolean = this.type == DeviceModel.tq399

/**
 * The icon comes from getBatteryLevel, so for a sensor-input device it reflects the peripheral's
 * battery, not the device's.
 */
fun Device.getBatteryIconRes(): Int? = BatteryLevelResources.iconFor(this.getBatteryLevel())

fun Device.getBatteryTintRes(): Int? = BatteryLevelResources.colorFor(this.getBatteryLevel())

/**
 * The sensor-input check wins over any known level, and the percentage uses the device's own
 * level; e.g. level 42 gives "42%", no level and no sensor input gives null.
 */
fun Device.getBatteryLabel(): String? = when {
    isSensorInputEnabled() -> normalize("device_low_battery_rfid_representation")
    batteryLevel != null -> "${batteryLevel}%"
    else -> null
}

/**
 * Null and unknown models get no label; every other model maps to a translated category key, and
 * two separate groups share the vehicle tracker key.
 */
fun Device.getDeviceTypeLabel(): String? = when (this.type) {
    DeviceModel.unknown, null -> null
    DeviceModel.tq10,
    DeviceModel.tq10Bt,
    DeviceModel.tq10_Pro,
    DeviceModel.tq10_ProBt,
    DeviceModel.tq400,
    DeviceModel.tq429,
    DeviceModel.tq426,
    DeviceModel.tq445,
    DeviceModel.tq444,
    DeviceModel.tq424 -> normalize("install_device_type_representation_obd_tracker")
    DeviceModel.tq371 -> normalize("install_device_type_representation_rfid_reader")
    DeviceModel.tq277,
    DeviceModel.tq377 -> normalize("install_device_type_representation_can_tracker")
    DeviceModel.tq405,
    DeviceModel.tq425 -> normalize("install_device_type_representation_easy_tracker")
    DeviceModel.tq427 -> normalize("install_device_type_representation_driver_id_beacon")
    DeviceModel.tq430,
    DeviceModel.tq431,
    DeviceModel.tq434,
    DeviceModel.tq278 -> normalize("install_device_type_representation_lux_controller")
    DeviceModel.tq394,
    DeviceModel.tq404 -> normalize("install_device_type_representation_asset_tracker")
    DeviceModel.tq399 -> normalize("install_device_type_representation_tool_tracker")
    DeviceModel.tq11,
    DeviceModel.tq11_Bt,
    DeviceModel.tq11_Btrfid,
    DeviceModel.tq11_Rfid,
    DeviceModel.tq42 -> normalize("install_device_type_representation_vehicle_tracker")
    DeviceModel.tq12_Bt,
    DeviceModel.tq436,
    DeviceModel.tq443 -> normalize("install_device_type_representation_vehicle_tracker")
    DeviceModel.tq12,
    DeviceModel.tq12V2 -> normalize("install_device_type_representation_production_tracker")
}

/**
 * Null when the model is null; otherwise the model's machineModelName.
 */
fun Device.getDeviceTypeKey(): String? = this.type?.machineModelName

/**
 * For tq399 the label is "ID:" followed by at most the first four characters of the name.
 */
fun Device.getSerialLabel(): String? {
    if(this.type == DeviceModel.tq399){
        return "ID:${this.name?.take(4)}"
    }
    // Known prefixes are rewritten case-insensitively, one after another; e.g. "tq377-123" becomes
    // "SN:123". A null name yields null.
    return name?.replace("gtb2mtu_7814_", "SN:", ignoreCase = true)
        ?.replace("TQ377-", "SN:", ignoreCase = true)
        ?.replace("SPARK_IMEI", "IMEI", ignoreCase = true)
        ?.replace("Queclink_IMEI", "IMEI", ignoreCase = true)
}

/**
 * Sensor input implies btRfid is non-null, so the first branch reads the peripheral's level, which
 * can itself still be null.
 */
fun Device.getBatteryLevel(): Int? = if (isSensorInputEnabled()) {
    btRfid?.batteryLevel
} else {
    this.batteryLevel
}

/**
 * Delegates to the companion lookup so the same model table serves callers that have only a model.
 */
fun Device.getInstallationHelpUrl(): String? = Device.getHelpUrl(type)

/**
 * Once a replacement order date is set, the hint says a device is on order instead of explaining
 * the fix.
 */
fun Device.getLowBatteryHint(): String =
    if (replacementOrderDate != null) normalize("device_low_battery_device_ordered")
    else normalize("device_low_battery_how_to_fix")

/**
 * Groups peripheral statuses into error, neutral and success colours; a missing peripheral or any
 * other status gives null. getStatusIconRes uses the same grouping.
 */
fun Device.getStatusColorRes(): Int? = when (btRfid?.status) {
    TrackerStatus.notFound,
    TrackerStatus.unspecified,
    TrackerStatus.notAvailable,
    TrackerStatus.notValidCode -> R.color.error_color
    TrackerStatus.awaitingCommunication,
    TrackerStatus.notInstalled -> R.color.neutral_color
    TrackerStatus.installationVerified -> R.color.success_color
    else -> null
}

fun Device.getStatusIconRes(): Int? = when (btRfid?.status) {
    TrackerStatus.notFound,
    TrackerStatus.unspecified,
    TrackerStatus.notValidCode,
    TrackerStatus.notAvailable -> R.drawable.installation_device_rfid_status_error
    TrackerStatus.notInstalled,
    TrackerStatus.awaitingCommunication -> R.drawable.installation_device_rfid_status_waiting
    TrackerStatus.installationVerified -> R.drawable.installation_device_rfid_status_success
    else -> null
}

/**
 * notValidCode has its own text here although colour and icon group it with the errors;
 * unspecified and notAvailable share one text.
 */
fun Device.getStatusText(): String? = when (btRfid?.status) {
    TrackerStatus.notFound -> normalize("not_found")
    TrackerStatus.unspecified,
    TrackerStatus.notAvailable -> normalize("not_available")
    TrackerStatus.notInstalled -> normalize("not_installed")
    TrackerStatus.awaitingCommunication -> normalize("waiting_for_rfid_to_connect")
    TrackerStatus.installationVerified -> normalize("installation_verified_and_done")
    TrackerStatus.notValidCode -> normalize("not_valid_code")
    else -> null
}

/**
 * The when lists every model with no else, so a newly added model must be placed here; null,
 * unknown and the third group get no link.
 */
@Suppress("KotlinConstantConditions")
fun Device.Companion.getHelpUrl(type: DeviceModel?): String? = when (type) {
    DeviceModel.tq429,
    DeviceModel.tq445,
    DeviceModel.tq444,
    DeviceModel.tq426,
    DeviceModel.tq424,
    DeviceModel.tq10_ProBt,
    DeviceModel.tq10_Pro,
    DeviceModel.tq10Bt,
    DeviceModel.tq10 -> "https://www.wikiobd.co.uk/"

    DeviceModel.tq436,
    DeviceModel.tq443,
    DeviceModel.tq12V2,
    DeviceModel.tq12,
    DeviceModel.tq11_Rfid,
    DeviceModel.tq11_Btrfid,
    DeviceModel.tq11_Bt,
    DeviceModel.tq11,
    DeviceModel.tq425,
    DeviceModel.tq405,
    DeviceModel.tq12_Bt -> "https://www.tracker-vendor.example/installation/"

    DeviceModel.unknown,
    DeviceModel.tq400,
    DeviceModel.tq434,
    DeviceModel.tq431,
    DeviceModel.tq430,
    DeviceModel.tq399,
    DeviceModel.tq404,
    DeviceModel.tq394,
    DeviceModel.tq371,
    DeviceModel.tq278,
    DeviceModel.tq277,
    DeviceModel.tq42,
    null -> null
    DeviceModel.tq427 -> null
    DeviceModel.tq377 -> null
}

/**
 * A swap takes precedence; otherwise an active communication unit means the device is being moved,
 * and any other state means a fresh install.
 */
fun Device.getOperationLabel(isSwap: Boolean): String =
    if (isSwap) normalize("logging_installation_operation_replace")
    else if (comUnitState == DeviceStatus.active) normalize("logging_installation_operation_move")
    else normalize("logging_installation_operation_install")

/**
 * Steps run status, peripheral, vehicle, confirmation, and the peripheral step is left out when
 * isInstallationAvailable is false.
 */
fun Device.getStepItems(installationStepItemType: AlertCategory): StepItemsContainer {
    val list = ArrayList<TitleHolder>()
    val statusItem = TitleHolder().apply { title = normalize("status") }
    val peripheralItem = TitleHolder().apply { title = normalize("peripheral") }
    val vehicleItem = TitleHolder().apply { title = normalize("vehicle") }
    val confirmationItem = TitleHolder().apply { title = normalize("confirmation") }

    list.add(statusItem)
    if (isInstallationAvailable()) {
        list.add(peripheralItem)
    }
    list.add(vehicleItem)
    list.add(confirmationItem)

    // The current item is the same object placed in the list; if peripheral is requested while
    // that step was left out, it is not among the list's items.
    val itemPosition = when (installationStepItemType) {
        AlertCategory.status -> statusItem
        AlertCategory.vehicleInformation -> vehicleItem
        AlertCategory.peripheral -> peripheralItem
        AlertCategory.confirmation -> confirmationItem
    }

    return StepItemsContainer(
        stepItemsList = list,
        currentStepItem = itemPosition
    )
}

val Device.isActiveOrReplacePending: Boolean
    get() = comUnitState == DeviceStatus.active || comUnitState == DeviceStatus.replacePending

fun Device.isAssetTracker(): Boolean =
    type == DeviceModel.tq404 ||
            type == DeviceModel.tq394

/**
 * Exhaustive over all models: the first group is incompatible, while every other model, including
 * unknown and null, counts as compatible.
 */
@Suppress("KotlinConstantConditions")
fun Device.isCompatible(): Boolean =
    when (this.type) {
        DeviceModel.tq277,
        DeviceModel.tq278,
        DeviceModel.tq371,
        DeviceModel.tq377,
        DeviceModel.tq394,
        DeviceModel.tq404,
        DeviceModel.tq399,
        DeviceModel.tq427,
        DeviceModel.tq430,
        DeviceModel.tq431,
        DeviceModel.tq434,
        DeviceModel.tq42 -> false
        DeviceModel.unknown,
        DeviceModel.tq400,
        DeviceModel.tq11,
        DeviceModel.tq11_Bt,
        DeviceModel.tq10,
        DeviceModel.tq12V2,
        DeviceModel.tq12,
        DeviceModel.tq11_Rfid,
        DeviceModel.tq12_Bt,
        DeviceModel.tq10Bt,
        DeviceModel.tq425,
        DeviceModel.tq424,
        DeviceModel.tq429,
        DeviceModel.tq426,
        DeviceModel.tq444,
        DeviceModel.tq445,
        DeviceModel.tq10_ProBt,
        DeviceModel.tq10_Pro,
        DeviceModel.tq405,
        DeviceModel.tq11_Btrfid,
        DeviceModel.tq443,
        DeviceModel.tq436,
        null -> true
    }

/**
 * Only tq42 counts as basic; null and unknown models count as not basic.
 */
fun Device.isNotBasicTracker(): Boolean = type != DeviceModel.tq42

val Device.isSpecialDevice: Boolean
    get() = this.type == DeviceModel.tq427

/**
 * Needs a peripheral whose status is not notAvailable; getStepItems uses this to decide whether
 * the peripheral step appears.
 */
fun Device.isInstallationAvailable(): Boolean =
    btRfid != null && btRfid?.status != TrackerStatus.notAvailable

/**
 * True only for a low-battery device of model tq394, tq399 or tq404, the models isAssetTracker and
 * isToolTracker check for.
 */
fun Device.isFixedAlbeRia(): Boolean = isLowBattery &&
        (type == DeviceModel.tq394 || type == DeviceModel.tq399 || type == DeviceModel.tq404)

/**
 * Either a low-battery device of those three models or a sensor-input device with a low-battery
 * peripheral needs checking by hand.
 */
fun Device.needsManualCheck(): Boolean = isFixedAlbeRia() || isSensorInputEnabled()

/**
 * A null peripheral or null low-battery flag counts as false, because only an explicit true
 * passes.
 */
fun Device.isSensorInputEnabled(): Boolean = hasSerialNumber() && btRfid?.isLowBattery == true

fun Device.isAssetInstall(): Boolean = isAssetTracker()

/**
 * The trim makes a whitespace-only MAC address count as absent.
 */
fun Device.hasSerialNumber(): Boolean = this.btRfid?.macAddress?.trim()?.isNotEmpty() == true
