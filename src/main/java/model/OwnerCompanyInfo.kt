package model

import ww.c_2

class OwnerCompanyInfo {

    /**
     * Nullable owner name that starts null and is read-only from outside.
     */
    @c_2("OwnerCompany")
    var ownerCompany: String? = null
        private set

}
