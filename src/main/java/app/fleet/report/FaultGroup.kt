package app.fleet.report

import ww.c_2

class FaultGroup {

    @c_2("Description")
    val description: String? = null

    /**
     * Null rather than empty when no codes are present.
     */
    @c_2("Codes")
    val codes: List<String>? = null
}
