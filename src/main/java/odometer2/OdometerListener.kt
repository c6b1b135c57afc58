/*
 * Callbacks for dismissing or confirming an odometer prompt.
 */
package odometer2

interface OdometerListener {
    fun onDismissed()
    fun onConfirmed()
}
