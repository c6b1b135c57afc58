/*
 * Hosts the server list by handing a new ServersListFragment to the inherited container after base
 * creation.
 */
package com.tortevio.unified.mvvm.authentication.serverslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class ServersListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(ServersListFragment())
    }
}
