/*
 * Contract for car-related prompts; each method shows a dialog and reports the user's choice
 * through the callbacks passed in.
 */
package app.dialogs4

import android.content.Context

interface CarDialogs {
    /**
     * Offers three car-use choices, each mapped to its own callback, plus a cancel callback.
     */
    fun showMachineUsageDialog (context : Context,
                                companyBenefitCarAction : () -> Unit,
                                companyCarAction : () -> Unit,
                                privateCarAction : () -> Unit,
                                onCancel: () -> Unit )
    fun showMyCarInfoEmptyWarning(context : Context,
                                 onPositive : () -> Unit,
                                  onNegative : () -> Unit)
    fun showStealthModeInfo(context: Context, onOk : () -> Unit)
    /**
     * Three trip-type choices, each with its own callback.
     */
    fun showDefaultTripTypeDialog(context : Context,
                                  workTitleAction : () -> Unit,
                                  privateTitleAction : () -> Unit,
                                  fromWorkScheduleAction : () -> Unit)
}
