/*
 * Wraps one optional manufacturer name read from the Manufacturer key.
 */
package model

import com.google.gson.annotations.SerializedName

class ManufacturerInfo {

    @SerializedName("Manufacturer")
    var manufacturer: String? = null
        private set

}
