/*
 * Drives the expense screens as real activities and fragments against a FleetServer that is
 * started and selected before each test and stopped after it. Requests the screens send are
 * checked in the server's log by fragments of their JSON text, while await and idle bridge the io
 * threads and the main looper. Navigation is followed by reading the next started intent and
 * building that activity from it, and each save or delete ends by checking the result code the
 * finished activity sets.
 */
package expensesrentalcheck

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.expense.AllowanceRate
import app.expenses.AllowanceTypeInput
import app.allowancesummary.AllowanceDetailsSummaryViewModel
import app.tableedit.EditTextItem
import app.ui.datefield.SummaryFieldItem
import com.google.gson.Gson
import com.tortevio.unified.mvvm.common.tabledetails.EmbeddedTableDetailsFragment
import com.tortevio.unified.mvvm.expensesmodule.allowancedetails.AllowanceDetailsActivity
import com.tortevio.unified.mvvm.expensesmodule.allowancedetails.AllowanceDetailsFragment
import com.tortevio.unified.mvvm.expensesmodule.allowancedetailssummary.AllowanceDetailsSummaryFragment
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone
import app.expenses.DetailsActionType
import app.expenses.ExpenseNavigator
import app.expenses.ExpenseTypeInput
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.expensesmodule.ExpensesTabActivity
import com.tortevio.unified.mvvm.expensesmodule.expensedetails.ExpenseDetailsActivity
import com.tortevio.unified.mvvm.expensesmodule.expenseslist.ExpensesListNotApprovedFragment
import com.tortevio.unified.mvvm.expensesmodule.expensesoverview.ExpensesOverviewFragment
import com.tortevio.unified.mvvm.expensesmodule.expensetypeslist.KExpenseTypesListActivity
import com.tortevio.vallevel.R
import expenses.ExpenseCellViewHolder
import expensetypes.ExpenseTypesListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import standin.selectStandIn
import standin.startLoginHost
import stubs.server.FleetServer

/**
 * From the expenses tab: the claims are listed by day and the selected ones approved; "+" leads
 * through the expense types to a new expense, which is saved; an expense opens, is changed and saved,
 * or deleted; a new per diem is refused without a night and saved with a day's deductions each. On the program's
 * own Koin, the stand-in selected as the user's server.
 */
