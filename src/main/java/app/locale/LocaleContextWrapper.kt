package app.locale

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.access.UserAccess
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

/**
 * Dynamic localization of Context.
 *
 * Compare with current user session's culture
 * and return configurated [Context] instead
 */
class LocaleContextWrapper(private val context: Context) : KoinComponent {

    private val cacheService: UserAccess by inject()

    /**
     * Single-entry cache keyed by language code; a different language rebuilds and replaces it.
     */
    private var cachedLocalizedContext: app.locale.LocalizedContext? = null
    var originalLocale: Locale? = null
        private set

    /** Current culture if provided, otherwise null */
    private val currentCulture: String?
        get() = cacheService.userSession?.language?.idSuffix

    /** Regular context if culture is not provided, otherwise return instances with cultures localized desired culture */
    fun wrapContext(context: Context?): Context {
        val localizedContext = this.context
        val language = currentCulture

        // A null or empty culture skips localization and falls through to the caller's context or
        // the wrapper's own context.
        if (!language.isNullOrEmpty()) {
            // using cached context, only if requested culture is equal
            if (cachedLocalizedContext?.langugeCode == language) {

                // get from cache
                return cachedLocalizedContext!!.context
            } else {

                val resources = localizedContext.resources ?: return localizedContext
                val configuration = Configuration(resources.configuration)

                val currentLocale = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    configuration.locales[0]
                } else {
                    @Suppress("DEPRECATION")
                    configuration.locale
                }

                // Set only by the first uncached wrap; later calls never overwrite it.
                if (originalLocale == null) {
                    originalLocale = currentLocale
                }

                // A Dutch device locale returns the context unconfigured and uncached, so every
                // call repeats this check.
                if (currentLocale.language.equals("nl", true)) {
                    // keep it as-is, we are already in dutch :(
                    return localizedContext
                }

                // check if current locale is already desired locale
                val currentLocaleStr = currentLocale.language
                // Case-sensitive comparison, unlike the Dutch check above.
                if (currentLocaleStr != language) {

                    val locale = Locale(language)
                    // This also changes the process-wide default locale, which affects
                    // Locale-based formatting outside this context.
                    Locale.setDefault(locale)

                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                            configuration.setLocale(locale)
                        }
                        else -> {
                            @Suppress("DEPRECATION")
                            configuration.locale = locale
                        }
                    }
                }

                val configuredContext = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        localizedContext.createConfigurationContext(configuration)
                    }
                    else -> {
                        // Before API 24 the resources are updated in place, so the same context is
                        // returned and cached.
                        @Suppress("DEPRECATION")
                        resources.updateConfiguration(configuration, resources.displayMetrics)
                        localizedContext
                    }
                }

                // cache result
                cachedLocalizedContext = app.locale.LocalizedContext(language, configuredContext)
                return configuredContext
            }
        }

        // return regular context if no culture is set
        return context ?: localizedContext
    }
}
