package app.tool

import ww.c_2

/**
 * Both name and url are nullable and start as null.
 */
class Link {
    @c_2("Name")
    var name: String? = null
    @c_2("Url")
    var url: String? = null
}
