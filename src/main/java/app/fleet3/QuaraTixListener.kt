package app.fleet3

import model.OperationResult
import model.TodoItem

/**
 * Every callback passes the resolver, so one listener can serve several resolvers. Scheduled
 * callbacks fire on the scheduling call, and Started callbacks fire once the delay has elapsed.
 */
interface QuaraTixListener {

    fun onSingleScheduled(tracker: QuaraTixResolver, todo: TodoItem, seconds: Int)

    fun onSingleStarted(tracker: QuaraTixResolver, todo: TodoItem)

    fun onResolveResult(tracker: QuaraTixResolver, todo: TodoItem, result: OperationResult)

    fun onGroupScheduled(tracker: QuaraTixResolver, todo: TodoItem, seconds: Int)

    fun onGroupStarted(tracker: QuaraTixResolver, todo: TodoItem)

    fun onError(tracker: QuaraTixResolver, todo: TodoItem, error: Throwable)

    fun onCompleted(tracker: QuaraTixResolver, todo: TodoItem)

    fun onDismissed(tracker: QuaraTixResolver, todo: TodoItem)
}
