package dramevo

/**
 * Each action carries a fixed integer in value. add and edit match DrameVoDetailsAction's
 * numbers.
 */
enum class DrameVoAction(val value: Int) {
    add(0),
    edit(1),
    delete(2)
}
