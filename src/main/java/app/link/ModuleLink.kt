package app.link

import app.fleet2.ApplicationModule
import ww.c_2

/**
 * Setters are private. module starts as ApplicationModule.unknown and link as null.
 */
class ModuleLink {

    @c_2("Link")
    var link: String? = null
        private set

    @c_2("Module")
    var module: ApplicationModule = ApplicationModule.unknown
        private set
}
