package settingsother

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewModelFactoryF6
import app.notifications.model.Message
import app.trip.TripApi
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.notifications.notificationdetails.NotificationDetailsActivity
import com.tortevio.unified.mvvm.other.notifications.notificationsoverview.NotificationsOverviewActivity
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import notifications.NotificationNavigator
import notifications2.NotificationFilter
import notifications2.NotificationGrouper
import notifications2.NotificationSorter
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

/** E1: the notifications screen lists the unread inbox newest first; a tap opens that message's details. */
@RunWith(RobolectricTestRunner::class)
class NotificationsOverviewTest {

    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
    private fun message(id: Int, subject: String, time: String, confirmed: Boolean) = gson.fromJson(
        """{"Id":$id,"Subject":"$subject","Confirmed":$confirmed,"CreatedTime":"$time"}""", Message::class.java
    )

    // UserRepositoryImpl (foundation-data) is not in the build yet: GetNotifications and
    // UpdateNotificationsReadTime answer from here.
    private val trips = answering<TripApi>(mapOf(
        "getReceipts" to { _ -> Single.just(listOf(
            message(1, "Old", "2026-03-01T08:00:00", false),
            message(2, "Read", "2026-03-02T09:00:00", true),
            message(3, "New", "2026-03-02T10:00:00", false)
        )) },
        "getAttachments" to { _ -> Single.just(emptyList<Message>()) }
    ))

    @Before
    fun startDi() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        loadKoinModules(listOf(screenModule(), module {
                single { trips }
                factory { NotificationSorter() }
                factory { NotificationFilter() }
                factory { NotificationGrouper() }
                viewModel { params -> ViewModelFactoryF6(this, params) }
            }))
    }

    @After
    fun stopDi() {
        stopKoin()
        RxJavaPlugins.reset()
    }

    @Test
    fun inboxListsUnreadNewestFirstAndTapOpensDetails() {
        val activity = Robolectric.buildActivity(NotificationsOverviewActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val tabs = activity.findViewById<TabLayout>(ViewIds.notificationsTabLayout)
        assertEquals(listOf("INBOX", "ARCHIVE"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val list = activity.findViewById<RecyclerView>(ViewIds.notificationsRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val cells = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(ViewIds.titleText) != null }
        assertEquals(listOf("New", "Old"), cells.map { it.findViewById<TextView>(ViewIds.titleText).text.toString() })

        cells[0].findViewById<android.view.View>(ViewIds.deleteContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, started.component!!.className)
        assertEquals("New", NotificationNavigator.parseNotification(started).subject)
    }
}
