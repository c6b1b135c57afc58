package app.base

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.dialog.MessageManager
import app.fleet2.MenuItem2
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.quickactions.CommonQuickActionMenuUseCase
import app.quickactions2.QuickActionHandler
import app.util.DensityUtils
import coachmark.Alignment
import coachmark.CoachMarkConfig
import coachmark.CoachMarkListener
import coachmark.CoachMarkManager
import coachmark.VerticalPlacement
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import geometry.DisplayMetricsUtils
import i18n.normalize
import org.koin.android.ext.android.inject

/**
 * Base of every module's tab activity: a fragment container (R.id.containerLayout) above a bottom
 * navigation bar (ViewIds.bottomNavigationView), whose menu and tabs the subclass sets up in its
 * onCreate, and a quick action button. The button opens the module's quick action menu; a chosen
 * action goes to dispatchQuickActionItem with the fragment on screen.
 */
abstract class BottomNavActivity : AppCompatActivity(), CoachMarkListener {

    private val messageManager: MessageManager by inject()
    private val commonQuickActions: CommonQuickActionMenuUseCase by inject()
    private val quickActionHandler: QuickActionHandler by inject()
    private var coachMarkManager: CoachMarkManager? = null

    /**
     * The module this activity shows; quick actions are handled on its behalf.
     */
    abstract val navigationType: MenuItem2

    /**
     * False hides the quick action button.
     */
    open val shouldShowQuickActionMenu: Boolean = true

    /**
     * The items of the quick action menu; by default the notifications, settings and support items
     * that every module's menu ends with.
     */
    open val quickActionMenuItems: List<VehicleControlOverviewItem2>
        get() = commonQuickActions.buildCommonQuickActions()

    /**
     * The fragment shown in the container, or null before the first tab is selected.
     */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.containerLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_nav_activity)

        val button = findViewById<ImageButton>(ViewIds.quickActionMenuButton)
        button.visibility = if (shouldShowQuickActionMenu) View.VISIBLE else View.GONE
        button.setOnClickListener { showQuickActionMenu() }
    }

    override fun onBackPressed() {
        // Back pops one back stack entry at a time; the activity closes only when none is left.
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    /**
     * Opens the quick action menu. A chosen item without a type, or chosen while no fragment is
     * shown, is dropped.
     */
    fun showQuickActionMenu() {
        messageManager.showVehicleChoiceMessage(this, quickActionMenuItems) { item ->
            val type = item.type
            val fragment = currentFragment
            if (type != null && fragment != null) {
                dispatchQuickActionItem(type, fragment)
            }
        }
    }

    /**
     * Handles a quick action chosen from the menu, on behalf of the fragment on screen. By default
     * the common handler opens the notifications, settings or support for navigationType; any other
     * action is dropped.
     */
    open fun dispatchQuickActionItem(quickActionMenuItemType: VehicleControlAction, fragment: Fragment) {
        quickActionHandler.handleQuickAction(fragment.requireContext(), fragment, navigationType, quickActionMenuItemType)
    }

    /**
     * Points the user at the quick action button: dims the screen around it and shows the
     * description above it. targetId tells the dismissed coach mark apart in onCoachMarkRequested.
     * Nothing is shown while the button is hidden or the screen is not in front (a delayed call
     * from a screen the user left; its next onResume asks again).
     */
    fun showQuickActionCoachMark(targetId: Int, description: String) {
        val button = findViewById<ImageButton>(ViewIds.quickActionMenuButton)
        if (!shouldShowQuickActionMenu || isFinishing || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        val config = CoachMarkConfig().apply {
            this.targetId = targetId
            title = normalize("coach_mark_quick_menu_button_title")
            this.description = description
            highlightFrame = highlightRect(button, 15.0)
            highlightCornerRadius = 30.0
            position = VerticalPlacement.top
            alignment = Alignment.right
        }
        val manager = coachMarkManager ?: CoachMarkManager(this).also {
            it.listener = this
            coachMarkManager = it
        }
        manager.attach(
            findViewById<ViewGroup>(ViewIds.parentLayout),
            findViewById<ViewGroup>(ViewIds.dataContainerLayout),
            findViewById<ViewGroup>(ViewIds.quickActionMenuLayout),
            findViewById<ViewGroup>(ViewIds.quickActionMenuLayoutContainer)
        )
        manager.show(config, this)
    }

    /**
     * Called with the config of the quick action coach mark once it is dismissed.
     */
    open fun onCoachMarkRequested(config: CoachMarkConfig?) {
    }

    override fun onDismiss(config: CoachMarkConfig?) {
        onCoachMarkRequested(config)
    }

    // The view's frame in the window, grown on every side by the padding given in dp
    private fun highlightRect(view: View, padding: Double): RectF {
        val rect = DisplayMetricsUtils.getViewRect(this, view)
        val px = DensityUtils.dpToPx(padding).toInt().toFloat()
        return RectF(rect.left - px, rect.top - px, rect.right + px, rect.bottom + px)
    }
}
