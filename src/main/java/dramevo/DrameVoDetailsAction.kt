package dramevo

/**
 * Same as DrameVoAction without delete, with the same value numbers.
 */
enum class DrameVoDetailsAction(val value: Int) {
    add(0),
    edit(1)
}
