package commonscreens

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import menu.MenuViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/**
 * The quick-action sheet lists the actions it is given, shows a badge count, and hands the tapped
 * action to its caller as it closes.
 */
@RunWith(RobolectricTestRunner::class)
class QuickActionMenuTest {

    @Before
    fun startDi() {
        loadKoinModules(listOf(module { viewModel { MenuViewModel() } }))
    }

    @After
    fun stopDi() = stopKoin()

    private fun action(title: String, type: VehicleControlAction, badge: Int = 0) =
        VehicleControlOverviewItem2().apply { this.title = title; this.type = type; badgeNumber = badge }

    @Test
    fun tappedActionIsHandedBackAndTheSheetCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<VehicleControlOverviewItem2>()
        val actions = listOf(action("Notifications", VehicleControlAction.notifications, 3), action("Settings", VehicleControlAction.settings))
        QuickActionMenuFragment(actions) { picked += it }.show(activity.supportFragmentManager, "quick")
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("quick")!!
        val list = sheet.requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Notifications", "Settings"), rows.map { it.findViewById<TextView>(ViewIds.titleText).text.toString() })
        assertEquals("3", rows[0].findViewById<TextView>(ViewIds.badgeText).text.toString())

        rows[1].findViewById<View>(ViewIds.itemLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(VehicleControlAction.settings), picked.map { it.type })
        assertNull(activity.supportFragmentManager.findFragmentByTag("quick"))
    }
}
