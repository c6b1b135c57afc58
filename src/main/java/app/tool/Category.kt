package app.tool

import ww.c_2

class Category {
    /**
     * The companion object is named DEFAULT and has no members.
     */
    companion object DEFAULT

    @c_2("Key")
    var key: String = String()
    @c_2("Name")
    var name: String? = null
}
