package settingsother

import app.notificationsettings.NotificationSettingsViewModel
import app.table.details.AdvancedTextItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import tableswitch.TableSwitchItem

/** D8: notification settings show the user's alarms, delivery types and chosen vehicles, and a change is saved. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    private val backend = SettingsServer(
        """"User.asmx/GetUserNotificationSettings":{"IsMachineNotificationOptionEnabled":true,"MachineNotificationOption":"2",
            "Notifications":[{"NotificationName":"DeviceCommunication","IsActive":false},{"NotificationName":"LowVehicleBattery","IsActive":true}],
            "NotificationTypes":[{"NotificationType":"0","IsActive":true},{"NotificationType":"2","IsActive":false}],
            "Machines":[{"MachineId":5,"MachineDescription":"Van 5","IsSelected":true},{"MachineId":6,"MachineDescription":"Truck 6","IsSelected":false}]},
           "User.asmx/SetUserNotificationSettings":true"""
    )

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheUsersSettingsAndSavesAChangedAlarm() {
        val vm = NotificationSettingsViewModel()
        var saved = false
        vm.getSuccessEvent().observeForever { saved = true }
        vm.load()
        backend.await { vm.errorEvents.value != null }

        val rows = vm.errorEvents.value!!
        val switches = rows.filterIsInstance<TableSwitchItem>()
        assertEquals(listOf(false, true, true, false), switches.map { it.checked })
        assertEquals("Van 5", rows.filterIsInstance<AdvancedTextItem>()[1].valueText)

        vm.onCheckedChanged(switches[0], true)
        vm.loadExpenses()
        backend.await { saved }
        val body = backend.sent("User.asmx/SetUserNotificationSettings").single()
        assertTrue(body, body.contains("""{"NotificationName":"DeviceCommunication","IsActive":true}"""))
        assertTrue(body, body.contains(""""machineNotificationOption":2""") && body.contains(""""machineIds":[5]"""))
    }
}
