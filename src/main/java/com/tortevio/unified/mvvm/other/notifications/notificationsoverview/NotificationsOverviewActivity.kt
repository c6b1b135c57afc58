/*
 * Hosts the notifications overview screen by placing one NotificationsOverviewFragment into the
 * container once the base activity has been created.
 */
package com.tortevio.unified.mvvm.other.notifications.notificationsoverview

import android.os.Bundle
import app.base.FragmentContainerActivity

class NotificationsOverviewActivity : FragmentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(NotificationsOverviewFragment())
    }
}
