/*
 * Exercises BottomNavActivity through two small subclasses. TwoTabsActivity adds two menu items
 * whose selection swaps a fragment into the container, and it keeps whatever config the base hands
 * back through onCoachMarkRequested. NoQuickActionsActivity turns shouldShowQuickActionMenu off.
 * The tests switch tabs and read currentFragment, then show a quick action coach mark as an extra
 * child of the parent layout, click it away and check the returned config. They also check that
 * nothing is added when quick actions are off.
 */
package foundationui

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import coachmark.CoachMarkConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The tab activity base: the module's tabs put their fragments into the container, the quick
 * action button follows shouldShowQuickActionMenu, and a dismissed quick action coach mark comes
 * back to the activity with its config.
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavActivityTest {

    /**
     * Empty fragments, used only so currentFragment can be told apart by type.
     */
    class ListFragment : Fragment()
    class MapFragment : Fragment()

    /**
     * Open so that NoQuickActionsActivity can reuse the tabs and change one flag.
     */
    open class TwoTabsActivity : BottomNavActivity() {
        override val navigationType = MenuItem2.machines
        /**
         * Stays null until the base activity calls onCoachMarkRequested.
         */
        var dismissed: CoachMarkConfig? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val bar = findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
            bar.menu.add(0, 1, 0, "List")
            bar.menu.add(0, 2, 0, "Map")
            bar.setOnItemSelectedListener { item ->
                val fragment = if (item.itemId == 1) ListFragment() else MapFragment()
                // commitNow applies the replacement at once, so currentFragment is already updated
                // when the selection returns.
                supportFragmentManager.beginTransaction().replace(R.id.containerLayout, fragment).commitNow()
                // Returning true lets the bar mark the item as selected.
                true
            }
            // Selecting item 1 in onCreate runs the listener, so the list tab is in the container
            // once setup ends.
            bar.selectedItemId = 1
        }

        override fun onCoachMarkRequested(config: CoachMarkConfig?) {
            dismissed = config
        }
    }

    class NoQuickActionsActivity : TwoTabsActivity() {
        override val shouldShowQuickActionMenu = false
    }

    @Test
    fun tabsFillTheContainerAndTheCoachMarkReportsItsDismissal() {
        val activity = Robolectric.buildActivity(TwoTabsActivity::class.java).setup().get()
        assertTrue(activity.currentFragment is ListFragment)
        // Setting selectedItemId runs the listener, as a tap would.
        activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = 2
        assertTrue(activity.currentFragment is MapFragment)
        assertEquals(View.VISIBLE, activity.findViewById<ImageButton>(ViewIds.quickActionMenuButton).visibility)

        val root = activity.findViewById<ViewGroup>(ViewIds.parentLayout)
        val before = root.childCount
        activity.showQuickActionCoachMark(7, "Open the quick actions here")
        // Idling for a second lets any delayed work of the coach mark run before the children are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(before + 1, root.childCount)
        assertNull(activity.dismissed)

        // The coach mark is taken as the last child of the root; clicking it dismisses it.
        root.getChildAt(root.childCount - 1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The dismissal hands back a config with the same target id and text, and the view is
        // removed again.
        assertNotNull(activity.dismissed)
        assertEquals(7, activity.dismissed!!.targetId)
        assertEquals("Open the quick actions here", activity.dismissed!!.description)
        assertEquals(before, root.childCount)
    }

    @Test
    fun aModuleWithoutQuickActionsHidesTheButtonAndItsCoachMark() {
        val activity = Robolectric.buildActivity(NoQuickActionsActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<ImageButton>(ViewIds.quickActionMenuButton).visibility)
        val root = activity.findViewById<ViewGroup>(ViewIds.parentLayout)
        val before = root.childCount
        activity.showQuickActionCoachMark(7, "hidden")
        assertEquals(before, root.childCount)
    }
}
