/*
 * Builds the default list of six passage zones, one PassageZoneItem per TaxZone constant, with
 * only passageZoneType set.
 */
package passagezones

import app.fleet2.TaxZone
import app.machines3.PassageZoneItem

class PassageZoneProvider {
  fun getDefaultZones(): List<PassageZoneItem> {
    // Each call returns a new list with new items, so callers do not share instances.
    return listOf(
      PassageZoneItem(passageZoneType = TaxZone.stockholmDowntown),
      PassageZoneItem(passageZoneType = TaxZone.stockholmEssingeleden),
      PassageZoneItem(passageZoneType = TaxZone.gothenborg),
      PassageZoneItem(passageZoneType = TaxZone.motalaBridge),
      PassageZoneItem(passageZoneType = TaxZone.sundsvallBridge),
      PassageZoneItem(passageZoneType = TaxZone.skuruBridge),
    )
  }
}
