/*
 * Maps each AlertResolution to a fixed English label that is returned as is, not passed through
 * normalize.
 */
package adapters

import app.fleet2.AlertResolution

fun AlertResolution.resolveLabel(): String = when (this) {
    AlertResolution.resolve -> "Resolve"
    AlertResolution.postpone -> "Postpone"
    AlertResolution.skip -> "Skip"
}
