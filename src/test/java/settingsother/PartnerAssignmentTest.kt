/*
 * Checks the partner assignment screen opened from a trip-details fragment. A project picked on
 * the first page, and a work order picked on the second, each emit a TripAssignment. The session
 * gets a login whose modules name project and ticket handling, and Host shows a plain fragment as
 * the caller. TripPartnerAssignmentNavigation then opens the screen, whose lists are found inside
 * the same activity. Every value of the view model's assignmentLiveData is collected. The list
 * helper lays out a RecyclerView inside the view pager, and the test taps adapter position 1 on
 * each page.
 */
package settingsother

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import alnotec.PartnerApi
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api2.PartnerService
import app.base.FragmentContainerActivity
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.data.DataRepository
import app.data.PartnerRepository
import app.di.AppModule
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import app.errorhandling.ErrorHandler
import app.impersonation.Impersonation
import app.partnerreport.PartnerReportNotifier
import app.partnerreport.PartnerReportNotifierImpl
import app.fleet2.LeasingCompany
import app.partnertickets.PartnerTicketViewHolder
import app.partnerprojects.PartnerProjectViewHolder
import app.machines3.TripAssignment
import app.model4.UserInfo2
import app.session.Session
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import dialogs2.PartnerAuthDialogs
import dialogs2.PartnerAuthDialogsImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.standInService

/** Trip details' partner assignment lists the partner's projects and work orders; a picked one becomes the trip's assignment. */
@RunWith(RobolectricTestRunner::class)
class PartnerAssignmentTest {

    /** The trip details activity (BaseTripDetailsActivity) is still pending: a plain container, with its toolbar theme, in its place. */
    class Host : FragmentContainerActivity() {
        /**
         * Runs before the base class creates its views.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme must be set before super.onCreate so the layout inflates with it.
            setTheme(R.style.AppTheme_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * One project and one ticket come from the server, and the trip's own projects and tickets are
     * empty.
     */
    private val backend = SettingsServer(
        """"BraroVel.asmx/GetProjects":[{"ProjectId":11,"ActivityId":12,"TicketId":13,"ProjectName":"Bridge","TicketName":"T-13"}],
            "BraroVel.asmx/GetTripProjects":[],
            "BraroVel.asmx/GetTickets":[{"TicketId":31,"Name":"WO-31","Description":"Pump","ExternalId":"E31"}],
            "BraroVel.asmx/GetTripTickets":[]"""
    )

    @After
    fun stop() = backend.stop()

    private fun list(activity: Host, id: Int): RecyclerView {
        // The lookup goes through the view pager, so it finds the page's list by its id.
        val list = activity.findViewById<ViewPager>(ViewIds.viewPager).findViewById<RecyclerView>(id)
        // Without a manual layout pass the RecyclerView binds no view holders for the taps below.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun pickedProjectAndWorkOrderBecomeTheTripAssignment() {
        // Only the module list is set, and these two modules relate to trip project and ticket
        // handling.
        GlobalContext.get().get<Session>().setLoginInfo(Gson().fromJson(
            """{"ModuleDetails":["Economy-TripProjectHandling","Economy-TripTicketHandling"]}""", UserInfo2::class.java))
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val details = Fragment()
        activity.showFragment(details)
        // Idles so the caller fragment is attached before it is used to open the screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Opens the screen for the flex leasing company, with null as the last argument.
        TripPartnerAssignmentNavigation.openAssignmentScreen(details, LeasingCompany.flex, null)
        shadowOf(Looper.getMainLooper()).idle()
        val assignments = mutableListOf<TripAssignment>()
        // observeForever needs no lifecycle owner and records every emitted assignment in order.
        activity.getViewModel<TripPartnerAssignmentViewModel>().assignmentLiveData.observeForever { assignments += it }

        // The adapter reports one item more than the server's single project, and position 1 is
        // the project that is tapped.
        backend.await { list(activity, ViewIds.beldaDorProjectsRecyclerView).adapter?.itemCount == 2 }
        (list(activity, ViewIds.beldaDorProjectsRecyclerView).findViewHolderForAdapterPosition(1) as PartnerProjectViewHolder).container.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A project pick also carries its TicketId, 13, as the work order.
        assertEquals(listOf(11 to 13), assignments.map { it.project?.id to it.workOrder?.ticketId })

        // Page 1 holds the work orders.
        activity.findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        backend.await { list(activity, ViewIds.beldaDorTicketsRecyclerView).adapter?.itemCount == 2 }
        (list(activity, ViewIds.beldaDorTicketsRecyclerView).findViewHolderForAdapterPosition(1) as PartnerTicketViewHolder).contentLayout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // drop(1) skips the project pick. The work-order pick has no project, only ticket 31.
        assertEquals(listOf(null to 31), assignments.drop(1).map { it.project?.id to it.workOrder?.ticketId })
    }
}
