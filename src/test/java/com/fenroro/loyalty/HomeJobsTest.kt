/*
 * Runs the signed-in home screen under Robolectric through the AppDriver and TestKit helpers. Each
 * test starts from a new install and signs in, then clicks real views. It checks either the
 * fragment in the frame container or the class or data of the last intent TestKit recorded as
 * started. The tests cover the bottom tabs, the drawer rows and the bell, the announcement card
 * stack and the entity-type list with pull to refresh, and the saved location read back through
 * LocationHelper and HomeViewModel. Asynchronous work is waited on with AppDriver.settleUntil,
 * which polls a condition and returns whether it came true.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.location.LocationHelper
import com.fenroro.loyalty.ui.AboutActivity
import com.fenroro.loyalty.ui.announcement.AnnouncementDetailActivity
import com.fenroro.loyalty.ui.benefit.BenefitFragment
import com.fenroro.loyalty.ui.entity.EntitiesFragment
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.home.fragment.HomeFragment
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel
import com.fenroro.loyalty.ui.member.UserFragment
import com.fenroro.loyalty.ui.member.program.list.MemberProgramActivity
import com.fenroro.loyalty.ui.notification.NotificationActivity
import com.fenroro.loyalty.ui.qr.QRCodeFragment
import com.fenroro.loyalty.ui.setting.SettingActivity
import com.fenroro.loyalty.ui.support.SupportActivity
import com.fenroro.loyalty.ui.venue.VenueActivity
import com.yuyakaido.android.cardstackview.CardStackView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Jobs 15-18: the main screen, the home feed, an announcement and the location, from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobsTest {
    /**
     * Every test below calls AppDriver.signIn itself, so resetting first keeps one test's session
     * and preferences out of the next.
     */
    @Before
    fun newInstall() = AppDriver.newInstall()

    /**
     * Returns the fragment in R.id.frame_container, the slot the bottom navigation swaps; the cast
     * throws ClassCastException if the activity is not an AppCompatActivity.
     */
    private fun shown(home: Activity) = (home as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.frame_container)

    /**
     * Class name of the newest recorded started intent; last() throws on an empty list, so call it
     * only after a click that starts an activity.
     */
    private fun startedClass() = TestKit.started().last().component!!.className

    @Test
    fun mainScreenTabsDrawerAndBell() {
        val home: Activity = AppDriver.signIn()
        assertTrue(home is HomePageActivity)
        assertTrue(shown(home) is HomeFragment)
        // A map literal keeps insertion order, so the tabs are clicked in this order and
        // navigation_home comes last, which also checks the return to the home feed.
        mapOf(R.id.navigation_entities to EntitiesFragment::class.java, R.id.navigation_benefits to BenefitFragment::class.java,
            R.id.navigation_me to UserFragment::class.java, R.id.fab_qr_code to QRCodeFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java).forEach { (id, type) ->
            AppDriver.click(home, id)
            // The message carries the resource entry name and the fragment shown, so a failure
            // says which button showed the wrong screen.
            assertTrue("${home.resources.getResourceEntryName(id)} shows ${shown(home)}", type.isInstance(shown(home)))
        }
        // The drawer header shows the member and opens the Me tab; its rows open their screens; the bell opens the inbox.
        AppDriver.settleUntil { home.findViewById<TextView>(R.id.text_mail).text.isNotEmpty() }
        assertEquals("Sara Haddad", home.findViewById<TextView>(R.id.text_user_name).text.toString())
        assertEquals("sara@example.com", home.findViewById<TextView>(R.id.text_mail).text.toString())
        // Tapping the header swaps the frame to the Me tab in place; no activity is started.
        AppDriver.click(home, R.id.nav_profile_view)
        assertTrue(shown(home) is UserFragment)
        val rows = home.findViewById<RecyclerView>(R.id.rv_navigation)
        mapOf(R.id.nav_item_about to AboutActivity::class.java, R.id.nav_item_all_venues to VenueActivity::class.java,
            R.id.nav_item_all_program to MemberProgramActivity::class.java, R.id.nav_item_feedback to SupportActivity::class.java,
            R.id.nav_item_settings to SettingActivity::class.java).forEach { (id, type) ->
            rows.findViewById<View>(id).performClick()
            assertEquals(type.name, startedClass())
        }
        // clickMenuItem returns false when the toolbar has no such item, so asserting it keeps a
        // missing bell from passing silently.
        assertTrue(shadowOf(home).clickMenuItem(R.id.item_notification))
        assertEquals(NotificationActivity::class.java.name, startedClass())
    }

    @Test
    fun homeFeedShowsAnnouncementsAndEntityTypesAndRefreshes() {
        val home: Activity = AppDriver.signIn()
        val cards = home.findViewById<CardStackView>(R.id.card_stack_view)
        val types = home.findViewById<RecyclerView>(R.id.rv_entity_types)
        // Waits until three type rows and at least one card exist; the returned flag is asserted,
        // so a timeout fails here rather than at a later lookup.
        assertTrue(AppDriver.settleUntil { types.childCount == 3 && cards.childCount > 0 })
        // The stand-in's announcements by order, the first on top; its entity types in order.
        assertEquals("Welcome to Fenroro Rewards", title(card(cards, 0)))
        // Child views 0 to 2 are read in layout order, which matches the adapter order while all
        // three rows are on screen.
        assertEquals(listOf("Dining", "Shopping", "Leisure"), (0 until 3).map { types.getChildAt(it).findViewById<TextView>(R.id.text_title).text.toString() })
        // Pull to refresh asks the stand-in again and stops the spinner when the feed is back.
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        assertTrue(AppDriver.settleUntil { !refresh.isRefreshing })
        // Still three items after the reload, so the refresh replaced the list rather than
        // appending to it.
        assertEquals(3, types.adapter!!.itemCount)
        // A tap on a type opens the Entities tab on that type's page (after "All"), 200 ms after the pages
        // arrive: the main looper's clock is moved on while waiting, as a phone's would be.
        types.getChildAt(1).performClick()
        // The click has already put EntitiesFragment in the frame; the cast fails right away if
        // another fragment is shown.
        val entities = shown(home) as EntitiesFragment
        assertTrue(AppDriver.settleUntil {
            // Each poll moves the main looper's clock on by 50 ms, so a page change posted 200 ms
            // later runs after about four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Tapped position 1 plus the leading "All" page gives pager index 2.
            entities.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem == 2
        })
    }

    /**
     * Finds the card by adapter position through the layout manager; the !! throws if that
     * position has no laid-out view.
     */
    private fun card(cards: CardStackView, position: Int) = cards.layoutManager!!.findViewByPosition(position)!!

    private fun title(card: View) = card.findViewById<TextView>(R.id.item_title).text.toString()

    @Test
    fun announcementCardOpensItsDetail() {
        val home: Activity = AppDriver.signIn()
        val cards = home.findViewById<CardStackView>(R.id.card_stack_view)
        assertTrue(AppDriver.settleUntil { cards.childCount > 0 })
        // The top card redirects to its URL (the browser); swiped away, the next one opens its detail.
        card(cards, 0).performClick()
        // The top card starts a view intent whose data string is the announcement's URL, not an
        // in-app screen.
        assertEquals("https://fenroro.example/welcome", TestKit.started().last().dataString)
        cards.swipe()
        // Advancing the clock 500 ms lets the swipe finish, so the card at position 1 is laid out
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("Double points weekend", title(card(cards, 1)))
        card(cards, 1).performClick()
        // AppDriver.next returns the activity for the next recorded intent; the !! fails if the
        // tap started nothing.
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is AnnouncementDetailActivity)
        assertEquals("Double points weekend", detail.findViewById<TextView>(R.id.text_title).text.toString())
    }

    @Test
    fun locationTextChangesThePlace() {
        val home: Activity = AppDriver.signIn()
        val location = home.findViewById<TextView>(R.id.text_location)
        // The address arrives asynchronously after sign-in, so the test polls for it instead of
        // reading it at once.
        assertTrue(AppDriver.settleUntil { location.text.contains("Dubai Mall") })
        AppDriver.click(home, R.id.text_location)
        AppDriver.chooseLocation(home, "Yas Mall")
        // The message carries the actual text, so a failure shows which place was displayed.
        assertTrue(location.text.toString(), location.text.contains("Yas Mall"))
    }

    @Test
    fun savedLocationSouthAndWestIsKept() {
        AppDriver.signIn<Activity>()
        // Negative coordinates (south latitude, west longitude) are written after sign-in and
        // before the relaunch, so the new home screen starts from them.
        TestKit.prefs.apply { latitude = -34.6f; longitude = -58.38f; locationAddress = "Buenos Aires" }
        val home = TestKit.follow(AppDriver.launch()) as HomePageActivity
        AppDriver.settle()
        assertEquals("Buenos Aires", LocationHelper(home, null).getLastKnownLocation()?.locationAddress)
        assertEquals(MyLocation(-34.6f.toDouble(), -58.38f.toDouble(), "Buenos Aires"), ViewModelProvider(home)[HomeViewModel::class.java].location.value?.data)
    }
}
