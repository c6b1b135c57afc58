/*
 * Starts the expense-type list, expense details and allowance details screens from a fragment, and
 * lets those screens finish with a result code. Each start uses its own request code so the
 * fragment's onActivityResult can tell which screen returned. The details screens receive their
 * input as a JSON string extra, written by the put…Extra helpers and read back by the
 * get…FromIntent helpers. Both sides must use the same key and class, because the extra is only a
 * Gson string.
 */
package app.expenses

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.expensesmodule.allowancedetails.AllowanceDetailsActivity
import com.tortevio.unified.mvvm.expensesmodule.expensedetails.ExpenseDetailsActivity
import com.tortevio.unified.mvvm.expensesmodule.expensetypeslist.KExpenseTypesListActivity
import com.google.gson.Gson
import app.expense.AllowanceRate
import app.expense.ExpenseRate

class ExpenseNavigator {
    companion object ExpenseNavigatorCompanion {
        /**
         * The request codes 8013, 8014 and 8015 are distinct, so one fragment can route the three
         * results apart.
         */
        const val ExpenseTypesRequestCode = 8013

        const val ExpenseDetailsRequestCode =
            8014

        const val AllowanceDetailsRequestCode =
            8015

        /**
         * The result codes 10 and 11 are neither Activity.RESULT_OK (-1) nor RESULT_CANCELED (0),
         * so callers must compare against these constants. A screen closed with Back and no
         * setResult reports RESULT_CANCELED.
         */
        const val ExpenseDetailsResultCodeSaved = 10

        const val ExpenseDetailsResultCodeDeleted = 11

        const val ExpenseTypesResultCodeSaved = 10

        /**
         * Saved and selected share the value 10, so a caller cannot tell them apart by result code
         * alone.
         */
        const val ExpenseTypesResultCodeSelected = 10

        const val AllowanceDetailsResultCodeSaved = 10

        const val AllowanceDetailsResultCodeDeleted = 11

        // ---------------- ExpenseTypes ----------------
        fun startExpenseTypesList(context: Context?, fragment: Fragment) {
            val intent = Intent(context, KExpenseTypesListActivity::class.java)
            // Starting through the fragment delivers the result to that fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, ExpenseTypesRequestCode)
        }

        fun finishExpenseTypesSaved(activity: Activity) {
            val resultData = Intent()
            // setResult has to come before finish, because the result handed back to the caller is
            // the one set when the activity finishes.
            activity.setResult(ExpenseTypesResultCodeSaved, resultData)
            activity.finish()
        }

        fun finishExpenseTypesSelected(activity: Activity) {
            val resultData = Intent()
            activity.setResult(ExpenseTypesResultCodeSelected, resultData)
            activity.finish()
        }

        // ---------------- ExpenseDetails ----------------
        fun startExpenseDetails(
            context: Context?,
            fragment: Fragment,
            expenseType: ExpenseRate?,
            expenseTypeDescription: String?,
            expenseId: Int?,
            expenseDetailsActionType: DetailsActionType
        ) {
            val intent = Intent(context, ExpenseDetailsActivity::class.java)

            // The input is sent as JSON. For example, id 5 with action edit and no rate or
            // description becomes {"ExpenseId":5,"ExpenseDetailsActionType":"edit"}, since Gson
            // drops null fields and writes enums by name.
            val expenseDetailsInput = ExpenseTypeInput(
                expenseType = expenseType,
                expenseTypeDescription = expenseTypeDescription,
                expenseId = expenseId,
                expenseDetailsActionType = expenseDetailsActionType
            )
            putExpenseDetailsExtra(intent, expenseDetailsInput)
            fragment.startActivityForResult(intent, ExpenseDetailsRequestCode)
        }

        fun finishExpenseDetailsDeleted(activity: Activity) {
            val resultData = Intent()
            // Deleted uses code 11, which differs from saved (10), so the caller can tell a
            // removal from an update.
            activity.setResult(ExpenseDetailsResultCodeDeleted, resultData)
            activity.finish()
        }

        fun finishExpenseDetailsSaved(activity: Activity) {
            val resultData = Intent()
            activity.setResult(ExpenseDetailsResultCodeSaved, resultData)
            activity.finish()
        }

        // ---------------- AllowanceDetails ----------------

        fun startAllowanceDetails(
            context: Context?,
            fragment: Fragment,
            allowanceType: AllowanceRate?,
            allowanceTypeDescription: String?,
            allowanceId: Int?,
            allowanceDetailsActionType: DetailsActionType
        ) {
            val intent = Intent(context, AllowanceDetailsActivity::class.java)

            // Built the same way as the expense input, but it is stored under the allowance key
            // and read back with getAllowanceDetailsFromIntent.
            val allowanceDetailsInput = AllowanceTypeInput(
                allowanceType = allowanceType,
                allowanceTypeDescription = allowanceTypeDescription,
                allowanceId = allowanceId,
                allowanceDetailsActionType = allowanceDetailsActionType
            )

            putAllowanceDetailsExtra(intent, allowanceDetailsInput)
            fragment.startActivityForResult(intent, AllowanceDetailsRequestCode)
        }

        fun finishAllowanceDetailsDeleted(activity: Activity) {
            val resultData = Intent()
            activity.setResult(AllowanceDetailsResultCodeDeleted, resultData)
            activity.finish()
        }

        fun finishAllowanceDetailsSaved(activity: Activity) {
            val resultData = Intent()
            activity.setResult(AllowanceDetailsResultCodeSaved, resultData)
            activity.finish()
        }

        /**
         * putExpenseDetailsExtra and getExpenseDetailsFromIntent both use this key, and they must
         * agree on it for the round trip to work.
         */
        private const val keyExpenseDetailsInputDataContainer =
            "EXTRA_EXPENSE_DETAILS_INPUT_DATA_CONTAINER_KEY"

        /**
         * Returns null when the intent is null or has no such extra, because Gson returns null for
         * null JSON. Otherwise it rebuilds the input sent by startExpenseDetails.
         */
        fun getExpenseDetailsFromIntent(intent: Intent?): ExpenseTypeInput? {
            if (intent == null) return null
            val json: String? = intent.getStringExtra(keyExpenseDetailsInputDataContainer)

            return Gson().fromJson<ExpenseTypeInput>(
                json,
                ExpenseTypeInput::class.java
            )
        }

        fun putExpenseDetailsExtra(data: Intent, modelInputDataContainer: ExpenseTypeInput?) {
            // A null container writes no extra at all, so the reader gets null.
            if (modelInputDataContainer != null)
                data.putExtra(
                    keyExpenseDetailsInputDataContainer,
                    Gson().toJson(modelInputDataContainer)
                )
        }

        /**
         * Has its own key, distinct from the expense key, so the two extras never overwrite each
         * other on one intent.
         */
        private const val keyAllowanceDetailsInputDataContainer =
            "EXTRA_ALLOWANCE_DETAILS_INPUT_DATA_CONTAINER_KEY"

        /**
         * Follows the same null rules as getExpenseDetailsFromIntent but decodes into
         * AllowanceTypeInput.
         */
        fun getAllowanceDetailsFromIntent(intent: Intent?): AllowanceTypeInput? {
            if (intent == null) return null
            val json: String? = intent.getStringExtra(keyAllowanceDetailsInputDataContainer)

            return Gson().fromJson<AllowanceTypeInput>(
                json,
                AllowanceTypeInput::class.java
            )
        }

        fun putAllowanceDetailsExtra(data: Intent, modelInputDataContainer: AllowanceTypeInput?) {
            if (modelInputDataContainer != null)
                data.putExtra(
                    keyAllowanceDetailsInputDataContainer,
                    Gson().toJson(modelInputDataContainer)
                )
        }
    }
}
