/*
 * Language entry that Gson fills, with a derived id suffix.
 */
package app.profile

import com.google.gson.annotations.SerializedName

class Language(
    @SerializedName("Id")
    val id: String?,
    @SerializedName("NativeName")
    val nativeName: String?
) {

    /**
     * Last two characters of id, so "en-GB" gives "GB"; null when id is null or shorter than two.
     */
    val idSuffix: String?
        get() {
            id ?: return null
            if (id.length < 2) return null
            return id.takeLast(2)
        }
}
