package app.brideza

import app.jaldalor.JaldaLorType

/**
 * Active unless the type is all and the low battery filter is off.
 */
fun JaldaLorDataContainer.isFilterActive(): Boolean {
    return jaldaLorType != JaldaLorType.all || isLowBatteryFilterEnabled
}
