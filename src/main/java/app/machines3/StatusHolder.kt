/*
 * Mutable ApplicationModule status, starting at unknown, with an enabled flag that defaults to
 * false.
 */
package app.machines3

import app.fleet2.ApplicationModule

class StatusHolder {
    var status: ApplicationModule = ApplicationModule.unknown
    var enabled: Boolean = false
}
