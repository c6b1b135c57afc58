package torbenor

import app.fleet2.TaxZone
import app.machines3.PassageZoneItem
import com.google.gson.annotations.SerializedName

/**
 * Input for TorbeNorViewModel: the zone currently chosen plus the zones offered.
 */
data class PassageZonesInputDataContainer(
  @SerializedName("PassageZoneType")
  val passageZoneType: TaxZone,
  @SerializedName("PassageZoneItems")
  val passageZoneItems: List<PassageZoneItem>
)
