/*
 * Callback fired when a tool unit is chosen; the unit may be null.
 */
package app.toolunits

import app.tool.TelvoRo

interface ToolUnitClickListener {
    fun onTelvoRoSelected(telvoRo: TelvoRo?)
}
