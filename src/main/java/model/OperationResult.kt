package model

import ww.c_2

class OperationResult {

    @c_2("Message")
    var message: String? = null
        private set

    /**
     * Defaults to false, so an unset value reads as failure.
     */
    @c_2("IsSuccess")
    var success: Boolean = false
        private set

}
