/*
 * Callback for send toggle changes, with the builder and the new state.
 */
package app.overview

interface TripReportListener {
    fun onSendToggled(reportBuilder: TripReportBuilder, checked: Boolean)
}
