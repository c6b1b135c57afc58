/*
 * Maps leasing codes, which are the powers of two from 1 to 128, with none at 0. fromValue matches
 * exactly one value, so 4 returns the constant declared with 4, but 3 (1 plus 2) returns null.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class LeasingCompany(val value: Int) {
  @SerializedName("0") none(0),
  @SerializedName("1") alnotec(1),
  @SerializedName("2") volvoFinans(2),
  @SerializedName("4") flex(4),
  @SerializedName("8") bilreda(8),
  @SerializedName("16") kontek(16),
  @SerializedName("32") eltel(32),
  @SerializedName("64") volkswagenFinans(64),
  @SerializedName("128") leaseplan(128),
  ;
  companion object {
    fun fromValue(value: Int): LeasingCompany? = values().firstOrNull {
      it.value == value
    }
  }
}
