/*
 * Presents a SensorValue in several ways: as a selectable list item, as a threshold-breach flag,
 * as a direction arrow, and as a one-line summary. The summary joins the value (shown only for
 * statuses that carry a reading) with the arrow from thresholdArrow. The status drives every one
 * of these outputs.
 */
package app.mapping

import app.fleet2.SensorStatus
import app.fleet2.SensorValue
import app.machines3.SelectableItem

fun SensorValue.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val position: Int get() = sensorId
        /**
         * Combines description and name: "Oil temp" with name "T1" gives "Oil temp (T1)"; equal or
         * missing names give just the description; an empty description falls back to the name,
         * then to "".
         */
        override val text: String get() {
            val descValue = description
            val nameValue = name

            if (!descValue.isNullOrEmpty()) {
                return if (!nameValue.isNullOrEmpty() && descValue != nameValue) {
                    "$descValue ($nameValue)"
                } else {
                    descValue
                }
            }

            return nameValue ?: ""
        }


        override var isSelected: Boolean = isSelected
            set(value) { field = value }

        override val subtitle: String? get() = null
    }
}


/**
 * Only the two threshold statuses count; noValue and oldValue are not breaches.
 */
val SensorValue.isThresholdBreached: Boolean
    get() = status == SensorStatus.aboveThreshold || status == SensorStatus.belowThreshold

fun SensorValue.thresholdArrow(): String {
    // Both statuses with no usable reading show a dash, a normal reading shows nothing, and a
    // breach shows an up or down arrow.
    return when (status) {
        SensorStatus.unspecified, SensorStatus.allOk -> ""
        SensorStatus.noValue, SensorStatus.oldValue -> "-"
        SensorStatus.aboveThreshold -> "\u2191"
        SensorStatus.belowThreshold -> "\u2193"
    }
}

/**
 * For example, aboveThreshold with formattedValue "92" and unit "C" gives "92C" and the up arrow
 * joined by a space; noValue gives just "-"; allOk with no value or unit gives "".
 */
fun SensorValue.summaryLine(): String {
    val parts = mutableListOf<String>()
    val valueDisplay = if (hasStatusValue) {
        "${formattedValue ?: ""}${unit ?: ""}"
    } else {
        ""
    }
    val arrow = thresholdArrow()

    if (valueDisplay.isNotEmpty()) parts += valueDisplay
    if (arrow.isNotEmpty()) parts += arrow

    return parts.joinToString(" ")
}

/**
 * Only the statuses that carry a live reading allow the value into summaryLine.
 */
val SensorValue.hasStatusValue: Boolean
    get() = status == SensorStatus.allOk ||
            status == SensorStatus.aboveThreshold ||
            status == SensorStatus.belowThreshold
