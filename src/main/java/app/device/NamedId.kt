/*
 * Pairs an integer id, 0 when absent, with a name read from JSON.
 */
package app.device

import com.google.gson.annotations.SerializedName

class NamedId {

  @SerializedName("Id")
  var id: Int = 0
    private set

  @SerializedName("Name")
  var name: String? = null
    private set

  companion object
}
