package app.device

import ww.c_2

class NamedId {

  /**
   * Read-only from outside. The id is 0, not null, when unset.
   */
  @c_2("Id")
  var id: Int = 0
    private set

  @c_2("Name")
  var name: String? = null
    private set

  companion object
}
