package app.fleet.report

import ww.c_2

/**
 * Declares no constructor values; every field starts at its default until something else fills it.
 */
class OfficeInfo {

    @c_2("Name")
    val name: String? = null

    /**
     * Defaults to -1 rather than null, so a missing id reads as -1.
     */
    @c_2("OfficeId")
    val officeId: Int = -1
}
