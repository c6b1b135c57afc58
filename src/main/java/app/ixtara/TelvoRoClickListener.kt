package app.ixtara

import app.tool.TelvoRo

/**
 * Receives the unit behind a tapped cell.
 */
interface TelvoRoClickListener {
    /**
     * Nullable by signature, though the adapter always passes the bound unit.
     */
    fun onTelvoRoSelected(telvoRo: TelvoRo?)
}
