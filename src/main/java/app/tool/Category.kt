/*
 * Gson-mapped category with a non-null key, which starts as String(), and an optional name.
 */
package app.tool

import com.google.gson.annotations.SerializedName

class Category {
    companion object DEFAULT

    @SerializedName("Key")
    var key: String = String()
    @SerializedName("Name")
    var name: String? = null
}
