/*
 * Bottom-navigation screen for managing machines and users, with the tab labels and menu chosen by
 * journal settings. Choosing a tab builds a new list fragment, keeps a reference to it and puts it
 * into the container. Translation updates, data changes and syncs look up the selected tab id and
 * forward only to that tab's stored fragment. Quick actions are read from the repository by index
 * and started through the launcher with the calling fragment's context.
 */
package com.tortevio.unified.mvvm.managejournalmodule

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import base.BottomNavigationActivity
import com.tortevio.vallevel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import launcher.QuickActionLauncher
import localization.localized
import machines.MachinesListFragment
import org.koin.android.ext.android.getDefaultScope
import quickactionmenu.QuickActionMenuItem
import quickactionmenu.QuickActionMenuItemType
import quickactions.QuickActionRepository
import settings.JournalSettings
import users.UsersListFragment
import com.tortevio.unified.R as UnifiedR

class ManageJournalActivity : BottomNavigationActivity() {

    /**
     * Each dependency is fetched lazily from the default Koin scope when first used.
     */
    private val journalSettings: JournalSettings by lazy { getDefaultScope().get() }
    private val quickActionRepository: QuickActionRepository by lazy { getDefaultScope().get() }
    private val quickActionLauncher: QuickActionLauncher by lazy { getDefaultScope().get() }
    private val analyticsTracker: AnalyticsTracker by lazy { getDefaultScope().get() }

    /**
     * The latest fragment made for each tab. It is null until that tab is first chosen, so the
     * calls that forward to it do nothing before then.
     */
    private var machinesFragment: MachinesListFragment? = null
    private var usersFragment: UsersListFragment? = null

    override val isToolbarVisible: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsTracker.trackScreen("ManageJournal")
        // The extended menu is used only when both flags are true. If either one is false, the
        // standard menu is used.
        if (journalSettings.hasExtendedJournal() && journalSettings.isExtendedJournalEnabled()) {
            (findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).e(R.menu.bottom_navigation_manage_journal_extended)
        } else {
            (findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).e(R.menu.bottom_navigation_manage_journal)
        }
        (findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).let {
            it.setOnNavigationItemSelectedListener { item -> onTabSelected(item) }
            // Setting the selection after the listener is attached lets onTabSelected build the
            // machines fragment on the first display.
            it.setSelectedItemId(R.id.bottomNavigationManageJournalMachinesList)
        }
    }

    override fun onTranslationsUpdated() {
        // Tab titles are relabelled only for the extended journal. The standard menu keeps its own
        // titles.
        if (journalSettings.hasExtendedJournal() && journalSettings.isExtendedJournalEnabled()) {
            (findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).run {
                menu.findItem(R.id.bottomNavigationManageJournalMachinesList).title = "vehicles_tab".localized()
                menu.findItem(R.id.bottomNavigationManageJournalUsersList).title = "drivers".localized()
            }
        }
        // Only the selected tab's fragment is told about the change. A tab that is hidden picks up
        // the new text when it is rebuilt on its next selection.
        when ((findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).selectedItemId) {
            R.id.bottomNavigationManageJournalMachinesList -> machinesFragment?.onTranslationsUpdated()
            R.id.bottomNavigationManageJournalUsersList -> usersFragment?.onTranslationsUpdated()
        }
    }

    override fun getQuickActionMenuItems(index: Int): List<QuickActionMenuItem> {
        return quickActionRepository.getMenuItems(index)
    }

    override fun onDataChanged() {
        refreshSelectedTab()
    }

    override fun onDataSynchronized() {
        refreshSelectedTab()
    }

    override fun onQuickActionSelected(quickActionMenuItemType: QuickActionMenuItemType, fragment: Fragment) {
        quickActionLauncher.launch(fragment.requireContext(), fragment, quickActionMenuItemType)
    }

    // Reloads the list of the tab that is currently selected.
    private fun refreshSelectedTab() {
        // Ids other than the two list tabs are ignored.
        when ((findCachedViewById(UnifiedR.id.bottomNavigationView) as BottomNavigationView).selectedItemId) {
            R.id.bottomNavigationManageJournalMachinesList -> machinesFragment?.reloadData()
            R.id.bottomNavigationManageJournalUsersList -> usersFragment?.reloadData()
        }
    }

    companion object {
        private fun ManageJournalActivity.onTabSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                // Each selection builds a new instance and overwrites the stored reference, so
                // earlier instances no longer receive reloads.
                R.id.bottomNavigationManageJournalMachinesList -> MachinesListFragment().also { machinesFragment = it }
                R.id.bottomNavigationManageJournalUsersList -> UsersListFragment().also { usersFragment = it }
                else -> null
            }?.let {
                supportFragmentManager.beginTransaction().let { transition ->
                    transition.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    transition.s(R.id.containerLayout, it)
                    transition.i()
                }
            }
            // Returns true for every item, including ids it does not handle.
            return true
        }
    }
}
