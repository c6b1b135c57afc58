/*
 * Declares the dialogs shown around a partner login. The error messages each take one OK callback,
 * and the logout question takes confirm and cancel callbacks; every callback may be null.
 */
package dialogs2

import android.content.Context

interface PartnerAuthDialogs {
    fun showMissingDriverIdentityError(context: Context, onOk: (() -> Unit)?)
    fun showLoginFailedError(context: Context, loginFailInfo: String, onOk: (() -> Unit)?)
    fun showIncorrectDriverIdentityError(context: Context, onOk: (() -> Unit)?)
    fun showNotDriverOfPartnerError(context: Context, partnerCompany: String, internalRegistrationNumber: String, onOk: (() -> Unit)?)
    fun showDriverOfAnotherMachineError(context: Context, partnerCompany: String, internalRegistrationNumber: String, partnerRegistrationNumber: String, onOk: (() -> Unit)?)
    /**
     * The only dialog with two callbacks, one for each answer to a yes-or-no question.
     */
    fun showLogoutConfirmation(context: Context, partnerCompany: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    fun showLoginCredentialsIncorrectError(context: Context, partnerCompany: String, extraInfo: String?, onOk: (() -> Unit)?)
}
