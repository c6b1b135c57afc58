/*
 * Lists the alert resolution choices, carried in JSON as the codes 0 to 2.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class AlertResolution(val value: Int) {
  @SerializedName("0") resolve(0),
  @SerializedName("1") postpone(1),
  @SerializedName("2") skip(2),
}
