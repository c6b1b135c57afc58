package app.tool

import app.fleet2.ObjectType
import ww.c_2

class HomeLocation {
    /**
     * homeLocationId stays -1 until set; type starts as unspecified but may be set to null.
     */
    @c_2("HomeLocationId")
    var homeLocationId: Int = -1
    @c_2("Name")
    var name: String? = null
    @c_2("Type")
    var type: ObjectType? = ObjectType.unspecified
}
