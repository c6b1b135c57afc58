/*
 * Holds two optional name lists, custom and default, each null when its key is missing.
 */
package model

import com.google.gson.annotations.SerializedName

class ProviderNames {

    @SerializedName("CustomProviderNames")
    var customProviderNames: List<String>? = null
        private set

    @SerializedName("DefaultProviderNames")
    var defaultProviderNames: List<String>? = null
        private set

}
