/*
 * Names filter kinds by their JSON strings. Because filterDataType uses an exhaustive when, each
 * new constant needs its own branch.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FilterKind(val value: String) {

  @SerializedName("Categories")
  categories("Categories");

  val filterDataType get() = when (this) {
    categories -> FilterValueType.typeInt
  }
}
