package unreachedrest

import app.data.expense.ExpenseRepository
import app.di.ApprovalStatus
import expenses2.ExpenseSource
import java.lang.reflect.Proxy
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import app.fleet2.ApprovalStatus as ClaimState

/** The expenses tabs: each tab's ExpensesViewModel injects the source named for its approval state. */
@RunWith(RobolectricTestRunner::class)
class ExpenseSourcesTest {

    @Test
    fun eachTabLoadsTheClaimsOfItsOwnState() {
        val asked = mutableListOf<Any?>()
        val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExpenseRepository::class.java)) { _, method, args ->
            if (method.name == "getExpenseList") asked += args[2]
            null
        } as ExpenseRepository
        loadKoinModules(module { single { repository } })
        val koin = GlobalContext.get()
        for (tab in ApprovalStatus.values()) koin.get<ExpenseSource>(named(tab.value)).fetchExpenses(Date(), Date())
        assertEquals(listOf(ClaimState.notApproved, ClaimState.approved, ClaimState.attested), asked)
    }
}
