/*
 * Covers the notification features for a signed-in member. The inbox helper opens the inbox from
 * the bell and waits for two messages. The tests then check a push-driven refetch, the empty
 * state, a message's detail and opening the app from a notification's launch intent. The setting
 * test drives the switch. It then calls HomeViewModel.validateRegNotification directly for three
 * preference states and infers from a changed from-date whether registration ran. The preferences
 * are reached through TestKit after AppDriver.newInstall has reset them.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel
import com.fenroro.loyalty.ui.notification.NotificationActivity
import com.fenroro.loyalty.ui.notification.detail.NotificationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 37-40: the inbox, a notification's detail, the notification setting, opening the app from a notification. */
@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    @Before
    fun fresh() = AppDriver.newInstall()

    private val kit = TestKit
    /**
     * Getters, so every use reads TestKit's current app and preferences after the reset.
     */
    private val app get() = kit.app
    private val prefs get() = kit.prefs

    private fun inbox(): RecyclerView {
        val home: Activity = AppDriver.signIn()
        shadowOf(home).clickMenuItem(R.id.item_notification)
        val inbox: NotificationActivity = AppDriver.next()!!
        // Returns the inbox list once its adapter holds two messages.
        return inbox.findViewById<RecyclerView>(R.id.rv_notification).also { list -> AppDriver.settleUntil { list.adapter!!.itemCount == 2 } }
    }

    /**
     * Titles in the order the rows are laid out.
     */
    private fun titles(list: RecyclerView) = kit.rows(list).map { it.findViewById<TextView>(R.id.text_title).text.toString() }.toList()

    @Test
    fun inboxListsAndRefetchesOnPush() {
        val list = inbox()
        assertEquals(listOf("Double points weekend", "Welcome aboard"), titles(list))
        // The push host tells the open inbox about a new message.
        (list.adapter as BaseRecyclerViewAdapter<*, *>).removeAll()
        // A local broadcast with NOTIFY_ACTION reaches only receivers registered in this process,
        // here the open inbox.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(NotificationActivity.NOTIFY_ACTION))
        assertTrue(AppDriver.settleUntil { list.adapter!!.itemCount == 2 })
    }

    @Test
    fun inboxWithoutMessagesShowsTheEmptyState() {
        kit.newMember("inbox.empty@example.com", "inbox12", verify = true)
        val home: Activity = AppDriver.signIn("inbox.empty@example.com", "inbox12")
        shadowOf(home).clickMenuItem(R.id.item_notification)
        val inbox: NotificationActivity = AppDriver.next()!!
        // The empty state is checked 200 ms after the list arrives: let the phone's clock run on.
        AppDriver.settleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); inbox.findViewById<View>(R.id.empty_layout).isVisible }
        assertTrue(inbox.findViewById<View>(R.id.empty_layout).isVisible)
        // The spinner must be off too, so the empty state did not appear while a load was still
        // running.
        assertFalse(inbox.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing)
    }

    @Test
    fun notificationDetailFromInbox() {
        kit.tap(kit.row(inbox(), "Double points weekend"), R.id.item_view)
        val detail: NotificationDetailActivity = AppDriver.next()!!
        assertEquals("Double points weekend", detail.findViewById<TextView>(R.id.text_title).text.toString())
        // Upper-casing removes any difference in how the AM/PM marker is cased.
        assertEquals("20 JUN 2025 10:00 AM", detail.findViewById<TextView>(R.id.text_time).text.toString().uppercase())
        // The message body is handed to the WebView through loadDataWithBaseURL, whose data must
        // hold the text.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("Earn double points"))
    }

    @Test
    fun settingRegistersTheDevice() {
        val home: Activity = AppDriver.signIn()
        AppDriver.click(home, R.id.nav_item_settings)
        val settings: Activity = AppDriver.next()!!
        AppDriver.click(settings, R.id.layout_notification)
        val setting: Activity = AppDriver.next()!!
        // Reset after the settings screen opens, so only the switch's handler can register the
        // device again.
        prefs.isNotificationRegistered = false
        prefs.putString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE, null)
        val switch = setting.findViewById<SwitchCompat>(R.id.switch_notification)
        val was = switch.isChecked
        // Setting isPressed around the click makes the toggle look like a finger press to any
        // listener that checks isPressed.
        switch.run { isPressed = true; performClick(); isPressed = false }
        // The handler marks the device registered, then stores the from-date, off the main thread.
        assertTrue(AppDriver.settleUntil { prefs.isNotificationRegistered && prefs.isNotificationEnabled == !was &&
            !prefs.getString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE).isNullOrEmpty() })

        // The home screen registers again only while the device is unregistered or has no from-date.
        fun registersWhen(registered: Boolean, fromDate: String?): Boolean {
            // Sets the raw "pref_is_notification_enabled" key, so each case starts with
            // notifications on.
            prefs.putBoolean("pref_is_notification_enabled", true)
            prefs.isNotificationRegistered = registered
            prefs.putString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE, fromDate ?: "")
            // A new view model bound to home is built for each case and its check is run directly.
            HomeViewModel(home as IBaseView, DataManager.getInstance(app)).validateRegNotification()
            AppDriver.settle(1500)
            // Registration is taken to have run when the stored from-date no longer equals the
            // value written above.
            return prefs.getString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE) != (fromDate ?: "")
        }
        // Registered and dated: no new registration. No date, or not registered: registration
        // runs.
        assertFalse(registersWhen(true, "2020-01-01 00:00:00"))
        assertTrue(registersWhen(true, null))
        assertTrue(registersWhen(false, "2020-01-01 00:00:00"))
    }

    @Test
    fun openingFromANotificationShowsIt() {
        AppDriver.signIn<Activity>()
        // Starts the launcher intent with nav_to and id extras and returns the intents it caused
        // to be started.
        fun open(id: String): List<Intent> {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            AppDriver.start<Activity>(launch.putExtra("nav_to", "Notification").putExtra("id", id))
            return kit.started()
        }
        val stack = open("2")
        // A notification launch stacks home, the inbox and the detail, in that order.
        assertEquals(listOf(HomePageActivity::class.java, NotificationActivity::class.java, NotificationDetailActivity::class.java)
            .map { it.name }, stack.map { it.component!!.className })
        val detail: Activity = AppDriver.start(stack.last())
        AppDriver.settleUntil { detail.findViewById<TextView>(R.id.text_title).text.isNotEmpty() }
        assertEquals("Double points weekend", detail.findViewById<TextView>(R.id.text_title).text.toString())
        // A bad id closes the detail with a message.
        val bad: Activity = AppDriver.start(open("abc").last())
        assertTrue(bad.isFinishing)
        assertEquals("Message not found", ShadowToast.getTextOfLatestToast())
    }
}
