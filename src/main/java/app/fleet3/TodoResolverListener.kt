package app.fleet3

import model.OperationResult
import model.TodoItem

/**
 * Every callback passes the resolver, so one listener can serve several resolvers. Scheduled
 * callbacks fire on the scheduling call, and Started callbacks fire once the delay has elapsed.
 */
interface TodoResolverListener {

    fun onSingleScheduled(tracker: TodoResolver, todo: TodoItem, seconds: Int)

    fun onSingleStarted(tracker: TodoResolver, todo: TodoItem)

    fun onResolveResult(tracker: TodoResolver, todo: TodoItem, result: OperationResult)

    fun onGroupScheduled(tracker: TodoResolver, todo: TodoItem, seconds: Int)

    fun onGroupStarted(tracker: TodoResolver, todo: TodoItem)

    fun onError(tracker: TodoResolver, todo: TodoItem, error: Throwable)

    fun onCompleted(tracker: TodoResolver, todo: TodoItem)

    fun onDismissed(tracker: TodoResolver, todo: TodoItem)
}
