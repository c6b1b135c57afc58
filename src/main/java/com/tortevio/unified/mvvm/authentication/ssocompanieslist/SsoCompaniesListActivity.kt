/*
 * Hosts the company list by handing a new SsoCompaniesListFragment to the inherited fragment
 * container after base creation.
 */
package com.tortevio.unified.mvvm.authentication.ssocompanieslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class SsoCompaniesListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(SsoCompaniesListFragment())
    }
}
