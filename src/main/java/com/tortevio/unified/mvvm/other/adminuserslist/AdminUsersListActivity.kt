/*
 * Each creation hands a new AdminUsersListFragment to showFragment; all other hosting behaviour
 * comes from FragmentContainerActivity.
 */
package com.tortevio.unified.mvvm.other.adminuserslist

import android.os.Bundle
import app.base.FragmentContainerActivity

/**
 * Activity that hosts [AdminUsersListFragment].
 */
class AdminUsersListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(AdminUsersListFragment())
    }
}
