package app.expense

import ww.c_2

/** What expense and allowance rates share: the name, the amount and whether it is chosen. */
open class BaseExpenseType {
    @c_2("Name")
    var name: String? = null

    @c_2("Amount")
    var amount: Double? = null

    @c_2("IsSelected")
    var isSelected: Boolean = false

    /** The name as a list shows it. */
    val title: String? get() = name
}
