package expensesrentalcheck

import android.app.Application
import standin.startStandIn
import app.analytics.AnalyticsApi
import app.api2.ExpenseApi
import app.data.expense.ExpenseRepository
import app.data.expense.ExpenseRepositoryImpl
import app.di.ApprovalStatus
import app.session.Session
import expenses.ExpenseApprovalStatus
import expenses.ExpensesViewModel
import expenses2.ExpenseSorter
import expenses2.ExpenseSource
import expenses2.ExpenseSubmitter
import expenses2.ExpenseSummarizer
import expenses2.NotApprovedExpenseSource
import expenses3.ExpenseFilter
import expenses3.ExpenseGrouper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settingsother.answering
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** E1, E2: the not-approved claims of a month by day with totals per currency; approving the selected ones. */
@RunWith(RobolectricTestRunner::class)
class ExpensesTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = startStandIn()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication() as Application)
            modules(module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single<ExpenseApi> { standInService(get(), server, ExpenseApi::class.java) }
                single<AnalyticsApi> { answering() }
                factory<ExpenseRepository> { ExpenseRepositoryImpl(get()) }
                factory<ExpenseSource>(named(ApprovalStatus.notApproved.value)) { NotApprovedExpenseSource(get()) }
                factory { ExpenseSubmitter(get(), get()) }
                factory { ExpenseGrouper() }
                factory { ExpenseSorter() }
                factory { ExpenseSummarizer() }
                factory { ExpenseFilter() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    private fun january(day: Int): Date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
        clear()
        set(2025, Calendar.JANUARY, day)
        time
    }

    private fun loadedJanuary(): ExpensesViewModel {
        val viewModel = ExpensesViewModel(ApprovalStatus.notApproved)
        viewModel.setDateRange(january(1), january(31))
        await { viewModel.expenseItems.value }
        return viewModel
    }

    @Test
    fun theMonthsClaimsAreGroupedByDayWithTotalsPerCurrency() {
        val viewModel = loadedJanuary()

        val request = server.awaitRequest("Expenses.asmx/GetExpenseHistoryForUser ")
        assertTrue(request.contains("\"state\":0") && request.contains("\"start\":\"2025-01-01T"))
        val days = viewModel.expenseItems.value!!
        assertEquals(listOf(listOf(4002, 4003), listOf(4001)), days.map { day -> day.results.map { it.id } })
        assertEquals(listOf("SEK" to 410.0, "EUR" to 35.0), viewModel.summary.value!!.map { it.unit to it.amount })
    }

    @Test
    fun approvingSendsEachSelectedClaimsNewStateAndReloads() {
        val viewModel = loadedJanuary()
        val claims = viewModel.expenseItems.value!!.flatMap { it.results }
        claims.filter { it.id == 4001 || it.id == 4002 }.forEach { it.modified = true }

        viewModel.buildTotalsSummary()
        assertEquals(2, viewModel.totals.value!!.countExpenses)
        viewModel.setSelectedAction(approved = false, attested = false, expenseActionType = ExpenseApprovalStatus.approve)
        viewModel.executeSelectedAction()

        assertTrue(server.awaitRequest("SetExpenseState ").let { it.contains("\"expenseId\":4001") && it.contains("\"state\":1") })
        assertTrue(server.awaitRequest("SetAllowanceState ").let { it.contains("\"allowanceId\":4002") && it.contains("\"state\":1") })
        await { server.requests().filter { it.contains("GetExpenseHistoryForUser") }.takeIf { it.size == 2 } }
        assertTrue(server.requests().none { it.contains("\"expenseId\":4003") })
    }
}
