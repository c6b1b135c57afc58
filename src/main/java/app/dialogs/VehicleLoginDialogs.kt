/*
 * Declares the modal messages shown during vehicle login and driver assignment, each taking an
 * Android Context plus callbacks for the user's answer. Methods with onConfirm and onCancel pose a
 * two-way choice. Methods with a single onDone only report an outcome and hand control back
 * through that one callback.
 */
package app.dialogs

import android.content.Context

interface VehicleLoginDialogs {
    fun showVehicleNotFound(context: Context, registrationNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showDeviceNotFound(context: Context, onDone: () -> Unit)
    fun showLogOutConfirmation(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showLogOutReport(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    /**
     * Takes two values to show, the machine text and the partner company name; the shown
     * implementation substitutes them in that order into one message.
     */
    fun showBraroVelReport(context: Context, machineRepresentation: String, partnerCompany: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showSetAsDriverConfirmation(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showSetAsDriverSuccess(context: Context, machineRepresentation: String, onDone: () -> Unit)
    fun showDriverAlreadyExists(context: Context, machineRepresentation: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showDeviceNotInstalled(context: Context, deviceCode: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showDeviceCodeNoAccess(context: Context, deviceCode: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showRegistrationNumberNoAccess(context: Context, registrationNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit)
    fun showEmailSentToAdmin(context: Context, onDone: () -> Unit)
    fun showEmailNotSentToAdmin(context: Context, onDone: () -> Unit)
}
