/*
 * Declares the dialogs a map screen can show. Each one takes a Context plus callbacks, so the
 * caller reacts to the user's choice without building the dialog itself.
 */
package app.map.dialog

import android.content.Context
import com.google.android.gms.maps.GoogleMap

interface MapDialogs {
    fun showLocationError(context: Context, onOk: () -> Unit)
    fun showNoMachineLocation(context: Context, onOk: () -> Unit)
    fun showEnableLocationServices(context: Context, onYes: () -> Unit, onNo: () -> Unit, onCancel: () -> Unit)
    fun showMapSettings(
        context: Context,
        googleMapWrapper: GoogleMap?,
        showCreateLocation: Boolean,
        onCreateLocation: () -> Unit
    )
}
