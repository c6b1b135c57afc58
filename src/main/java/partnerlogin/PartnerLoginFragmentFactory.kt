/*
 * Turns a PartnerCompanyType into the bottom sheet fragment that shows its login. Three types get
 * a new fragment and the rest get null, so callers must check for null before showing anything.
 */
package partnerlogin

import app.fleet2.PartnerCompanyType
import com.tortevio.unified.mvvm.brarovel.autoplanlogin.AlnotecLoginFragment
import com.tortevio.unified.mvvm.brarovel.bilredalogin.BilredaLoginFragment
import com.tortevio.unified.mvvm.brarovel.volvofinanslogin.VolvoFinansLoginFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PartnerLoginFragmentFactory {
        companion object Factory {

            fun createFragment(partnerCompanyType: PartnerCompanyType): BottomSheetDialogFragment? = when (partnerCompanyType) {
                PartnerCompanyType.alnotec -> AlnotecLoginFragment()
                PartnerCompanyType.volvoFinans -> VolvoFinansLoginFragment()
                PartnerCompanyType.bilreda -> BilredaLoginFragment()
                // With no else branch, this expression compiles only while its cases cover every
                // PartnerCompanyType value. Any new value must therefore be added here.
                PartnerCompanyType.none, PartnerCompanyType.flex, PartnerCompanyType.kontek, PartnerCompanyType.eltel, PartnerCompanyType.volkswagenFinans, PartnerCompanyType.leaseplan -> null
            }
        }

}
