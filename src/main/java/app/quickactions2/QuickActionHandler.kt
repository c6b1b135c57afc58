/*
 * Routes a quick action to its screen: notifications start an activity, settings and support
 * delegate to their navigators, and support also records analytics. handleQuickAction returns true
 * when it handled the action and false for any other VehicleControlAction. The analytics tracker
 * and support chat are resolved lazily through Koin.
 */
package app.quickactions2

import app.analytics.AnalyticsApi
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.MenuItem2
import app.machines3.VehicleControlAction
import app.settings2.SettingsNavigator
import app.support.intercom.SupportChat
import com.tortevio.unified.mvvm.other.notifications.notificationsoverview.NotificationsOverviewActivity
import help.HelpNavigator
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class QuickActionHandler : KoinComponent {

    private val analyticsTracker: AnalyticsApi by inject()
    private val supportChecker: SupportChat by inject()

    private fun openNotifications(context: Context, fragment: Fragment) {
        val intentNotifications = Intent(context, NotificationsOverviewActivity::class.java)

        fragment.startActivity(intentNotifications)
    }

    private fun openSettings(context: Context, fragment: Fragment) {
        SettingsNavigator.openSettings(context, fragment)
    }

    private fun openSupport(context: Context, fragment: Fragment, parentModule: MenuItem2) {
        HelpNavigator.startHelp(context, fragment, parentModule)
    }

    /**
     * The fragment starts the navigation, and context is needed to build the notifications intent.
     */
    fun handleQuickAction(context: Context, fragment: Fragment, parentModule: MenuItem2, quickActionMenuItemType: VehicleControlAction): Boolean {
        when (quickActionMenuItemType) {
            VehicleControlAction.notifications -> {
                openNotifications(context, fragment)
            }
            VehicleControlAction.settings -> {
                openSettings(context, fragment)
            }
            VehicleControlAction.support -> {
                // A Help click is logged first. With a valid chat session, a provider-specific
                // click is logged and the messenger opens. Otherwise a further Help click is
                // logged and the help screen opens.
                analyticsTracker.logUserClick(
                        tag = "Help",
                        attributes = null)

                if (supportChecker.hasValidSession()) {
                    analyticsTracker.logUserClick(
                            tag = "Support_${supportChecker.getProviderName()}",
                            attributes = null)
                    supportChecker.showMessenger()
                } else {
                    analyticsTracker.logUserClick(
                            tag = "Help",
                            attributes = null)
                    openSupport(context, fragment, parentModule)
                }
            }
            else -> {
                // Returning false lets the caller handle actions that are not routed here.
                return false
            }
        }

        return true
    }
}
