/*
 * Declares the camera, storage and photo-source dialogs. Each takes a Context to show in and
 * nullable button callbacks. Only the photo choice also takes its title and message from the
 * caller.
 */
package app.dialogs5

import android.content.Context

interface PermissionDialogs {
    fun showCameraUsageError(context: Context, onOk: (() -> Unit)?)
    fun showStorageServicesDialog(context: Context, onEnable: (() -> Unit)?, onCancel: (() -> Unit)?)
    fun showStorageUsageError(context: Context, onOk: (() -> Unit)?)
    fun showPhotoOptionsDialog(context: Context, title: String, message: String, onCapture: (() -> Unit)?, onSelect: (() -> Unit)?)
    fun showNoCameraDialog(context: Context, onOk: (() -> Unit)?)
    fun showEnableCameraDialog(context: Context, onEnable: (() -> Unit)?, onCancel: (() -> Unit)?)
}
