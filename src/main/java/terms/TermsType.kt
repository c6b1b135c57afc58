/*
 * Terms screen modes; the SerializedName strings are what Gson writes into intents.
 */
package terms

import com.google.gson.annotations.SerializedName

enum class TermsType (val value : Int) {

    @SerializedName("-1")
    unspecified(value = -1),

    @SerializedName("0")
    approve(value = 0),

    @SerializedName("1")
    undoApprove(value = 1),

}
