package com.fenroro.loyalty

import android.app.Activity
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.ui.venue.VenueActivity
import com.fenroro.loyalty.ui.venue.VenueDetailActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 34-36: all venues from the drawer, a venue's detail, the preferred venue. */
@RunWith(RobolectricTestRunner::class)
class VenueJobsTest {
    private val kit = TestKit

    @Before
    fun fresh() = AppDriver.newInstall()

    /**
     * The wait for exactly three items gates every test; its result is not checked, so a different
     * count shows up only as a later assertion failure.
     */
    private fun venues(home: Activity): RecyclerView {
        AppDriver.click(home, R.id.nav_item_all_venues)
        val venues: VenueActivity = AppDriver.next()!!
        return venues.findViewById<RecyclerView>(R.id.recycler_view).also { list -> AppDriver.settleUntil { list.adapter!!.itemCount == 3 } }
    }

    /**
     * Goes through kit.rows, which scrolls each row into view first, so off-screen rows still have
     * a view holder to read.
     */
    private fun RecyclerView.texts(id: Int) = kit.rows(this).map { it.findViewById<TextView>(id).text.toString() }.toList()

    /**
     * True only when the heart's drawable was created from the filled favourite resource, as
     * Robolectric's shadow records it.
     */
    private fun hearted(row: View) = shadowOf(row.findViewById<ImageView>(R.id.img_prefer_venue).drawable).createdFromResId ==
        R.drawable.ic_baseline_favorite_24

    private fun detail(list: RecyclerView, name: String): VenueDetailActivity {
        kit.tap(kit.row(list, name), R.id.venue_list_container)
        val detail: VenueDetailActivity = AppDriver.next()!!
        // The title is filled in after the screen opens, so this waits for the tapped venue's name
        // before returning.
        AppDriver.settleUntil { detail.findViewById<TextView>(R.id.text_title).text.toString() == name }
        return detail
    }

    /** Signs in as a fresh member whose preferred venue the stand-in holds as [venue] (0: none). */
    private fun member(email: String, venue: Int = 0): Activity {
        kit.newMember(email, "venues1", verify = true)
        // The same password is used to get a token for this call and to sign in below.
        kit.api("member/preferred-venue", """{"preferred_venue_id":$venue}""", kit.memberToken(email, "venues1"), "PUT")
        return AppDriver.signIn(email, "venues1")
    }

    @Test
    fun allVenuesNearestFirstAsListOrGrid() {
        val list = venues(member("venue.list@example.com", 1))
        // From Dubai Mall (the chosen location): Old Town, then City Centre, then Marina Walk.
        assertEquals(listOf("Old Town", "City Centre", "Marina Walk"), list.texts(R.id.text_venue_title))
        assertEquals(listOf("0.63km", "8.08km", "19.13km"), list.texts(R.id.text_distance))
        // Venue 1, set in member(), is Marina Walk, so only the last row is hearted.
        assertEquals(listOf(false, false, true), kit.rows(list).map(::hearted).toList())
        // The first menu item switches the list to a grid, whose cells show the name under
        // text_title instead of text_venue_title.
        shadowOf(list.context as Activity).clickMenuItem(Menu.FIRST)
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(listOf("Old Town", "City Centre", "Marina Walk"), list.texts(R.id.text_title))
    }

    @Test
    fun venueDetailShowsInfoAndContacts() {
        // Venue 1 is Marina Walk, so this detail should show the heart on.
        val detail = detail(venues(member("venue.detail@example.com", 1)), "Marina Walk")
        AppDriver.settle(300)
        assertTrue(detail.findViewById<TextView>(R.id.text_description).text.isNotEmpty())
        assertEquals(3, detail.findViewById<RecyclerView>(R.id.rv_contact).adapter!!.itemCount)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.img_ic_fb).visibility)
        // The member's preferred venue (the stored profile's, joined to the detail) shows the heart on.
        assertTrue(detail.findViewById<AppCompatToggleButton>(R.id.toggle_preferred).isChecked)
    }

    @Test
    fun preferredVenueIsKeptAndShown() {
        val home = member("venue.pref@example.com")
        val detail = detail(venues(home), "City Centre")
        val toggle = detail.findViewById<AppCompatToggleButton>(R.id.toggle_preferred)
        // Holds the pressed state around the click, waits 300 ms, then taps the positive button of
        // the alert that kit.press waits for.
        fun press() = toggle.run { isPressed = true; performClick(); isPressed = false; AppDriver.settle(300); kit.press() }
        press()
        val token = kit.memberToken("venue.pref@example.com", "venues1")
        // City Centre is held as venue 2.
        assertEquals(2, kit.api("member/profile", token = token).getJSONObject("data").getInt("preferred_venue_id"))
        // The venues from the drawer and the profile on the Me tab show it.
        assertTrue(hearted(kit.row(venues(home), "City Centre")))
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_me
        val shown = { home.findViewById<TextView>(R.id.text_preferred_venue)?.text?.toString() }
        // The Me tab fills in the venue later, so this waits for the text.
        AppDriver.settleUntil { shown() == "City Centre" }
        assertEquals("City Centre", shown())
        assertTrue(toggle.isChecked)
        press()
        assertFalse(toggle.isChecked)
        // A second press clears the choice, and the profile then holds a null preferred_venue_id.
        assertTrue(kit.api("member/profile", token = token).getJSONObject("data").isNull("preferred_venue_id"))
    }
}
