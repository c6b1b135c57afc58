/*
 * Callbacks ToolsAdapter fires for taps on a tool row and its parts.
 */
package app.tools2

import app.tool.Tool

interface ToolActionListener {

    fun onToolOptionsClicked(tool: Tool?)

    fun onToolAssignClicked(tool: Tool?)

    fun onDrameVoClicked(tool: Tool?)

    fun onToolRowClicked(tool: Tool?)

}
