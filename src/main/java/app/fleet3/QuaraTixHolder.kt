package app.fleet3

import model.TodoItem
import qz.b_2

/**
 * quaraTix is fixed at construction. Both b_2 slots start null and are assigned later.
 */
class QuaraTixHolder(
    val quaraTix: TodoItem
) {
    var primary: b_2? = null
    var secondary: b_2? = null
}
