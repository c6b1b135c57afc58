package app.mapping

import app.tool.TelvoRo

/**
 * A unit with a low battery gets a link under its battery text: how to fix it, or that a
 * replacement is ordered (statusMessage).
 */
fun TelvoRo.hasLink(): Boolean = lowBattery
