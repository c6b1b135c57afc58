/*
 * Puts a new NotificationSettingsMachinesListFragment into the container through showFragment on
 * every onCreate, recreation included.
 */
package com.tortevio.unified.mvvm.settings.notificationsettingsmachineslist

import android.os.Bundle
import app.base.FragmentContainerActivity

class NotificationSettingsMachinesListActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(NotificationSettingsMachinesListFragment())
    }

}
