package expenses2

import app.data.expense.ExpenseRepository
import app.expense.Claim
import app.fleet2.ApprovalStatus
import java.util.Date
import io.reactivex.Single

/**
 * The claims that one tab of the expenses overview lists for a date range. The program's Koin
 * definitions name one source per approval state (app.di.ApprovalStatus names their qualifiers).
 */
interface ExpenseSource {
    fun fetchExpenses(start: Date, end: Date): Single<List<Claim>>
}

/** Claims of the range in one approval state. */
open class StateExpenseSource(
    private val repository: ExpenseRepository,
    private val state: ApprovalStatus,
) : ExpenseSource {
    override fun fetchExpenses(start: Date, end: Date): Single<List<Claim>> =
        repository.getExpenseList(start, end, state)
}

class NotApprovedExpenseSource(repository: ExpenseRepository) : StateExpenseSource(repository, ApprovalStatus.notApproved)

class ApprovedExpenseSource(repository: ExpenseRepository) : StateExpenseSource(repository, ApprovalStatus.approved)

class AttestedExpenseSource(repository: ExpenseRepository) : StateExpenseSource(repository, ApprovalStatus.attested)
