/*
 * Lists the two allowance tabs, summary and meals, with integer values 0 and 1.
 */
package app.expenses

enum class AllowanceTab(val value: Int) {
    summary(0),
    meals(1)
}
