/*
 * Holds two TelvoRo values, a replacement and a current one, as one immutable value.
 */
package toolinstallation

import app.tool.TelvoRo

data class ToolInstallationDataContainer(
        val replacementTelvoRo: TelvoRo,
        val currentTelvoRo: TelvoRo
)
