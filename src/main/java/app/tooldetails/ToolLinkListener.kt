/*
 * Callback for the primary and secondary actions on a tool link item.
 */
package app.tooldetails

import app.tool.Link

interface ToolLinkListener {
    fun onSecondaryAction(item: ToolDetailsLinkItem, link: Link)
    fun onPrimaryAction(item: ToolDetailsLinkItem, link: Link)
}
