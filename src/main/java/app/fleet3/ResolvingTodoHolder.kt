package app.fleet3

import model.TodoItem
import io.reactivex.disposables.Disposable

/**
 * quaraTix is fixed at construction. Both Disposable slots start null and are assigned later.
 */
class ResolvingTodoHolder(
    val quaraTix: TodoItem
) {
    var primary: Disposable? = null
    var secondary: Disposable? = null
}
