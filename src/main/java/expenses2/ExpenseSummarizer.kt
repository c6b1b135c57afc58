package expenses2

import app.expense.Claim
import app.machines3.Measurement

/** Totals of claims, one per currency in the order the currencies first appear; a claim without an amount adds nothing. */
class ExpenseSummarizer {
    fun summarizeExpenses(expensesList: List<Claim>): List<Measurement> =
        expensesList.groupBy { it.currency }.map { (currency, claims) ->
            Measurement().apply {
                unit = currency
                amount = claims.sumOf { it.totalAmount ?: 0.0 }
            }
        }
}
