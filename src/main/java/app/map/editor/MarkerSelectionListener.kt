/*
 * Receives click and dismiss events, each passing the affected marker editor.
 */
package app.map.editor

interface MarkerSelectionListener {

    fun onMarkerClick(marker: MapMarkerEditor)

    fun onMarkerDismiss(editor: MapMarkerEditor)
}
