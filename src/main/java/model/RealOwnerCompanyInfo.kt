/*
 * Wraps one optional name read from the RealOwnerCompany key.
 */
package model

import com.google.gson.annotations.SerializedName

class RealOwnerCompanyInfo {

    @SerializedName("RealOwnerCompany")
    var realOwnerCompany: String? = null
        private set

}
