package model

import ww.c_2

class ModelInfo {

    /**
     * Starts null; the setter is private, so only this class writes it.
     */
    @c_2("Model")
    var model: String? = null
        private set

}
