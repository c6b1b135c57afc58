package app.tool

import ww.c_2

class Label {
    /**
     * serialNumber is nullable and is the class's only field.
     */
    @c_2("SerialNumber")
    val serialNumber: String? = null
}
