package startauthmenu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.activities.DocumentsActivity
import com.tortevio.unified.activities.TimeFilingActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.mainMenu
import standin.startLoginHost
import standin.tapTile
import standin.touch
import standin.viewWithText
import tripsjournal.awaitShown

/**
 * The README's start on the stand-in's default data (driver@example.test), by touches: the inbox, the account's
 * personal-data link, the invite screen's organisations, the devices to install and my tools show the data's records,
 * the time-filing and documents tiles open their tabs, and no error shows nor is reported.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultDataScreensTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    /** Touches the view of [screen] that shows [text] (its nearest clickable parent), once shown. */
    private fun touchText(screen: Activity, text: String) {
        val view = idleUntil { viewWithText(screen.window.decorView, text)?.takeIf { it.isShown } }
        touch(generateSequence(view) { it.parent as? View }.first { it.isClickable })
    }

    /**
     * The main menu's quick-action button touched (the first login's coach marks over it each taken away by a touch,
     * the push tip after them by its OK), then the sheet's row [title]; what that opens.
     */
    private fun quickAction(menu: Activity, title: String): Activity {
        val sheet = idleUntil {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { touch(viewWithText(it.window!!.decorView, i18n.normalize("alert_dialog_ok"))!!) }
                ?: touch(menu.findViewById(ViewIds.quickActionMenuButton))
            (menu as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<QuickActionMenuFragment>().firstOrNull()?.view
        }
        val row = idleUntil { viewWithText(sheet.findViewById<RecyclerView>(ViewIds.menuRecyclerView), title)?.takeIf { it.isShown } }
        touch(generateSequence(row) { it.parent as? View }.first { it.id == ViewIds.itemLayout })
        return follow(menu)
    }

    @Test
    fun eachScreenShowsTheDefaultDataAndTheTabbedTilesOpen() {
        val menu = mainMenu()
        awaitShown(server, quickAction(menu, "Notifications"), "Service due", "Tyre change")

        val account = quickAction(menu, "Settings")
        touchText(account, "Dana Driver")
        touchText(account, "Processing of personal data")
        touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)) // read more
        val link = idleUntil { shadowOf(account.application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "https://fleet.example/privacy.html", link.action to link.dataString)

        awaitShown(server, quickAction(menu, i18n.normalize("create_account_invite_user_title")), "Demo Haulage", "Harbour Logistics")

        tapTile(menu, MenuItem2.installation)
        touch(idleUntil { (ShadowDialog.getLatestDialog() as AlertDialog).listView.getChildAt(0) }) // the list
        awaitShown(server, follow(menu), "IMEI 3541", "SN:0042")

        tapTile(menu, MenuItem2.myTools)
        awaitShown(server, follow(menu), "Core drill", "Plate compactor")

        tapTile(menu, MenuItem2.timeFilling)
        val timeFiling = follow(menu) as TimeFilingActivity
        assertTrue(timeFiling.tabHost.currentView.findViewById<View>(R.id.list_view_customers).isShown)
        tapTile(menu, MenuItem2.documents)
        awaitShown(server, follow(menu) as DocumentsActivity, "Operator manual")

        assertEquals(emptyList<String>(), ShadowDialog.getShownDialogs().flatMap { standin.texts(it.window!!.decorView) }
            .filter { it == i18n.normalize("server_error") || it == i18n.normalize("error") })
        assertEquals(emptyList<String>(), server.requests().filter { "WriteActionLogEntry" in it }) // no error reported
    }
}