// A tall screen, so that every row of the list is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ExpensesTest {
    /**
     * A fresh server per test, so request logs never mix between tests.
     */
    private lateinit var server: FleetServer

    @Before
    fun start() {
        // The stand-in on the app's login host, selected as the user's server in the program's own session.
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs only tasks already queued on the main looper; data fetched on io threads still needs
     * await.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openOverview(): Pair<ExpensesTabActivity, ExpensesOverviewFragment> {
        val tabs = Robolectric.buildActivity(ExpensesTabActivity::class.java).setup().get()
        // Idling lets the tab's first fragment attach; the cast fails if the current fragment is
        // not the overview.
        idle()
        return tabs to tabs.currentFragment as ExpensesOverviewFragment
    }

    private fun RecyclerView.cells(): List<ExpenseCellViewHolder> {
        // A measure spec of 0 is unspecified with size 0, and the fixed 400 by 2400 layout then
        // binds holders for every row that fits.
        measure(0, 0)
        layout(0, 0, 400, 2400)
        // Positions with no bound holder, or with a holder of another type, are dropped, so the
        // count can be below itemCount.
        return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it) as? ExpenseCellViewHolder }
    }

    @Test
    fun theClaimsAreListedAndTheSelectedOnesApproved() {
        val (_, overview) = openOverview()
        val pager = overview.requireView().findViewById<ViewPager>(ViewIds.expensesViewPager)
        assertEquals(3, pager.adapter!!.count)
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the first page.
        val page = overview.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:0") as ExpensesListNotApprovedFragment
        // The trailing space keeps contains from matching a request whose name only starts with
        // this text; the first list is asked for with state 0.
        assertTrue(server.awaitRequest("GetExpenseHistoryForUser ").contains("\"state\":0"))
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until three cells are bound, since the rows arrive after the history call returns.
        val cells = await { list.cells().takeIf { it.size == 3 } }
        // Compared as a set, because the rows' order is not checked.
        assertEquals(setOf("Parking", "Per diem", "Toll"), cells.map { it.titleText.text.toString() }.toSet())

        // Of the two rows ticked, one is approved through SetExpenseState and one through
        // SetAllowanceState, each with state 1.
        cells.filter { it.titleText.text.toString() != "Toll" }.forEach { it.selectButton.performClick() }
        page.requireView().findViewById<Button>(R.id.submitButton).performClick()
        assertTrue(server.awaitRequest("SetExpenseState ").let { it.contains("\"expenseId\":4001") && it.contains("\"state\":1") })
        assertTrue(server.awaitRequest("SetAllowanceState ").let { it.contains("\"allowanceId\":4002") && it.contains("\"state\":1") })
        await { server.requests().filter { it.contains("GetExpenseHistoryForUser") }.takeIf { it.size == 2 } }
        assertTrue(server.requests().none { it.contains("\"expenseId\":4003") })
    }

    @Test
    fun submittingWithNoClaimSelectedEndsTheSubmitProgress() {
        val (_, overview) = openOverview()
        val pager = overview.requireView().findViewById<ViewPager>(ViewIds.expensesViewPager)
        val page = overview.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:0") as ExpensesListNotApprovedFragment
        await { page.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells().takeIf { it.size == 3 } }
        page.requireView().findViewById<Button>(R.id.submitButton).performClick()
        idle()
        // After a submit with nothing ticked, the progress view must end hidden.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.submitProgress).visibility)
    }

    @Test
    fun aNewExpenseOfAChosenTypeIsSaved() {
        val (tabs, overview) = openOverview()
        // The add action is fed straight to the fragment as a menu item with the toolbar button's
        // id.
        overview.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_button_add))
        idle()
        // nextStartedActivity takes the intent off the shadow's queue, so each intent is read
        // once.
        val typesIntent = shadowOf(tabs).nextStartedActivity
        assertEquals(KExpenseTypesListActivity::class.java.name, typesIntent.component!!.className)

        val types = Robolectric.buildActivity(KExpenseTypesListActivity::class.java, typesIntent).setup().get()
        val list = types.supportFragmentManager.fragments.filterIsInstance<ExpenseTypesListFragment>().single()
        // Waits for a non-empty option list, since the types load from the server.
        val options = await { list.viewModel.optionItems.value?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Parking", "Per diem"), options.map { it.text })
        // Choosing the first option, Parking, opens details for that type in add mode.
        list.onOptionSelected(options[0])
        idle()
        val detailsIntent = shadowOf(types).nextStartedActivity
        assertEquals(ExpenseDetailsActivity::class.java.name, detailsIntent.component!!.className)
        val input = ExpenseNavigator.getExpenseDetailsFromIntent(detailsIntent)!!
        assertEquals("Parking" to DetailsActionType.add, input.expenseType!!.name to input.expenseDetailsActionType)

        val details = Robolectric.buildActivity(ExpenseDetailsActivity::class.java, detailsIntent).setup().get()
        details.findViewById<EditText>(R.id.amountEditText).setText("60")
        details.findViewById<EditText>(R.id.vatEditText).setText("12")
        details.findViewById<EditText>(R.id.intentEditText).setText("Client lunch parking")
        details.findViewById<Button>(R.id.saveButton).performClick()
        val added = server.awaitRequest("AddExpense ")
        // The amount is sent as a double, 60 typed becoming 60.0, and currency SEK is expected
        // though none was typed; the body is the assertion message, so a failure shows it.
        assertTrue(added, listOf("\"expenseType\":\"Parking\"", "\"intent\":\"Client lunch parking\"", "\"totalAmount\":60.0", "\"currency\":\"SEK\"").all { it in added })
        await { details.takeIf { it.isFinishing } }
        // Saving finishes the screen with the saved result code that the caller checks.
        assertEquals(ExpenseNavigator.ExpenseDetailsResultCodeSaved, shadowOf(details).resultCode)
    }

    /**
     * Opens expense 4001 for editing and returns only once its purpose field is filled, since the
     * expense loads from the server after setup.
     */
    private fun openExpense4001(): ExpenseDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExpenseDetailsActivity::class.java)
        ExpenseNavigator.putExpenseDetailsExtra(intent, ExpenseTypeInput(null, "Parking", 4001, DetailsActionType.edit))
        val details = Robolectric.buildActivity(ExpenseDetailsActivity::class.java, intent).setup().get()
        await { details.findViewById<EditText>(R.id.intentEditText).text.toString().takeIf { it.isNotEmpty() } }
        return details
    }

    @Test
    fun anExpenseIsChangedOrDeleted() {
        val details = openExpense4001()
        assertTrue(server.awaitRequest("GetExpense ").contains("\"expenseId\":4001"))
        assertEquals("Customer visit", details.findViewById<EditText>(R.id.intentEditText).text.toString())
        // Only the integer part is compared, so both "120.00" and "120,00" pass:
        // substringBefore('.') then substringBefore(',') leaves "120".
        assertEquals("120", details.findViewById<EditText>(R.id.amountEditText).text.toString().substringBefore('.').substringBefore(','))
        details.findViewById<EditText>(R.id.intentEditText).setText("Customer visit Malmö")
        details.findViewById<Button>(R.id.saveButton).performClick()
        val updated = server.awaitRequest("UpdateExpense ")
        assertTrue(updated, updated.contains("\"expenseId\":4001") && updated.contains("\"intent\":\"Customer visit Malmö\""))
        await { details.takeIf { it.isFinishing } }
        assertEquals(ExpenseNavigator.ExpenseDetailsResultCodeSaved, shadowOf(details).resultCode)

        val again = openExpense4001()
        again.findViewById<Button>(R.id.deleteButton).performClick()
        assertTrue(server.awaitRequest("DeleteExpense ").contains("\"expenseId\":4001"))
        await { again.takeIf { it.isFinishing } }
        // Deleting finishes with the deleted result code instead of the saved one.
        assertEquals(ExpenseNavigator.ExpenseDetailsResultCodeDeleted, shadowOf(again).resultCode)
    }

    /**
     * clear() zeroes every field, so only year, month, day and hour are set; utc(3, 8) gives day 3
     * at 08:00:00.000 UTC, the start the request is checked for.
     */
    private fun utc(day: Int, hour: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
        clear()
        set(2025, Calendar.JANUARY, day, hour, 0)
        time
    }

    @Test
    fun aNewPerDiemNeedsANightAndIsSavedWithItsDeductions() {
        // The rate the new per diem is based on, built from JSON field names that Gson maps onto
        // AllowanceRate.
        val rate = Gson().fromJson("""{"Name":"Per diem","IsSelected":true,"Currency":"SEK","Country":"SE","Amount":290}""", AllowanceRate::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), AllowanceDetailsActivity::class.java)
        ExpenseNavigator.putAllowanceDetailsExtra(intent, AllowanceTypeInput(rate, "Per diem", null, DetailsActionType.add))
        val activity = Robolectric.buildActivity(AllowanceDetailsActivity::class.java, intent).setup().get()
        idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<AllowanceDetailsFragment>().single()
        val pager = screen.requireView().findViewById<ViewPager>(ViewIds.pager)
        assertEquals(2, pager.adapter!!.count)

        // Left and back home the same day: no night, refused with a message.
        activity.findViewById<Button>(ViewIds.actionButton).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(server.requests().none { it.contains("AddAllowance") })

        // The summary page's dates and destination, as its rows report them.
        val summary = screen.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:0") as AllowanceDetailsSummaryFragment
        // The method is looked up on EmbeddedTableDetailsFragment, where it is declared, and made
        // accessible before being called on the summary page.
        val table = EmbeddedTableDetailsFragment::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }
            .invoke(summary) as AllowanceDetailsSummaryViewModel
        // Rows 0 and 1 take the start and end dates and row 2 the purpose, as the request
        // assertions below show.
        val rows = table.errorEvents.value!!
        (rows[0] as SummaryFieldItem).setDate(utc(3, 8))
        (rows[1] as SummaryFieldItem).setDate(utc(5, 18))
        table.onDateChanged(rows[1] as SummaryFieldItem, utc(5, 18))
        table.onTextChanged(rows[2] as EditTextItem, "Site visit Gothenburg")
        activity.findViewById<Button>(ViewIds.actionButton).performClick()
        val added = server.awaitRequest("AddAllowance ")
        // Start and end are checked as UTC text up to the minute, matching utc(3, 8) and utc(5,
        // 18).
        assertTrue(added, listOf("\"allowanceType\":\"Per diem\"", "\"intent\":\"Site visit Gothenburg\"", "\"start\":\"2025-01-03T08:00", "\"end\":\"2025-01-05T18:00").all { it in added })
        // Counts occurrences by splitting: three DeductBreakfast keys give four parts, one key per
        // calendar day from day 3 to day 5.
        assertEquals(3, added.split("\"DeductBreakfast\"").size - 1)
        await { activity.takeIf { it.isFinishing } }
        // Saving finishes with the allowance's saved result code.
        assertEquals(ExpenseNavigator.AllowanceDetailsResultCodeSaved, shadowOf(activity).resultCode)
    }
}
