/*
 * Data class holding one mutable TaxZone, which createControlItem turns into a selectable entry.
 */
package app.machines3

import app.fleet2.TaxZone

data class PassageZoneItem(var passageZoneType: TaxZone)
