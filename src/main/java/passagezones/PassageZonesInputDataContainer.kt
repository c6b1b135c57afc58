package passagezones

import app.fleet2.TaxZone
import app.machines3.PassageZoneItem
import com.google.gson.annotations.SerializedName

/**
 * Input for PassageZonesViewModel: the zone currently chosen plus the zones offered.
 */
data class PassageZonesInputDataContainer(
  @SerializedName("PassageZoneType")
  val passageZoneType: TaxZone,
  @SerializedName("PassageZoneItems")
  val passageZoneItems: List<PassageZoneItem>
)
