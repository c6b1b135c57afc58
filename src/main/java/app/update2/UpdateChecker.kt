/*
 * Contract for starting an update check and setting its result receiver.
 */
package app.update2

interface UpdateChecker {
    fun setListener(listener: UpdateListener?)
    fun start()
}
