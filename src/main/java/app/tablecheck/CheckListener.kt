/*
 * Receives a check row's model and its checked state after a click.
 */
package app.tablecheck

interface CheckListener {
    fun onCheckChanged(adapter: CheckAdapter, checked: Boolean)
}
