package app.expense

import com.google.gson.annotations.SerializedName

/** What expense and allowance rates share: the name, the amount and whether it is chosen. */
open class BaseExpenseType {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Amount")
    var amount: Double? = null

    @SerializedName("IsSelected")
    var isSelected: Boolean = false

    /** The name as a list shows it. */
    val title: String? get() = name
}
