/*
 * Builds the partner projects list, partner tickets list and assignment screens with one shared
 * argument layout. The partner company type is stored as its int value and the trip assignment as
 * Gson JSON, each under a fixed key. The get functions read those same keys back, so any screen
 * built here can decode its arguments with them.
 */
package app.trippartner

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fleet2.LeasingCompany
import app.i18n.openOver
import app.machines3.TripAssignment
import com.tortevio.unified.mvvm.other.trippartnerassignment.TripPartnerAssignmentFragment
import com.tortevio.unified.mvvm.other.trippartnerprojectslist.TripPartnerProjectsListFragment
import com.tortevio.unified.mvvm.other.trippartnerticketslist.TripPartnerTicketsListFragment
import com.google.gson.Gson

class TripPartnerAssignmentNavigation {

    companion object router {

        fun createProjectsListFragment(
            partnerCompanyType: LeasingCompany,
            tripAssignment: TripAssignment?
        ): Fragment {
            // The projects list and tickets list fragments get identical arguments; only the
            // fragment class differs.
            return TripPartnerProjectsListFragment().apply {
                arguments = Bundle().also { bundle ->
                    putPartnerCompanyType(bundle, partnerCompanyType)
                    putTripAssignment(bundle, tripAssignment)
                }
            }
        }

        fun createTicketsListFragment(
            partnerCompanyType: LeasingCompany,
            tripAssignment: TripAssignment?
        ): Fragment {
            return TripPartnerTicketsListFragment().apply {
                arguments = Bundle().also { bundle ->
                    putPartnerCompanyType(bundle, partnerCompanyType)
                    putTripAssignment(bundle, tripAssignment)
                }
            }
        }

        fun getPartnerCompanyType(bundle: Bundle?): LeasingCompany? {
            // Bundle.getInt returns 0 for a missing key, so a non-null bundle without the type
            // yields fromValue(0); null comes only from a null bundle.
            val value = bundle?.getInt("EXTRA_TRIP_PARTNER_ASSIGNMENT_PARTNER_COMPANY_TYPE_KEY")
            return if (value != null) {
                LeasingCompany.fromValue(value)
            } else {
                null
            }
        }

        fun getTripAssignment(bundle: Bundle?): TripAssignment? {
            if (bundle == null) {
                return null
            }
            val tripAssignmentJson = bundle.getString("EXTRA_TRIP_PARTNER_ASSIGNMENT_TRIP_ASSIGNMENT_KEY")
            // A missing key gives a null string, which Gson turns into a null assignment.
            return Gson().fromJson(tripAssignmentJson, TripAssignment::class.java)
        }

        private fun putPartnerCompanyType(bundle: Bundle, partnerCompanyType: LeasingCompany) {
            bundle.putInt("EXTRA_TRIP_PARTNER_ASSIGNMENT_PARTNER_COMPANY_TYPE_KEY", partnerCompanyType.value)
        }

        private fun putTripAssignment(bundle: Bundle, tripAssignment: TripAssignment?) {
            // A null assignment writes nothing, so getTripAssignment later returns null.
            tripAssignment?.let {
                val tripAssignmentJson = Gson().toJson(it)
                bundle.putString("EXTRA_TRIP_PARTNER_ASSIGNMENT_TRIP_ASSIGNMENT_KEY", tripAssignmentJson)
            }
        }

        fun openAssignmentScreen(
            fromFragment: Fragment,
            partnerCompanyType: LeasingCompany,
            tripAssignment: TripAssignment?,
        ) {
            val toFragment = TripPartnerAssignmentFragment()
            val bundle = Bundle()
            putPartnerCompanyType(bundle, partnerCompanyType)
            putTripAssignment(bundle, tripAssignment)
            toFragment.arguments = bundle
            // The new screen is opened through openOver with the source fragment's own id.
            fromFragment.openOver(toFragment, fromFragment.id)
        }
    }
}
