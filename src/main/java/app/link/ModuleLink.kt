/*
 * Gson model pairing a link with its module; setters are private, so values arrive through
 * deserialization.
 */
package app.link

import app.fleet2.ApplicationModule
import com.google.gson.annotations.SerializedName

class ModuleLink {

    @SerializedName("Link")
    var link: String? = null
        private set

    /**
     * Keeps ApplicationModule.unknown when the JSON has no Module field.
     */
    @SerializedName("Module")
    var module: ApplicationModule = ApplicationModule.unknown
        private set
}
