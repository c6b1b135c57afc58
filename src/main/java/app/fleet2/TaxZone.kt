/*
 * Zone codes used by TaxPassage. Its zone field starts as unspecified, through the no-argument
 * constructor, and keeps that value unless Gson reads a Zone field.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Numeric values -1 to 5 equal the SerializedName strings above them.
  */
 enum class TaxZone(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    stockholmDowntown(0),

    @SerializedName("1")
    stockholmEssingeleden(1),

    @SerializedName("2")
    gothenborg(2),

    @SerializedName("3")
    motalaBridge(3),

    @SerializedName("4")
    sundsvallBridge(4),

    @SerializedName("5")
    skuruBridge(5)
}
