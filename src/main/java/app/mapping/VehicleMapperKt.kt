/*
 * Derives display text, flags and a connection status code from a Machine. The title and subtitle
 * builders take the first non-empty identifying field or join only the non-empty parts, so blank
 * fields never leave stray separators. The connection status check reads device and communication
 * fields in a fixed priority order, and every member reads the receiver without keeping state.
 */
package app.mapping

import app.fleet2.CarUsageType
import app.fleet2.DecommissionStatus
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.VehicleState
import app.format.NumberRounding
import app.machines3.DeviceErrorCode
import app.machines3.SelectableItem

/**
 * An empty registration falls back to the description, and a null description to an empty string.
 */
val Machine.displayName: String
    get() = registrationNumber.takeIf { !it.isNullOrEmpty() } ?: description.orEmpty()

val Machine.formattedValue: Double?
    get() = NumberRounding.round(odometer, 0)

/**
 * True for the private and benefit types except the protection-off benefit variant.
 */
fun Machine.isVehicleEditable(): Boolean =
    isCarBenefitType() && type != CarUsageType.benefitCarWithProtectionOff

fun Machine.isCarBenefitType(): Boolean =
    type == CarUsageType.privateType ||
        type == CarUsageType.benefit ||
        type == CarUsageType.benefitCarWithHighProtection ||
        type == CarUsageType.benefitCarWithProtectionOff

fun Machine.isMissingIdentifier(): Boolean = lastCommunicationTime == null

/**
 * A null fuel type counts as not electric.
 */
fun Machine.isNotElectric(): Boolean = fuelType == null || fuelType != FuelType.electric

/**
 * Image id 42 with size 200 gives "Machine_42_200"; no image and a null size give
 * "Machine_original".
 */
fun Machine.machineIdLabel(size: Int?): String? {
    val parts = mutableListOf("Machine")
    image?.let { parts.add(it.id.toString()) }
    parts.add(size?.toString() ?: "original")
    return parts.joinToString("_")
}

fun Machine.toVehicleItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected: Boolean = selected
        override val text: String
            get() = description.orEmpty()

        override val subtitle: String?
            get() = null

        override val position: Int
            get() = machineId
    }

/**
 * Priority order is registration, description, manufacturer, model, then serial number.
 */
val Machine.vehicleTitle: String
    get() = Machine.firstNonEmptyString(registrationNumber, description, manufacturer, model, serialNumber)

/**
 * With nameSummary "Van - ABC123" and detailLine "Ford Transit 2019" this gives "Van - ABC123 /
 * Ford Transit 2019"; an empty part is dropped along with its separator.
 */
val Machine.combinedSubtitle: String
    get() {
        val parts = mutableListOf<String>()
        val nameSummary = nameSummary
        if (nameSummary.isNotEmpty()) {
            parts.add(nameSummary)
        }
        val detailLine = detailLine
        if (detailLine.isNotEmpty()) {
            parts.add(detailLine)
        }
        return parts.joinToString(" / ")
    }

val Machine.vehicleDescription: String
    get() {
        // Without an operational status the description is empty.
        val status = operationalStatus ?: return ""

        var text = status.toStatusLabel()
        // Old vehicles show only the status label; for others the remaining details, minus
        // unspecified ones, are appended in parentheses joined by commas, and nothing is appended
        // when none remain.
        if (status != VehicleState.oldVehicle) {
            val details =
                operationalStatusDetails
                    ?.filter { it != DecommissionStatus.unspecified }
                    ?.map { it.toDetailedStatusLabel(status) }
                    .orEmpty()
            val detailText = details.joinToString(", ")
            if (detailText.isNotEmpty()) {
                text += " ($detailText)"
            }
        }
        return text
    }

/**
 * -1 is treated like a missing driver id.
 */
fun Machine.hasValidId(): Boolean = driverId != null && driverId != -1

fun Machine.hasLinkedOwner(): Boolean = image != null

fun Machine.isLocationValid(): Boolean = device?.isVirtual == true

/**
 * The checks run in order, so a virtual device reports deviceNotInstalled even if it never
 * communicated; with power connected the alarm decides between lost communication and none, and
 * without confirmed power the alarm picks unplugged-and-lost over plain unplugged.
 */
fun Machine.connectionStatus(): DeviceErrorCode =
    when {
        isLocationValid() -> DeviceErrorCode.deviceNotInstalled
        isMissingIdentifier() -> DeviceErrorCode.deviceNeverCommunicated
        powerConnected == true -> if (communicationAlarm == true) DeviceErrorCode.deviceLostCommunication else DeviceErrorCode.none
        communicationAlarm == true -> DeviceErrorCode.deviceUnpluggedAndLostCommunication
        else -> DeviceErrorCode.deviceUnplugged
    }

/**
 * Null and empty values are skipped; when all five are empty the result is an empty string.
 */
fun Machine.Companion.firstNonEmptyString(
    first: String?,
    second: String?,
    third: String?,
    fourth: String?,
    fifth: String?,
): String = listOf(first, second, third, fourth, fifth).firstOrNull { !it.isNullOrEmpty() }.orEmpty()

val Machine.nameSummary: String
    get() {
        val descriptionPart = description.takeIf { !it.isNullOrEmpty() }
        val registrationPart = registrationNumber.takeIf { !it.isNullOrEmpty() }
        val names = mutableListOf<String>()
        descriptionPart?.let { names.add(it) }
        // Without a description the registration stands alone. Otherwise it is appended only when
        // the registration is not already contained in the description.
        registrationPart?.let { value ->
            if (names.isEmpty()) {
                names.add(value)
            } else {
                // The check ignores case: description "Van abc123" with registration "ABC123"
                // yields "Van abc123", while registration "XYZ9" yields "Van abc123 - XYZ9".
                val hasSameDescriptionAndRegistration =
                    names.first().contains(value, true)
                if (!hasSameDescriptionAndRegistration) {
                    names.add(value)
                }
            }
        }
        return names.joinToString(" - ")
    }

/**
 * Manufacturer, model and production year in that order, skipping null or empty ones, e.g. "Ford
 * Transit 2019".
 */
val Machine.detailLine: String
    get() {
        val detailsLine = mutableListOf<String>()
        manufacturer?.takeIf { it.isNotEmpty() }?.let { detailsLine.add(it) }
        model?.takeIf { it.isNotEmpty() }?.let { detailsLine.add(it) }
        productionYear?.takeIf { it.isNotEmpty() }?.let { detailsLine.add(it) }
        return detailsLine.joinToString(" ")
    }
