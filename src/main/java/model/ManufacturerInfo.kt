package model

import ww.c_2

class ManufacturerInfo {

    /**
     * Nullable and starts null, so callers must handle a missing manufacturer.
     */
    @c_2("Manufacturer")
    var manufacturer: String? = null
        private set

}
