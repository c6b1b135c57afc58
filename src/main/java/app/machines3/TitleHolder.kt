/*
 * Holder of an optional title that Gson maps to the JSON key "Title".
 */
package app.machines3

import com.google.gson.annotations.SerializedName

class TitleHolder {
    @SerializedName("Title")
    var title: String? = null
}
