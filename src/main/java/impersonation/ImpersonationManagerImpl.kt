/*
 * Starting or stopping an impersonation first asks the action-check API whether a formatted log
 * message is allowed. Only after that answer does the code change the impersonation service's
 * state and send the local broadcast "ImpersonationStarted" or "ImpersonationStopped". Both start
 * routes end in startImpersonationSession: startImpersonation with a freshly built service-user
 * session, and restoreImpersonation with a session fetched by guid. Start and stop share
 * switchDisposable, so each new check cancels the pending one, whose callbacks then never run.
 * endImpersonation differs: it stops at once and does not wait for its log request.
 */
package impersonation

import android.content.Context
import android.content.Intent
import app.access.UserAccess
import app.actions.ActionChecker
import app.auth3.AuthRepository
import app.fleet2.UserSession
import app.i18n.normalize
import app.impersonation.Impersonation
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ImpersonationManagerImpl(
    private val context: Context,
    private val impersonationService: Impersonation,
    private val userSettingsService: UserAccess
) : ImpersonationManager, KoinComponent {
    /**
     * Both dependencies are resolved through Koin only on first access, not at construction.
     */
    private val apiServiceLazy: Lazy<ActionChecker> = inject()
    private val sessionServiceLazy: Lazy<AuthRepository> = inject()
    private fun getSessionService() = sessionServiceLazy.value
    private fun getApiService() = apiServiceLazy.value

    /**
     * Holds the pending start or stop check; replacing it cancels the earlier request.
     */
    private var switchDisposable: Disposable? = null
    private var fetchDisposable: Disposable? = null

    private fun broadcastStarted() {
        val broadcast = Intent("ImpersonationStarted")
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)

    }

    private fun broadcastStopped() {
        val broadcast = Intent("ImpersonationStopped")
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)
    }

    private fun stopImpersonationInternal(
        session: UserSession?,
        endSession: Boolean,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {

        // Cancels any pending start or stop check, so that check's onSuccess and onError are never
        // invoked.
        switchDisposable?.dispose()

        // Ending does not depend on the server answer: local state and the broadcast change before
        // the log request is even sent.
        if (endSession) {
            impersonationService.stop()
            broadcastStopped()

            // With no session, the message is formatted with userId -1 and an empty login.
            val message = String.format(
                normalize("impersonation_stop_log"),
                session?.userId ?: -1,
                session?.login ?: ""
            )
            // The result and any error are ignored; the disposable is kept only so a later start
            // or stop can cancel it.
            switchDisposable = getApiService().isActionAllowed(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ -> }, { _ -> })

        } else if (session != null) {
            val message = String.format(
                context.getString(R.string.impersonation_stop_log),
                session.userId,
                session.login ?: ""
            )
            // In the normal stop path, the impersonation ends only if the server returns true;
            // false becomes an unknownError.
            switchDisposable = getApiService().isActionAllowed(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isAllowed ->
                    if (isAllowed) {
                        impersonationService.stop()
                        broadcastStopped()
                        onSuccess?.invoke()
                    } else {
                        onError?.invoke(ApiException.unknownError())
                    }
                }) { error -> onError?.invoke(error) }

        } else {
            // Without a session nothing is sent and the caller gets an unknownError.
            onError?.invoke(ApiException.unknownError())
        }
    }

    private fun startImpersonationSession(
        session: UserSession?,
        impersonationGuid: String,
        impersonationServerUrl: String,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {
        if (session != null) {
            val message = String.format(
                normalize("impersonation_start_log"),
                session.userId,
                session.login ?: ""
            )
            // Disposing first means two quick start calls produce at most one callback, from the
            // latest.
            switchDisposable?.dispose()
            switchDisposable = getApiService().isActionAllowed(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isAllowed ->
                    if (isAllowed) {
                        // This runs on the main thread because of observeOn, as do the broadcast
                        // and the callback.
                        impersonationService.start(session, impersonationGuid, impersonationServerUrl)
                        broadcastStarted()
                        onSuccess?.invoke()
                    } else {
                        onError?.invoke(ApiException.unknownError())
                    }
                }) { error -> onError?.invoke(error) }
        } else {
            // A null session reports nullResponse without calling the server.
            onError?.invoke(ApiException.nullResponse(null, null))
        }
    }

    override val isImpersonating: Boolean
        get() = impersonationService.isImpersonating()

    override fun getSession() = impersonationService.systemInfo

    override fun startImpersonation(
        impersonationGuid: String,
        impersonationServerUrl: String,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {
        // A synthetic session for the service user: userId -1 and serviceUser true, the flag that
        // isImpersonationActive reads back from systemInfo.
        val session = UserSession().apply {
            baseUrl = impersonationServerUrl
            login = normalize("impersonation_service_user_representation")
            userId = -1
            serviceUser = true
        }
        startImpersonationSession(session, impersonationGuid, impersonationServerUrl, onSuccess, onError)
    }

    /**
     * Remains true during a running impersonation even if canImpersonate returns false.
     */
    override val isImpersonationAllowed: Boolean
        get() = userSettingsService.canImpersonate() || isImpersonating

    override fun restoreImpersonation(
        impersonationGuid: String,
        onSuccess: (() -> Unit)?,
        onError: ((error: Throwable) -> Unit)?
    ) {

        // A new restore cancels only an unfinished fetch; the start check it triggers is tracked
        // by switchDisposable.
        fetchDisposable?.dispose()
        fetchDisposable = getSessionService().getUserCodeStatus(impersonationGuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ session ->
                startImpersonationSession(
                    session,
                    impersonationGuid,
                    session.baseUrl ?: "",
                    onSuccess,
                    onError
                )
            }) { error ->
                onError?.invoke(error)
            }
    }

    /**
     * Requires server approval, unlike endImpersonation.
     */
    override fun stopImpersonation(onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?) =
        stopImpersonationInternal(impersonationService.systemInfo, false, onSuccess, onError)

    /**
     * The Elvis operator binds tighter than &&, so a null systemInfo or null serviceUser gives
     * false.
     */
    override val isImpersonationActive: Boolean
        get() = isImpersonating && impersonationService.systemInfo?.serviceUser ?: false

    /**
     * No callbacks are given, so the caller learns nothing about the outcome.
     */
    override fun endImpersonation() = stopImpersonationInternal(impersonationService.systemInfo, true, null, null)

}
