/*
 * Sends an approval status for each claim in a batch and reports one combined outcome when every
 * request has finished. submitExpenses cancels any earlier batch, resets the shared outcome fields
 * and starts one request per claim, with results delivered on the Android main thread. Each
 * handler records its outcome, logs analytics on success and drops its request from
 * pendingDisposables; whichever empties that list calls onComplete.
 */
package expenses2

import app.analytics.AnalyticsApi
import app.fleet2.ApprovalStatus
import app.fleet2.CostType
import app.expense.Claim
import io.reactivex.disposables.Disposable
import app.data.expense.ExpenseRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExpenseSubmitter(
  private val expenseService: ExpenseRepository,
  private val analytics: AnalyticsApi,
) {
  /**
   * Requests still in flight for the current batch; when this list reaches zero, onComplete is
   * called.
   */
  private val pendingDisposables = mutableListOf<Disposable>()
  /**
   * Set to false only when a request reports false; an error alone leaves it true and is reported
   * through lastError instead.
   */
  private var allSucceeded = true
  private var lastError: Throwable? = null

  fun disposeAll() {
    pendingDisposables.forEach { it.dispose() }
    pendingDisposables.clear()
  }

  fun submitExpenses(
    expensesList: List<Claim>,
    expenseStatus: ApprovalStatus,
    onComplete: ((Boolean, Throwable?) -> Unit)?,
  ) {
    // Disposing the previous batch stops its handlers from running and changing the fields reset
    // just below.
    disposeAll()
    allSucceeded = true
    lastError = null
    for (e in expensesList) {
      // Each callback removes its own request from the pending list, so it holds a reference to it.
      var d: Disposable? = null
      // Expenses go through updateNote and allowances through addNote; a claim of any other kind
      // starts no request and is left out of the outcome.
      if (e.kind == CostType.expense) {
        d = expenseService.updateNote(expenseStatus.value, "", e.id)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { result -> handleResult(result, expenseStatus, e.kind, d, onComplete) },
            { err -> handleError(err, d, onComplete) },
          )
        pendingDisposables.add(d)
      } else if (e.kind == CostType.allowance) {
        d = expenseService.addNote(expenseStatus.value, "", e.id)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { result -> handleResult(result, expenseStatus, e.kind, d, onComplete) },
            { err -> handleError(err, d, onComplete) },
          )
        pendingDisposables.add(d)
      }
    }
    // Covers a batch that started no request, such as an empty list: onComplete then fires at once
    // with true and no error. Otherwise requests are pending and this does nothing.
    completeIfDone(null, onComplete)
  }

  private fun kindLabel(kind: CostType) = when (kind) {
    CostType.unspecified -> "Unspecified"
    CostType.expense -> "Expense"
    CostType.allowance -> "Allowance"
  }

  private fun trackApproved(kind: CostType) {
    analytics.logEvent("ExpensesApprove", hashMapOf("ExpenseKind" to kindLabel(kind)))
  }

  private fun trackUnapproved(kind: CostType) {
    analytics.logEvent("ExpensesUnapprove", hashMapOf("ExpenseKind" to kindLabel(kind)))
  }

  private fun trackAttested(kind: CostType) {
    analytics.logEvent("ExpensesAttest", hashMapOf("ExpenseKind" to kindLabel(kind)))
  }

  private fun trackExported(kind: CostType) {
    analytics.logEvent("ExpensesExport", hashMapOf("ExpenseKind" to kindLabel(kind)))
  }

  private fun trackStatus(status: ApprovalStatus, kind: CostType) {
    // Statuses other than these four log nothing.
    when (status) {
      ApprovalStatus.notApproved -> trackUnapproved(kind)
      ApprovalStatus.approved -> trackApproved(kind)
      ApprovalStatus.attested -> trackAttested(kind)
      ApprovalStatus.exported -> trackExported(kind)
      else -> {}
    }
  }

  private fun handleResult(
    result: Boolean,
    status: ApprovalStatus,
    kind: CostType,
    disposable: Disposable?,
    onComplete: ((Boolean, Throwable?) -> Unit)?,
  ) {
    if (result) {
      trackStatus(status, kind)
    } else {
      allSucceeded = false
    }
    completeIfDone(disposable, onComplete)
  }

  private fun handleError(
    err: Throwable,
    disposable: Disposable?,
    onComplete: ((Boolean, Throwable?) -> Unit)?,
  ) {
    // Only the first error is kept; later ones are dropped.
    if (lastError == null) lastError = err
    completeIfDone(disposable, onComplete)
  }

  // Reports the overall outcome once no request is pending any more.
  private fun completeIfDone(
    disposable: Disposable?,
    onComplete: ((Boolean, Throwable?) -> Unit)?,
  ) {
    // submitExpenses passes null here, as it has no request of its own to remove.
    if (disposable != null) pendingDisposables.remove(disposable)
    if (pendingDisposables.size <= 0 && onComplete != null) {
      onComplete(allSucceeded, lastError)
    }
  }
}
