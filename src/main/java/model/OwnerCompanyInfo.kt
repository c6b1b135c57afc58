/*
 * Wraps one optional owner company name read from OwnerCompany.
 */
package model

import com.google.gson.annotations.SerializedName

class OwnerCompanyInfo {

    @SerializedName("OwnerCompany")
    var ownerCompany: String? = null
        private set

}
