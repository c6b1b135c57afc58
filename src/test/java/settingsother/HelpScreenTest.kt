package settingsother

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.access.UserAccess
import app.di.HelpViewModelFactory
import app.fleet2.ApplicationModule
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.help.HelpActivity
import help.HelpNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** E2: the help screen opens the help page of the module it was started from. */
@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {

    private val asked = mutableListOf<Any?>()

    private val access = answering<UserAccess>(mapOf("getHelpLinkUrl" to { args ->
        asked += args[0]; "https://help.test/${args[0]}"
    }))

    @Before
    fun startDi() {
        loadKoinModules(listOf(screenModule(access), module {
                viewModel { params -> HelpViewModelFactory(this, params) }
            }))
    }

    @After
    fun stopDi() = stopKoin()

    private fun open(module: MenuItem2?): WebView {
        val context: Context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, HelpActivity::class.java)
        HelpNavigator.putModuleExtra(intent, module)
        val activity = Robolectric.buildActivity(HelpActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(ViewIds.HELP_WEB_VIEW)
    }

    @Test
    fun moduleHelpPageIsLoaded() {
        val web = open(MenuItem2.myCar)
        assertEquals(listOf<Any?>(ApplicationModule.myCar), asked)
        assertEquals("https://help.test/${ApplicationModule.myCar}", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun withoutModuleTheStartPageIsAsked() {
        open(null)
        assertEquals(listOf<Any?>(ApplicationModule.start), asked)
    }
}
