/*
 * Returns date-sorted copies of deduction and claim lists, each through its own private
 * comparator.
 */
package expenses2

import app.expense.Claim
import app.expense.Deduction

class ExpenseSorter {
  fun sortDeductions(deductionsList: List<Deduction>): List<Deduction> =
    deductionsList.sortedWith(DeductionComparator())

  fun sortExpenses(expensesList: List<Claim>): List<Claim> =
    expensesList.sortedWith(ExpenseComparator())

  // Oldest deduction first.
  private class DeductionComparator : Comparator<Deduction> {
    override fun compare(a: Deduction, b: Deduction): Int {
      return compareValues(a.deductionDate, b.deductionDate)
    }
  }

  // Newest expense first.
  private class ExpenseComparator : Comparator<Claim> {
    override fun compare(a: Claim, b: Claim): Int {
      // Swapping the arguments reverses the order; as compareValues ranks null below any date,
      // claims without a date land last, while deductions without one come first.
      return compareValues(b.expenseDate, a.expenseDate)
    }
  }
}
