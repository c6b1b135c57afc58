package model

import ww.c_2

class RealOwnerCompanyInfo {

    /**
     * Null until assigned; callers outside this class cannot change it.
     */
    @c_2("RealOwnerCompany")
    var realOwnerCompany: String? = null
        private set

}
