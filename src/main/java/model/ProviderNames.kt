package model

import ww.c_2

/**
 * Both lists start null, and only this class can reassign them.
 */
class ProviderNames {

    @c_2("CustomProviderNames")
    var customProviderNames: List<String>? = null
        private set

    @c_2("DefaultProviderNames")
    var defaultProviderNames: List<String>? = null
        private set

}
