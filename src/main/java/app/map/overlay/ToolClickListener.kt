/*
 * Receives taps from a tool cell's buttons and link, together with the renderer and the tool.
 */
package app.map.overlay

import app.tool.Tool

interface ToolClickListener {
    fun onReportClick(renderer: ToolOverlayRenderer, tool: Tool)
    fun onAssignClick(renderer: ToolOverlayRenderer, tool: Tool)
    fun onDetailsClick(renderer: ToolOverlayRenderer, tool: Tool)
}
