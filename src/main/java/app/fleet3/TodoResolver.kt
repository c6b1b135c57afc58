package app.fleet3

import adapters.hasMultipleDrivers
import adapters.resolveLabel
import adapters.typeTitle
import app.analytics.AnalyticsApi
import app.fleet.repository.FleetRepository
import app.fleet2.AlertResolution
import app.fleet2.WarningType
import model.TodoItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * delaySeconds is the wait in seconds between scheduling and sending the request, and it is also
 * passed to the scheduled callbacks.
 */
class TodoResolver(
    private val delaySeconds: Int
) : KoinComponent {

    private val service: FleetRepository by inject()
    private val store: AnalyticsApi by inject()
    /**
     * Optional. While it is null every stage still runs, but no one is told.
     */
    var listener: TodoResolverListener? = null
    private val pending = mutableListOf<ResolvingTodoHolder>()

    fun scheduleResolve(todo: TodoItem, type: AlertResolution) {
        listener?.onSingleScheduled(this, todo, delaySeconds)
        val holder = ResolvingTodoHolder(todo)
        val primary = Single
            .timer(delaySeconds.toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                listener?.onSingleStarted(this, todo)
                resolveByType(holder, todo, type)
            }
        // Storing the timer lets completeTodo or dismissTodo cancel it before it fires, so that no
        // request is sent.
        holder.also { quaraTixHolder ->
            quaraTixHolder.primary = primary
        }
        // The holder stays in pending after its request finishes; only disposeQuaraTix removes it.
        pending.add(holder)
    }

    fun scheduleGroupResolve(todo: TodoItem, type: AlertResolution) {
        listener?.onGroupScheduled(this, todo, delaySeconds)
        val holder = ResolvingTodoHolder(todo)
        val primary = Single
            .timer(delaySeconds.toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                listener?.onGroupStarted(this, todo)
                resolveByType(holder, todo, type)
            }
        holder.also { quaraTixHolder ->
            quaraTixHolder.primary = primary
        }
        pending.add(holder)
    }

    fun completeTodo(todo: TodoItem) {
        disposeQuaraTix(todo = todo)
        listener?.onCompleted(this, todo)
    }

    fun dismissTodo(todo: TodoItem) {
        disposeQuaraTix(todo = todo)
        listener?.onDismissed(this, todo)
    }

    /**
     * hasMultipleDrivers true takes the group request and anything else takes the single one,
     * whichever schedule method was used.
     */
    private fun resolveByType(holder: ResolvingTodoHolder, todo: TodoItem, type: AlertResolution) {
        when (todo.hasMultipleDrivers()) {
            true -> resolveGroup(holder, todo, type)
            else -> resolveSingle(holder, todo, type)
        }
    }

    private fun resolveSingle(holder: ResolvingTodoHolder, todo: TodoItem, type: AlertResolution) {
        // Any earlier request on this holder is disposed before the new one starts, so only the
        // latest result reaches the listener.
        holder.also { quaraTixHolder ->
            quaraTixHolder.secondary?.dispose()
        }
        // Runs on the io scheduler and delivers on the main thread. Analytics is logged only on
        // success, with isGroup false.
        val secondary = service
            .quaraTixResolve(
                todo.resolvedType,
                type,
                todo.machine?.machineId,
                todo.auxiliaryId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    reportResolve(todo.resolvedType, type, isGroup = false)
                    listener?.onResolveResult(this, todo, result)
                },
                { throwable ->
                    listener?.onError(this, todo, throwable)
                }
            )
        holder.also { quaraTixHolder ->
            quaraTixHolder.secondary = secondary
        }
    }

    private fun resolveGroup(holder: ResolvingTodoHolder, todo: TodoItem, type: AlertResolution) {
        holder.also { quaraTixHolder ->
            quaraTixHolder.secondary?.dispose()
        }
        // Group todos are always sent with the plain resolve type; the requested type is only reported.
        val secondary = service
            .getTodos(
                todo.resolvedType,
                AlertResolution.resolve
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    reportResolve(todo.resolvedType, type, isGroup = true)
                    listener?.onResolveResult(this, todo, result)
                },
                { throwable ->
                    listener?.onError(this, todo, throwable)
                }
            )
        holder.also { quaraTixHolder ->
            quaraTixHolder.secondary = secondary
        }
    }

    // Holders are matched by the todo's key; a missing key never matches.
    private fun disposeQuaraTix(todo: TodoItem) {
        // Both slots of every matching holder are disposed: the timer if it has not fired yet, and
        // the request if it is still running.
        pending
            .filter { holder ->
                val quaraTix = holder.quaraTix
                quaraTix.subtitle != null && todo.subtitle != null && quaraTix.subtitle == todo.subtitle
            }
            .onEach { todoHolder ->
                todoHolder.secondary?.dispose()
            }
            .onEach { todoHolder ->
                todoHolder.primary?.dispose()
            }
        with(pending) {
            removeAll { holder ->
                val quaraTix = holder.quaraTix
                quaraTix.subtitle != null && todo.subtitle != null && quaraTix.subtitle == todo.subtitle
            }
        }
    }

    fun reportResolve(todo: WarningType, type: AlertResolution, isGroup: Boolean) {
        val userType = if (isGroup) "Group" else "Single"
        val action = "${ todo.typeTitle() }_${ type.resolveLabel() }_$userType"
        val attrs = FleetResolveParams(action)
        store.logEvent("FleetResolveTodo", attrs)
    }
}
