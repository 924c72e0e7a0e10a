/*
 * Signs in through the screens and drives the Entities tab of the main screen: browsing by type
 * sub-tab and venue, the tab after the activity is recreated, keyword search, tag filtering, the
 * entity detail screen and enrolment started from it. A tab's pages are reached through the
 * ViewPager's FragmentPagerAdapter. Lists are compared by the names in EntityListAdapter's data
 * and not by the rows laid out, so rows below the small screen still count. Each data load from
 * the backend is awaited with settleUntil before any assert, and the activities that taps start
 * are followed with AppDriver.next.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.ui.entity.EntitiesFragment
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity
import com.fenroro.loyalty.ui.entity.page.EntityPaginationActivity
import com.fenroro.loyalty.ui.entity.search.SearchEntityActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 19-22, from the Entities tab of the signed-in member (sara, preferred venue Marina Walk). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EntityJobsTest {
    /**
     * Runs before each test, so every sign-in starts with no stored preferences, members or app
     * singletons left over.
     */
    @Before
    fun newInstall() = AppDriver.newInstall()

    /**
     * Returns the main activity together with its Entities fragment. The assert fails the test if
     * no sub-tab appears within settleUntil's default of 8000 ms.
     */
    private fun entitiesTab(): Pair<HomePageActivity, EntitiesFragment> {
        val home: HomePageActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.navigation_entities)
        val tab = home.supportFragmentManager.findFragmentById(R.id.frame_container) as EntitiesFragment
        assertTrue(AppDriver.settleUntil { tab.requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount > 0 })
        return home to tab
    }

    /**
     * Takes the current page's fragment from the adapter. getItem must return the fragment already
     * attached, since requireView throws IllegalStateException for a fragment without a view, and
     * the recreated-tab test relies on that throw.
     */
    private fun page(tab: EntitiesFragment): RecyclerView {
        val pager = tab.requireView().findViewById<ViewPager>(R.id.view_pager)
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView().findViewById(R.id.recycler_view)
    }

    /** The entities a list holds (the small screen shows only the first rows of a page). */
    private fun titles(list: RecyclerView) = (list.adapter as EntityListAdapter).list.mapNotNull { it?.name }.toSet()

    /**
     * Only laid-out rows are children of the list, so first throws NoSuchElementException for a
     * title that is off screen. The tap goes to item_container, then to
     * related_entity_item_container for related-entity rows, and otherwise to the row itself.
     */
    private fun tap(list: RecyclerView, title: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.text_title)?.text.toString() == title }.let { row ->
            (row.findViewById<View>(R.id.item_container) ?: row.findViewById(R.id.related_entity_item_container) ?: row).performClick()
        }

    /** Picks [name] in the tab's venue chooser. */
    private fun chooseVenue(home: HomePageActivity, name: String) {
        // The tap opens the venue chooser, and AppDriver.click fails if the venue layout has no
        // listener.
        AppDriver.click(home, R.id.layout_venue_dd)
        TestKit.pick(home, name)
    }

    @Test
    fun browseEntitiesByTypeAndVenue() {
        val (home, tab) = entitiesTab()
        val tabs = tab.requireView().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("All", "Dining", "Shopping", "Leisure"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The venue label starts on the member's preferred venue before any choice is made.
        assertEquals("Marina Walk", tab.requireView().findViewById<TextView>(R.id.text_venue_dd).text.toString())
        // Comparing sets ignores order and duplicates, and mapNotNull drops null entries in the
        // adapter's list.
        assertTrue(AppDriver.settleUntil { titles(page(tab)) == setOf("Olive & Thyme", "Threadline", "Kids Corner Café") })
        // Tab 1 is Dining, so the list narrows to the two dining entities at this venue.
        tabs.getTabAt(1)!!.select()
        assertTrue(AppDriver.settleUntil { titles(page(tab)) == setOf("Olive & Thyme", "Kids Corner Café") })
        // The venue chooser lists the stand-in's venues; City Centre reloads the Dining page for it.
        chooseVenue(home, "City Centre")
        assertEquals("City Centre", tab.requireView().findViewById<TextView>(R.id.text_venue_dd).text.toString())
        // At City Centre the Dining page holds a single entity.
        assertTrue(AppDriver.settleUntil { titles(page(tab)) == setOf("Saffron House") })
    }

    @Test
    fun recreatedTabFollowsANewVenue() {
        // A second controller is built from the signed-in activity's intent because recreate()
        // needs an ActivityController, and AppDriver.start hands back only the activity.
        val home = Robolectric.buildActivity(HomePageActivity::class.java, AppDriver.signIn<HomePageActivity>().intent).setup().visible()
        AppDriver.click(home.get(), R.id.navigation_entities)
        // `?: 0 > 0` reads as `(tabCount ?: 0) > 0`, because elvis binds tighter than a
        // comparison, so a tab layout that is not there yet counts as zero tabs.
        AppDriver.settleUntil { home.get().findViewById<TabLayout>(R.id.tab_layout)?.tabCount ?: 0 > 0 }
        // Recreated, as on a rotation: a venue chosen then reaches the restored page on screen.
        val again = home.recreate().get()
        // The fragment is read from the recreated activity, whose fragment manager restores the
        // tab from saved state.
        val tab = again.supportFragmentManager.findFragmentById(R.id.frame_container) as EntitiesFragment
        // page(tab) throws until the restored pager has an adapter and a page with a view, and
        // runCatching turns each throw into one more wait.
        assertTrue(AppDriver.settleUntil { runCatching { page(tab) }.isSuccess })
        chooseVenue(again, "City Centre")
        // No sub-tab was selected, so the restored page is the first one, "All", which at City
        // Centre holds three entities of several types.
        assertTrue(AppDriver.settleUntil { runCatching { titles(page(tab)) }.getOrNull() == setOf("Saffron House", "Circuit Hub", "Starlight Cinema") })
    }

    @Test
    fun searchEntitiesByKeyword() {
        val (home, _) = entitiesTab()
        // The search results depend on the chosen venue, so Old Town is picked before searching.
        chooseVenue(home, "Old Town")
        AppDriver.click(home, R.id.text_search_loyal)
        val search: Activity = AppDriver.next()!!
        assertTrue(search is SearchEntityActivity)
        AppDriver.type(search, R.id.edit_search, "vegan")
        // The editor action is sent directly, as the keyboard's search key would send it.
        search.findViewById<EditText>(R.id.edit_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.recycler_view)
        // Vegan places are Olive & Thyme (Marina Walk) and Green Bowl (Old Town): the chosen venue keeps one.
        assertTrue(AppDriver.settleUntil { titles(results) == setOf("Green Bowl") })
        tap(results, "Green Bowl")
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is EntityDetailActivity)
        // startsWith is used because the title view may hold more text after the entity's name.
        assertTrue(AppDriver.settleUntil { detail.findViewById<TextView>(R.id.text_title).text.startsWith("Green Bowl") })
    }

    @Test
    fun filterEntitiesByTags() {
        val (home, _) = entitiesTab()
        AppDriver.click(home, R.id.img_filter)
        // The filter dialog is found by its tag. The cast throws if the image's tap did not show a
        // DialogFragment.
        val dialog = home.supportFragmentManager.findFragmentByTag("filter-tag") as DialogFragment
        val window = dialog.requireDialog()
        val groups = window.findViewById<ExpandableListView>(R.id.list)
        // Group 0 is expanded and then settled so that its tag rows are laid out as children of
        // the list.
        groups.expandGroup(0)
        AppDriver.settle(300)
        // Dining's tags (Vegan, Family, Fine Dining) follow its row.
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_title)?.text.toString() == "Vegan" && it.findViewById<View>(R.id.child_item_view) != null }
            .findViewById<View>(R.id.child_item_view).performClick()
        // Applying the filter opens a separate paginated list screen instead of changing the tab's
        // own list.
        window.findViewById<View>(R.id.btn_filter).performClick()
        val page: Activity = AppDriver.next()!!
        assertTrue(page is EntityPaginationActivity)
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // Vegan at Marina Walk: not Kids Corner Café (Dining, but Family only), not Green Bowl (Old Town).
        assertTrue(AppDriver.settleUntil { titles(list) == setOf("Olive & Thyme") })
    }

    @Test
    fun entityDetailShowsDirectionsGalleryBenefitsRelatedAndEnrol() {
        val (_, tab) = entitiesTab()
        assertTrue(AppDriver.settleUntil { "Olive & Thyme" in titles(page(tab)) })
        tap(page(tab), "Olive & Thyme")
        val detail: Activity = AppDriver.next()!!
        val vouchers = detail.findViewById<RecyclerView>(R.id.rv_vouchers)
        // The voucher rows appearing shows that the detail's data has arrived, so the points and
        // entitlements lists are checked right after without waiting.
        assertTrue(AppDriver.settleUntil { vouchers.childCount > 0 })
        // Sara's Gold Dining Club benefits here: the AED 50 voucher(s), dining points, a free dessert.
        assertTrue(detail.findViewById<RecyclerView>(R.id.rv_points).childCount > 0)
        assertTrue(detail.findViewById<RecyclerView>(R.id.rv_entitlements).childCount > 0)
        // Directions: a map intent for the entity's place, with Maps installed on the phone.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // A maps activity with a geo: VIEW filter is registered on Robolectric's package manager,
        // so the directions intent resolves to an installed app.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        }
        AppDriver.click(detail, R.id.img_direction)
        // The URI carries latitude and longitude, then the address as a URL-encoded query: "Shop
        // 12, Marina Walk" becomes "Shop%2012%2C%20Marina%20Walk", with %20 for a space and %2C
        // for a comma.
        assertEquals("geo:25.0809,55.1399?q=Shop%2012%2C%20Marina%20Walk", shadowOf(detail).nextStartedActivity.dataString)
        // Gallery: two photos and the dinner menu; a tap opens the full-screen gallery.
        val photos = detail.findViewById<RecyclerView>(R.id.rv_photos)
        // The adapter's count is checked because fewer than three photos may be laid out on the
        // small screen.
        assertEquals(3, photos.adapter!!.itemCount)
        photos.getChildAt(0).performClick()
        AppDriver.settle(300)
        // The full-screen gallery is a fragment added under the tag "gallery-tag", not a new
        // activity.
        assertTrue((detail as EntityDetailActivity).supportFragmentManager.findFragmentByTag("gallery-tag")!!.isAdded)
        // Related: Threadline (same venue), which Sara can join through Shopper Plus (enrol form).
        tap(detail.findViewById(R.id.rv_related_entity), "Threadline")
        val related: Activity = AppDriver.next()!!
        val programs = related.findViewById<RecyclerView>(R.id.rv_programs)
        assertTrue(AppDriver.settleUntil { programs.childCount > 0 })
        assertTrue(related.findViewById<TextView>(R.id.text_title).text.startsWith("Threadline"))
        programs.getChildAt(0).findViewById<View>(R.id.label_enroll).performClick()
        // The enrol form is started for a result, which shadowOf records with its request code 13.
        val form = shadowOf(related).nextStartedActivityForResult
        assertEquals(EnrollFormActivity::class.java.name, form.intent.component!!.className)
        assertEquals(13, form.requestCode)
    }

    @Test
    fun enrolmentFromEntityDetailShowsTheMembersView() {
        // A member created for this test is signed in instead of the default account. The flag
        // message asserted below shows before enrolment.
        val email = TestKit.newMember(verify = true)
        AppDriver.signIn<Activity>(email)
        // The detail screen is started directly with entity id 1, with no path through the tab.
        val detail: EntityDetailActivity = AppDriver.start(Intent(RuntimeEnvironment.getApplication(), EntityDetailActivity::class.java)
            .putExtra(EntityDetailActivity.ENTITY_ID, 1))
        val programs = detail.findViewById<RecyclerView>(R.id.rv_programs)
        assertTrue(AppDriver.settleUntil { programs.childCount > 0 })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.text_flag_msg).visibility)
        // Gold Dining Club activates itself: confirm, and the refetched entity shows the member's benefits.
        TestKit.row(programs, "Gold Dining Club").findViewById<View>(R.id.label_enroll).performClick()
        // The first press answers the confirmation. The alert that follows must name the
        // programme, and the second press closes it.
        TestKit.press()
        assertTrue(TestKit.alert().contains("Gold Dining Club"))
        TestKit.press()
        // Once the entity is fetched again, the vouchers group becomes visible.
        assertTrue(AppDriver.settleUntil { detail.findViewById<View>(R.id.group_vouchers).visibility == View.VISIBLE })
        // After enrolment, both the flag message and the programme group are hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.text_flag_msg, R.id.group_program).map { detail.findViewById<View>(it).visibility })
    }
}
