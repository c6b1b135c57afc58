/*
 * Decides what a quick-action menu entry opens and reports whether the entry was handled. The
 * injected module handler is asked first. Only if it declines are the two built-in cases tried:
 * account creation, and an installation flow that may first resolve a recommended device through
 * the billing service. A false result means nothing was opened and the caller must deal with the
 * action itself.
 */
package app.navigation

import android.content.Context

import androidx.fragment.app.Fragment

import app.access.UserAccess
import app.billing.BillingOperations
import app.createuseradmin.CreateAccountByAdminNavigator
import app.device.Device
import app.fleet2.MenuItem2
import app.machines3.VehicleControlAction
import app.quickactions2.QuickActionHandler as QuickActionModuleHandler

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.SimpleInstallNavigation
import simpleinstall.TipDisplayOption

class QuickActionHandler : KoinComponent {
    /**
     * These properties are resolved lazily by Koin on first access. Matching definitions must
     * therefore be registered before the first handleQuickAction call, or resolution fails at that
     * point.
     */
    private val primaryService: BillingOperations by inject()
    private val deviceService: UserAccess by inject()
    private val quickActionService: QuickActionModuleHandler by inject()

    private fun openCreateAccount(context: Context, fragment: Fragment) {
        CreateAccountByAdminNavigator.startCreateAccountActivity(context, fragment)
    }

    private fun openAlbeRia(context: Context, fragment: Fragment) {
        // All installation paths end in this callback. Whatever device it receives becomes the
        // first field of the input container, alongside a null, TipDisplayOption.optional and
        // true.
        val cb: (Device?) -> Unit = { defaultDevice ->
            SimpleInstallNavigation.launchNordeTor(
                context,
                fragment,
                SimpleInstallInputDataContainer(
                    defaultDevice,
                    null,
                    TipDisplayOption.optional,
                    true
                )
            )
        }

        // If userInfo is null, the safe call yields null, and the flow falls to the no-device
        // branch.
        val defaultDevice = deviceService.userInfo?.getRecommendedDeviceForInstall()
        if (defaultDevice != null) {
            // processOrder is given three callbacks. The first opens the installation without a
            // device, the second opens it with the device it passes back, and the third does
            // nothing, so that outcome opens no screen.
            primaryService.processOrder(
                context,
                defaultDevice,
                { cb(null) },
                { device -> cb(device) },
                { }
            )
        } else {
            // No recommended device: go straight to installation without one
            cb(null)
        }
    }

    fun handleQuickAction(
        context: Context,
        fragment: Fragment,
        parentModule: MenuItem2,
        quickActionMenuItemType: VehicleControlAction
    ): Boolean {
        // The module handler gets the first chance at every action. Once it claims one, the
        // built-in cases below are skipped, even for albeRia or createAccount.
        val handlerBySecondaryService = quickActionService.handleQuickAction(
            context = context,
            fragment = fragment,
            parentModule = parentModule,
            quickActionMenuItemType = quickActionMenuItemType
        )
        if (handlerBySecondaryService) {
            return true
        }

        // Only these two action types have built-in handling; every other value falls through to
        // false.
        when (quickActionMenuItemType) {
            VehicleControlAction.albeRia -> {
                openAlbeRia(context, fragment)
                return true
            }
            VehicleControlAction.createAccount -> {
                openCreateAccount(context, fragment)
                return true
            }
            else -> {}
        }
        return false
    }
}
