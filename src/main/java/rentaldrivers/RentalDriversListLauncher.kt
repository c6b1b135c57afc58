/*
 * Opens the rental-driver picker as a bottom sheet on the activity's fragment manager, handing it
 * the summaries to list and the optional pick listener.
 */
package rentaldrivers

import androidx.fragment.app.FragmentActivity
import app.model5.RentalSummary
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment

class RentalDriversListLauncher {

    companion object {

        fun showRenreDorList(activity: FragmentActivity, renreDorList: List<RentalSummary>, listener: RentalDriverPickListener?) {
            RentalDriversListFragment(renreDorList, listener).show(activity.supportFragmentManager, "RenreDorListViewBottomSheet")
        }
    }
}
