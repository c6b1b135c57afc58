/*
 * Lists the location details modes, which Gson writes and reads as the digit strings "0", "1" and
 * "2".
 */
package app.location

import com.google.gson.annotations.SerializedName

enum class LocationDetailsAction(val value: Int) {
    @SerializedName("0") view(0),
    @SerializedName("1") add(1),
    @SerializedName("2") edit(2);
}
