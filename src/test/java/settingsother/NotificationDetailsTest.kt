package settingsother

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.di.ViewModelFactory6
import app.notifications.model.Message
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.notifications.notificationdetails.NotificationDetailsActivity
import notifications.NotificationNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** E1: a tapped notification opens its details screen with subject, date and body. */
@RunWith(RobolectricTestRunner::class)
class NotificationDetailsTest {

    @Before
    fun startDi() {
        loadKoinModules(listOf(screenModule(), module { viewModel { params -> ViewModelFactory6(this, params) } }))
    }

    @After
    fun stopDi() = stopKoin()

    @Test
    fun detailsShowTheMessagePassedByTheNavigator() {
        val message = Gson().fromJson(
            """{"Id":7,"Subject":"Service due","Body":"Car 12 needs a service","CreatedTimeFormatted":"2026-03-02 12:30"}""",
            Message::class.java
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), NotificationDetailsActivity::class.java)
        NotificationNavigator.putNotificationExtra(intent, message)

        val activity = Robolectric.buildActivity(NotificationDetailsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("Service due", text(ViewIds.notificationSubject))
        assertEquals("2026-03-02 12:30", text(ViewIds.notificationDate))
        assertEquals("Car 12 needs a service", text(ViewIds.notificationBody))
        assertEquals("More info", activity.supportActionBar?.title)
    }
}
