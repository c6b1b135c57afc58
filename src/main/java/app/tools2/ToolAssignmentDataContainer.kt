/*
 * Assignment button flag and tool count; defaults are hidden and zero.
 */
package app.tools2

data class ToolAssignmentDataContainer(val isAssignmentButtonShown: Boolean = false, val assignmentToolsCount: Int = 0)
