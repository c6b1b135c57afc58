/*
 * Keeps a container's enabled state and its tickets' flagged state in step, either pushing a
 * choice down to the tickets or working it out from them.
 */
package app.workorder.grouping

import app.machines3.OptionListState

public class SelectionUpdater {
  /**
   * Sets the container and every ticket in it to the same value.
   */
  public fun setContainerSelected(ticketsContainer: OptionListState, selected: Boolean) {
    ticketsContainer.enabled = selected
    val iterator = ticketsContainer.options.iterator()
    while (iterator.hasNext()) {
      val ticket = iterator.next()
      ticket.flagged = selected
    }
  }

  /**
   * Recomputes enabled for each container from its tickets and leaves the tickets unchanged.
   */
  public fun refreshContainerSelection(ticketsContainersList: List<OptionListState>) {
    var iterator: Iterator<OptionListState> = ticketsContainersList.iterator()
    while (iterator.hasNext()) {
      val entry = iterator.next()
      // A container is selected only when it has tickets and all of them are flagged.
      var selected = entry.options.size > 0
      val itemIterator = entry.options.iterator()
      while (itemIterator.hasNext()) {
        val ticket = itemIterator.next()
        if (!ticket.flagged) {
          selected = false
          break
        }
      }
      entry.enabled = selected
    }
  }
}
