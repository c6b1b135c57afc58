/*
 * Drives the work-order module end to end, from splash and login through the main menu's tile.
 * Each screen is built from the intent the screen before it started, and its result is handed back
 * through the helpers opened and back. tickets() starts the server with extra JSON entries and
 * records, opens the tab, and waits for its first list and page; sent() then finds the logged call
 * a screen made. The tests cover accepting, grouping, creating, editing, declining, attesting and
 * reporting standstill on tickets, as well as their work logs and the map.
 */
package workorder

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.dashboard.ModuleListAdapter
import app.ticket.Ticket
import app.ticketmap.TicketMapViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.mvvm.common.machinesmap.MachinesMapFragment
import com.tortevio.unified.mvvm.workordermodule.workorderoverview.WorkOrderOverviewFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import installation.awaitText
import installation.shownAlert
import installation.startLoginHostWith
import app.i18n.formatDate
import app.i18n.toUtc
import java.util.Date
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.logIn
import stubs.server.FleetServer
import standin.mainMenu
import standin.tapTile
import standin.tap
import standin.touch

/**
 * The screens from the work-order tab that the main menu's tile opens, on the program's own Koin against the stand-in on
 * the login host: each screen is opened by the screen before it, as the program opens it, paused behind the screen
 * it opened and handed back that screen's result.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class WorkOrderScreensTest {
    /**
     * Set by tickets(), so every test must call it before stop runs.
     */
    private lateinit var server: FleetServer

    @After fun stop() = server.stop()

    /** Splash, password login, the main menu's work-order tile: the tab with the stand-in's ticket "Replace light". */
    private fun tickets(calls: String = "", edit: (JsonObject) -> Unit = {}): ActivityController<Activity> {
        // The first text holds the entries of a JSON object, and calls is appended after its
        // GetUserCompanies entry, so any extra entry must start with a comma.
        server = startLoginHostWith(""""User.asmx/GetUserCompanies":[{"CompanyId":10,"Name":"Demo Haulage","ParentId":-1}]$calls""") {
            // The block edits the server's records: a Pump service template with a Pressure field
            // is added to the Template array before the test's own edit runs.
            it.getAsJsonObject("records").getAsJsonArray("Template").add(JsonParser.parseString("""{"TemplateId":63,"Name":"Pump service",
                "TicketFields":[{"Name":"{\"Caption\":\"Pressure\",\"AcceptedValues\":[\"Low\",\"High\"]}"}]}"""))
            edit(it)
        }
        val menu = mainMenu()
        tapTile(menu, MenuItem2.workOrder)
        // opened pauses the menu behind the tab it started.
        val tabs = opened(menu).second
        shows(tabs.get(), "Replace light")
        // The overview turns to its filter's page 500 ms after it opens: a tab touched before that loses its page
        (tabs.get() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<WorkOrderOverviewFragment>()
            .single().let { overview -> idleUntil { overview.overviewViewModel.pageIndex.value } }
        return tabs
    }

    /** The pager's page (a tab's ticket list) that holds [view]. */
    private fun pageOf(view: View): View = generateSequence(view) { it.parent as? View }
        .first { it.findViewById<View>(R.id.work_order_action_button) != null }

    /**
     * The space after the method name keeps similar names apart: UpdateTicket does not match a
     * logged UpdateTicketsStatus call, and CreateTicket does not match a CreateTicketWork call.
     */
    private fun sent(method: String): String = idleUntil { server.requests().firstOrNull { it.contains(".asmx/$method ") } }

    @Test
    fun w2SelectedInboxTicketsAreAcceptedAndMoveToMyWork() {
        val tabs = tickets().get()
        val rows = listOf("Replace light", "Fix mirror").map { rowOf(shows(tabs, it)) }
        val page = pageOf(rows[0])
        // Touching each row's action button selects it, so the page's counter reads 2.
        rows.forEach { touch(it.findViewById(ViewIds.action_button)) }
        assertEquals("2", page.findViewById<TextView>(R.id.tickets_count_value).text.toString())
        touch(page.findViewById(R.id.work_order_action_button))
        // The page's action button asks for confirmation in an AlertDialog, and its positive
        // button sends the change.
        touch((idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val accepted = sent("UpdateTicketsStatus")
        // Both selected ids go in one request, in row order.
        assertTrue(accepted, accepted.contains("{\"ticketIds\":[7001,7002],\"newStatus\":50"))
        // The accepted tickets must leave the inbox before My work is opened.
        idleUntil { texts(tabs.window.decorView).takeIf { "Replace light" !in it && "Fix mirror" !in it } }
        touch(awaitText(tabs, server, "My work"))
        shows(tabs, "Replace light")
        shows(tabs, "Fix mirror")
        // The inbox asks the server again, after My work asked: its list is empty.
        touch(shows(tabs, "Inbox"))
        val lists = { server.requests().filter { ".asmx/GetTicketsForProject " in it } }
        // indexOfLast gives -1 when nothing matches, so the check needs a status-10 list request
        // logged after the last status-50 one.
        idleUntil { lists().takeIf { it.indexOfLast { "\"status\":10" in it } > it.indexOfLast { "\"status\":50" in it } } }
        // The same page view now shows its empty-state label.
        idleUntil { page.findViewById<View>(R.id.empty_state_label).takeIf { it.isShown } }
    }

    @Test
    fun w3ChosenGroupingRegroupsTheTickets() {
        val tabs = tickets()
        assertTrue(shadowOf(tabs.get()).clickMenuItem(R.id.toolbar_button_filter))
        // The filter menu item starts the settings screen, and the tab is paused behind it.
        val (request, settings) = opened(tabs)
        tap(settings.get(), "Priority")
        settings.get().findViewById<View>(ViewIds.actionButton).performClick()
        // back first waits for the settings screen to finish, then hands its result to the tab and
        // resumes it.
        back(tabs, request, settings.get())
        assertEquals(2000, shadowOf(settings.get()).resultCode)
        // The regrouped list shows the Normal priority group.
        shows(tabs.get(), "Normal priority")
    }

    @Test
    fun w4w5w6TicketIsCreatedFromATemplateForThePickedCustomer() {
        val tabs = tickets()
        assertTrue(shadowOf(tabs.get()).clickMenuItem(R.id.toolbar_button_add))
        // The add item starts the template picker; its result makes the tab start the customer
        // picker, and that result makes it start the form, so each screen is opened from the tab.
        val (templatesRequest, templates) = opened(tabs)
        touch(shows(templates.get(), "Pump service"))
        back(tabs, templatesRequest, templates.get())
        val (customersRequest, customers) = opened(tabs)
        tap(customers.get(), "Harbour works")
        back(tabs, customersRequest, customers.get())

        val form = opened(tabs).second
        val screen = form.get()
        shows(screen, "Harbour works")
        tap(screen, "Pressure")
        // The picker is started by the form, so opened(form) pauses the form rather than the tab,
        // and the result goes back to the form.
        val (pickRequest, picker) = opened(form)
        tap(picker.get(), "High")
        back(form, pickRequest, picker.get())
        shows(screen, "High")
        // The form's first text field takes the ticket name.
        editTexts(screen.window.decorView).first().setText("Pump check")
        screen.findViewById<View>(ViewIds.actionButton).performClick()
        val created = sent("CreateTicket")
        // The body must hold project 31, the typed name, the template's name and the picked value.
        assertTrue(created, listOf("\"projectId\":31", "\"name\":\"Pump check\"", "\"templateName\":\"Pump service\"", "\"High\"")
            .all { it in created })
        idleUntil { screen.isFinishing.takeIf { it } }
        // The form finishes on its own after the save, with result code 2005.
        assertEquals(2005, shadowOf(screen).resultCode)
    }

    @Test
    fun w5TappedTicketIsAcceptedFromItsDetails() {
        val tabs = tickets()
        // A click on the row's container opens the ticket's details.
        rowOf(shows(tabs.get(), "Replace light")).findViewById<View>(ViewIds.container).performClick()
        val (request, details) = opened(tabs)
        val screen = details.get()
        shows(screen, "Rear light broken")
        val accept = screen.findViewById<View>(ViewIds.acceptButton)
        assertTrue(accept.isShown)
        accept.performClick()
        val accepted = sent("UpdateTicketsStatus")
        assertTrue(accepted, accepted.contains("{\"ticketIds\":[7001],\"newStatus\":50"))
        back(tabs, request, screen)
        // back has already waited for the details screen to finish, so its result code is final
        // here.
        assertEquals(2003, shadowOf(screen).resultCode)
        idleUntil { server.requests().filter { it.contains(".asmx/GetTicketsForProject ") }.size.takeIf { it >= 2 } }
    }

    @Test
    fun w5EditedTicketIsSavedWithItsProjectAndMachine() {
        val tabs = tickets()
        rowOf(shows(tabs.get(), "Replace light")).findViewById<View>(ViewIds.container).performClick()
        val screen = opened(tabs).second.get()
        (shows(screen, "Rear light broken") as EditText).apply { requestFocus(); setText("Rear light and bulb broken") }
        screen.findViewById<View>(ViewIds.actionButton).performClick()
        val saved = sent("UpdateTicket")
        // The contains check needs ticketId, projectId and machineId to be adjacent and in this
        // order in the sent JSON.
        assertTrue(saved, saved.contains("\"ticketId\":7001,\"projectId\":31,\"machineId\":1,") && "Rear light and bulb broken" in saved)
    }

    @Test
    fun w7WorkLogsOfATicketAreListedAndASelectedOneIsDeleted() {
        // The edit adds two work logs, ids 81 and 82, to the first Ticket record; PerformedDate
        // uses the /Date(milliseconds)/ form.
        val tabs = tickets { data -> data.getAsJsonObject("records").getAsJsonArray("Ticket")[0].asJsonObject.add("TicketWorks", JsonParser.parseString("""[
                {"TicketWorkId":81,"TicketId":7001,"Note":"Cable pulled","WorkSec":3600,"DistanceKm":12.5,"PerformedDate":"/Date(1735718400000)/"},
                {"TicketWorkId":82,"TicketId":7001,"Note":"Pole set","WorkSec":1800,"DistanceKm":3.0,"PerformedDate":"/Date(1735804800000)/"}]""")) }
        rowOf(shows(tabs.get(), "Replace light")).findViewById<View>(ViewIds.container).performClick()
        val screen = opened(tabs).second.get()
        tap(screen, "Work logs")
        // The right action area of the Cable pulled row selects that log for the summary button.
        rowOf(shows(screen, "Cable pulled")).findViewById<View>(ViewIds.rightActionLayout).performClick()
        screen.findViewById<View>(ViewIds.summaryActionButton).performClick()
        val deleted = sent("DeleteTicketWorks")
        // Only the selected log, 81, is sent for deletion.
        assertTrue(deleted, deleted.contains("{\"ticketWorkIds\":[81]"))
        idleUntil { texts(screen.window.decorView).takeIf { "Cable pulled" !in it && "Pole set" in it } }
    }

    @Test
    fun w8AddedWorkLogIsSentAndListed() {
        // This extra entry starts with a comma because tickets() appends it inside the same JSON
        // object; it returns ticket 7001 with one work log.
        val tabs = tickets(""","Tickets.asmx/GetTicket":{"TicketId":7001,"Summary":"Replace light","Status":"50","IsEditAllowed":true,"TicketWorks":[
                {"TicketWorkId":81,"TicketId":7001,"Note":"Cable pulled","WorkSec":3600,"DistanceKm":12.5,"PerformedDate":"/Date(1735718400000)/"}]}""")
        rowOf(shows(tabs.get(), "Replace light")).findViewById<View>(ViewIds.container).performClick()
        val screen = opened(tabs).second.get()
        tap(screen, "Work logs")
        shows(screen, "Cable pulled")
        assertTrue(shadowOf(screen).clickMenuItem(R.id.toolbar_button_add))
        // Adding a log shows exactly two text fields, taken in order as distance and note.
        val (km, note) = idleUntil { editTexts(screen.window.decorView).filter { it.isShown }.takeIf { it.size == 2 } }
        km.setText("7.5")
        note.setText("Fuse replaced")
        screen.findViewById<View>(ViewIds.secondaryActionButton).performClick()
        val created = sent("CreateTicketWork")
        assertTrue(created, listOf("\"ticketId\":7001", "\"distanceKm\":7.5", "\"note\":\"Fuse replaced\"").all { it in created })
        idleUntil { texts(screen.window.decorView).takeIf { "Cable pulled" in it && "Fuse replaced" in it } }
        shows(screen, Date().toUtc().formatDate("d MMM yyyy, EEE")) // the new log's day: today, as the stand-in kept it
    }

    @Test
    fun w5DeclinedTicketLeavesMyWork() {
        val tabs = tickets()
        touch(awaitText(tabs.get(), server, "My work"))
        // The page holding Crane repair is kept so it can be checked after the decline.
        val page = pageOf(shows(tabs.get(), "Crane repair"))
        // onScreen draws frames until the row is visible, so the pager has scrolled to My work's
        // page before the touch.
        touch(onScreen(tabs.get(), "Crane repair"))
        val (request, details) = opened(tabs)
        touch(shows(details.get(), "Decline"))
        // Declining asks for confirmation first.
        touch(shownAlert(server).getButton(DialogInterface.BUTTON_POSITIVE))
        back(tabs, request, details.get())
        // The list that the app refreshes: My work without it, or the inbox with it again
        val inbox = pageOf(shows(tabs.get(), "Replace light"))
        idleUntil { ("Crane repair" !in texts(page) || "Crane repair" in texts(inbox)).takeIf { it } }
    }

    @Test
    fun w5AttestedCompletedTicketIsShownAttested() {
        val tabs = tickets()
        touch(awaitText(tabs.get(), server, "Completed"))
        // As with My work, the Completed page must be drawn on screen before Wash is touched.
        touch(onScreen(tabs.get(), "Wash"))
        val (request, details) = opened(tabs)
        touch(shows(details.get(), "Attest"))
        touch(shownAlert(server).getButton(DialogInterface.BUTTON_POSITIVE))
        back(tabs, request, details.get())
        // The tab is reopened on Completed so that the details are loaded again after the attest.
        touch(awaitText(tabs.get(), server, "Completed"))
        touch(onScreen(tabs.get(), "Wash"))
        val again = opened(tabs).second.get()
        // The message lists every text on the details screen, showing what was there if the check
        // fails.
        assertTrue(texts(again.window.decorView).toString(), shows(again, "Reopen").isShown && !again.findViewById<View>(ViewIds.attestButton).isShown)
    }

    @Test
    fun w5StandstillIsReportedWithAPickedFaultCodeAndFunctionGroup() {
        val tabs = tickets()
        touch(shows(tabs.get(), "Replace light"))
        val (request, details) = opened(tabs)
        // Each pair names a row of the details and the value to pick from the screen that row
        // starts.
        for ((row, pick) in listOf("Fault code" to "Engine failure", "Function group" to "Hydraulics")) {
            touch(shows(details.get(), row))
            // The picker is opened by the details screen, which is paused behind it and receives
            // its result.
            val (pickRequest, picker) = opened(details)
            touch(shows(picker.get(), pick))
            back(details, pickRequest, picker.get())
            // The picked value must show on the details screen before the next row is touched.
            shows(details.get(), pick)
        }
        touch(shows(details.get(), "Report standstill"))
        val dialog = shownAlert(server)
        // The standstill dialog has exactly one text field, for the hours.
        val hours = editTexts(dialog.window!!.decorView).single()
        touch(hours)
        hours.setText("3")
        touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        val reported = sent("ReportStandstillOnTicket")
        // Hours are sent as the number 3, and the picks as strings.
        assertTrue(reported, listOf("\"ticketId\":7001", "\"faultCode\":\"Engine failure\"", "\"functionGroup\":\"Hydraulics\"", "\"hours\":3").all { it in reported })
        back(tabs, request, details.get())
    }

    @Test
    fun w9TicketsAreOnTheMapAndATappedOneOpensItsDetails() {
        val tabs = tickets()
        val activity = tabs.get() as FragmentActivity
        // Choosing the map item swaps the tab's container fragment, and executePendingTransactions
        // runs that change now so the lookup below finds the map.
        activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationWorkOrderMap
        activity.supportFragmentManager.executePendingTransactions()
        val map = activity.supportFragmentManager.findFragmentById(R.id.containerLayout) as MachinesMapFragment<*>
        // getViewModel returns the map fragment's TicketMapViewModel, whose items come from the
        // server.
        val tickets = map.getViewModel<TicketMapViewModel>()
        idleUntil { tickets.allItems.takeIf { it.isNotEmpty() } }
        // Only ticket 7001 becomes a map item.
        assertEquals(listOf(7001), tickets.allItems.map { (it.tag as Ticket).ticketId })

        // Selecting the item fills the overlay pager with its cells.
        map.onItemSelected(tickets.allItems.single())
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        // The pager's children are searched for the cell that shows the ticket's title.
        val cell = idleUntil { (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { "Replace light" in texts(it) } }
        cell.findViewById<View>(ViewIds.contentLayout).performClick()
        // The details screen is started from the tab, so opened(tabs) builds it.
        shows(opened(tabs).second.get(), "Rear light broken")
    }
}
