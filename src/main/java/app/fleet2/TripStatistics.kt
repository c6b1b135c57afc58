/*
 * Holds trip totals read from JSON. Gson fills the fields by reflection despite their private
 * setters, and each one stays null when its key is missing.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class TripStatistics {

  @SerializedName("TotalPassages")
  var totalPassages: Int? = null
    private set

  @SerializedName("WorkPassages")
  var workPassages: Int? = null
    private set

  @SerializedName("PrivatePassages")
  var privatePassages: Int? = null
    private set

  @SerializedName("TotalCost")
  var totalCost: Double? = null
    private set

  @SerializedName("WorkCost")
  var workCost: Double? = null
    private set

  @SerializedName("PrivateCost")
  var privateCost: Double? = null
    private set

  /**
   * benefitValue is private with no accessor, so only this class can read it once Gson has filled
   * it.
   */
  @SerializedName("BenefitValue")
  private var benefitValue: Double? = null

  @SerializedName("BenefitTemplateValue")
  var benefitTemplateValue: Double? = null
    private set
}
