package torbenor

import app.fleet2.TaxZone
import app.machines3.PassageZoneItem

/**
 * Input for TorbeNorViewModel: the zone currently chosen plus the zones offered.
 */
data class PassageZonesInputDataContainer(
  @ww.c_2("PassageZoneType")
  val passageZoneType: TaxZone,
  @ww.c_2("PassageZoneItems")
  val passageZoneItems: List<PassageZoneItem>
)
