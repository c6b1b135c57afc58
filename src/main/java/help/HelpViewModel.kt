/*
 * Resolves the help page URL for the current module and publishes it once through messageLiveData.
 * The caller sets the module with setModule, where null becomes unspecified, and then calls
 * refresh. UserAccess is resolved from Koin lazily, only when contentService is first read during
 * a refresh.
 */
package help

import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.fleet2.ApplicationModule
import app.fleet2.MenuItem2
import app.mapping.toCategory
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HelpViewModel : ViewModel(), KoinComponent {
    private val koinLazyService: Lazy<UserAccess> = inject()

    val messageLiveData = SingleLiveEvent<String>()

    private var module: MenuItem2? = MenuItem2.unspecified

    val contentService: UserAccess
        get() = koinLazyService.value

    private fun loadStartPage() {
        val category = (module ?: MenuItem2.unspecified).toCategory()
        // A module whose category maps to unknown gets the start page's URL instead.
        val startCategory = if (category == ApplicationModule.unknown) ApplicationModule.start else category

        val url = contentService.getHelpLinkUrl(startCategory)
        messageLiveData.value = url
    }

    fun refresh() {
        loadStartPage()
    }

    fun setModule(module: MenuItem2?) {
        this.module = module ?: MenuItem2.unspecified
    }
}
