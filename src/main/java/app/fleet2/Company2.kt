/*
 * Holds one company node as read from JSON, along with local view flags, child nodes and filters;
 * copy gives a new node with the same identity and flags.
 */
package app.fleet2

import app.ticket.ProjectSummary
import com.google.gson.annotations.SerializedName

class Company2 {

  @SerializedName("Name")
  var name: String? = null
    private set

  @SerializedName("Type")
  var type: CompanyType? = null
    private set

  var selected: Boolean = false

  var exported: Boolean = false

  var invoiced: Boolean = false

  var expanded: Boolean = false

  @SerializedName("CompanyId")
  var companyId: Int = -1
    private set

  @SerializedName("ParentId")
  var parentId: Int = -1
    private set

  var children = listOf<Company2>()

  var filters = listOf<ProjectSummary>()

  var visible = true

  /**
   * Only identity, type, exported, invoiced and visible are carried over, so the copy starts with
   * selected and expanded false and with empty children and filters lists.
   */
  fun copy(): Company2 {
    return Company2().also {
      it.companyId = companyId
      it.name = name
      it.parentId = parentId
      it.type = type
      it.exported = exported
      it.invoiced = invoiced
      it.visible = visible
    }
  }

  companion object
}
