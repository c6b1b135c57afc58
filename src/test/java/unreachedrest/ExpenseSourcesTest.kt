/*
 * Signs in to a local login host as "UC-1001" and asks Koin for one ExpenseSource per
 * ApprovalStatus, named by the status's value. It then checks the claims each source returns and
 * the state number each one sent.
 */
package unreachedrest

import app.di.ApprovalStatus
import expenses2.ExpenseSource
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import standin.selectStandIn
import standin.startLoginHost

/** The expenses tabs: each tab's ExpensesViewModel injects the source named for its approval state (the program's AppModule). */
@RunWith(RobolectricTestRunner::class)
class ExpenseSourcesTest {

    @Test
    fun eachTabLoadsTheClaimsOfItsOwnState() {
        val server = startLoginHost()
        try {
            selectStandIn(server, "UC-1001")
            val koin = GlobalContext.get()
            // Each tab fetches the whole range from the epoch to now, and the host answers every
            // state with three claims.
            for (tab in ApprovalStatus.values()) {
                val claims = koin.get<ExpenseSource>(named(tab.value)).fetchExpenses(Date(0), Date()).blockingGet()
                assertEquals(3, claims.size)
            }
            // Requests are kept in sending order, so the expected "0", "1", "2" also needs the
            // loop's enum order to match, and a request without a "state" number fails on !!.
            val states = server.requests().filter { it.contains("GetExpenseHistoryForUser") }
                .map { Regex("\"state\":(\\d+)").find(it)!!.groupValues[1] }
            assertEquals(listOf("0", "1", "2"), states)
        } finally {
            server.stop()
        }
    }
}
