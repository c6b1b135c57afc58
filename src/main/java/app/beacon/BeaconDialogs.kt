package app.beacon

import android.content.Context

/**
 * Dialogs for assigning and unassigning a beacon. Every callback is optional. The presenter runs
 * the same callback for a cancel or OK button and for dismissal, so callers need not handle
 * dismissal separately.
 */
interface BeaconDialogs {
    
    /**
     * Shows dialog when assigning a beacon that's already assigned to another user.
     * Options: Unassign from other user, Cancel, Assign to my user
     */
    fun showAssignConflictDialog(
        context: Context,
        driverName: String,
        onUnassign: (() -> Unit)?,
        onAssign: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    
    /**
     * Shows success dialog after assigning beacon to my user.
     */
    fun showAssignedSuccessfully(context: Context, onOk: (() -> Unit)?)
    
    /**
     * Shows dialog asking which user the beacon should be assigned to.
     * Options: Assign to my user, Assign to other user (if enabled), Cancel
     */
    fun showAssignConfirmation(
        context: Context,
        onAssignToMe: (() -> Unit)?,
        showOtherUserOption: Boolean,
        onAssignToOther: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    
    /**
     * Shows success dialog after unassigning from other user.
     */
    fun showUnassignedFromOther(
        context: Context,
        fromUserName: String,
        onOk: (() -> Unit)?
    )
    
    /**
     * Shows error when trying to assign but beacon is already assigned to another user.
     */
    fun showAlreadyAssignedError(
        context: Context,
        driverName: String,
        onOk: (() -> Unit)?
    )
    
    /**
     * Shows success dialog after unassigning from my user.
     */
    fun showUnassignedFromMine(context: Context, onOk: (() -> Unit)?)
    
    /**
     * Shows dialog when beacon is already assigned to my user.
     * Options: Unassign, Cancel (no Assign button)
     */
    fun showAlreadyAssignedToMe(
        context: Context,
        onUnassign: (() -> Unit)?,
        onCancel: (() -> Unit)?
    )
    
    /**
     * Shows success dialog after assigning beacon to a different user.
     */
    fun showAssignedToOtherSuccess(
        context: Context,
        userName: String,
        onOk: (() -> Unit)?
    )
}
