/*
 * Wraps one optional description string that is read-only outside the class.
 */
package model

import com.google.gson.annotations.SerializedName

class DescriptionInfo {

    @SerializedName("Description")
    var description: String? = null
        private set

}
