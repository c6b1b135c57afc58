package settingsother

import android.webkit.WebView
import com.tortevio.unified.ViewIds
import standin.mainMenu
import commonscreens.quickAction
import com.tortevio.unified.mvvm.other.help.HelpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.FleetServer
import standin.startLoginHost

/** From the start: the main menu's quick action Support, with no chat session, opens the help page of the start module. */
@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun supportOpensTheHelpPage() {
        server = startLoginHost()
        val menu = mainMenu()

        val (titles, help) = quickAction(menu, "Support")
        assertTrue(titles.toString(), help is HelpActivity)
        // The session holds no module links (nothing fetches GetSupportLinks): the program's default help page.
        assertEquals("https://support.helpcenter.example/hc", shadowOf(help.findViewById<WebView>(ViewIds.HELP_WEB_VIEW)).lastLoadedUrl)
    }

}
