package legacyscreens

import android.app.Activity
import android.app.LocalActivityManager
import android.app.TabActivity
import android.content.Intent
import android.view.Window
import android.widget.TabHost
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityGroup
import org.robolectric.shadows.ShadowViewGroup

/*
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tab specs in a list and start no tab content, and
 * their TabActivity.getTabHost hands out a TabHost outside the layout; the framework's LocalActivityManager launches
 * through ActivityThread internals that Robolectric doesn't set up. Under these shadows the framework's TabHost, TabSpec
 * and TabActivity run as on a device, and the local activity manager starts each tab's activity through Robolectric's
 * activity controller and hands its window to the tab. src/test/resources/robolectric.properties names the four
 * (shadows=), so every run from the program's start, the README's start command too, has them.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec

@Implements(TabActivity::class)
class RealTabActivity : ShadowActivityGroup()

@Implements(LocalActivityManager::class)
class TabContentActivities {
    private val activities = LinkedHashMap<String, Activity>()

    @Implementation
    fun startActivity(id: String, intent: Intent): Window {
        val activity = activities.getOrPut(id) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // Not made visible: the tab puts the window's decor view in its content.
            Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get()
        }
        return activity.window
    }

    @Implementation
    fun getActivity(id: String): Activity? = activities[id]
}
