package model

import ww.c_2

class DescriptionInfo {

    /**
     * Null until set; only this class can assign it.
     */
    @c_2("Description")
    var description: String? = null
        private set

}
