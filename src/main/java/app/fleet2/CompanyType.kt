/*
 * Classifies companies as the integer codes -1 to 4, which Gson reads from the annotated names
 * into fields such as Company2.type.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class CompanyType(val value: Int) {
  @SerializedName("-1") unspecified(-1),
  @SerializedName("0") productCompany(0),
  @SerializedName("1") reseller(1),
  @SerializedName("2") customer(2),
  @SerializedName("3") customerSubstructure(3),
  @SerializedName("4") headquarter(4),
}
