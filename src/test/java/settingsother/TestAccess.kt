package settingsother

import android.content.Context
import app.access.UserAccess
import app.analytics.AnalyticsApi
import app.locale.LocaleContextWrapper
import app.model.DefaultTextStyler
import app.model.TextStyler
import impersonation.ImpersonationManager
import java.lang.reflect.Proxy
import org.koin.dsl.module

/**
 * UserAccessImpl and ImpersonationManagerImpl (start-auth-menu) are not in the build yet: an instance that
 * answers the named methods and gives empty values (no session, not impersonating) for the rest.
 */
inline fun <reified T> answering(answers: Map<String, (Array<Any?>) -> Any?> = emptyMap()): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answers[m.name]?.invoke(args ?: arrayOf()) ?: when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

/** What every FragmentContainerActivity and BaseFragment inject (analytics: its Firebase sink cannot run here). */
fun screenModule(access: UserAccess = answering()) = module {
    single { access }
    single { LocaleContextWrapper(get()) }
    single<ImpersonationManager> { answering() }
    single<TextStyler> { DefaultTextStyler(get<Context>()) }
    single<AnalyticsApi> { answering() }
}
