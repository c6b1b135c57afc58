/*
 * Runs the journal-management screen, whose bottom navigation switches between the machines list
 * and the users list. The menu depends on the user's access: a trial account that also has a
 * driver id gets the extended menu, and everyone else gets the standard one. The selection
 * listener is set before the machines item is selected, so that first selection goes through the
 * listener and loads the machines list at startup. Each later selection swaps the fragment in the
 * container with a fade.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.managejournalmodule

import android.os.Bundle
import android.view.MenuItem
import app.access.UserAccess
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.managejournalmodule.machineslist.ManageJournalMachinesListFragment
import com.tortevio.unified.mvvm.managejournalmodule.userslist.ManageJournalUsersListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.getKoinScope

class ManageJournalTabActivity : BottomNavActivity() {

    /**
     * Resolved from the Koin scope on first use, which is the access check in onCreate.
     */
    private val viewModel: UserAccess by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(UserAccess::class, null)
    }

    override val navigationType: MenuItem2
        get() = MenuItem2.manageJournal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (viewModel.isTrialAccount && viewModel.hasDriverId()) {
            findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_manage_journal_extended)
        } else {
            findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_manage_journal)
        }
        // This must be set before selectedItemId below. Otherwise the first selection would not be
        // handled and no fragment would load.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener {
            return@setOnNavigationItemSelectedListener onNavigationItemSelected(it)
        }
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationManageJournalMachinesList
    }

    /**
     * An item id with no fragment, such as an extra item in the extended menu, changes nothing in
     * the container. It still returns true, so the item shows as selected.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment = when (item.itemId) {
            R.id.bottomNavigationManageJournalMachinesList -> {
                ManageJournalMachinesListFragment()
            }
            R.id.bottomNavigationManageJournalUsersList -> {
                ManageJournalUsersListFragment()
            }
            else -> null
        }

        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            // replace drops any fragment already in containerLayout. commit() queues the
            // transaction rather than running it at once.
            transaction.replace(R.id.containerLayout, fragment)
            transaction.commit()
        }

        return true
    }
}
