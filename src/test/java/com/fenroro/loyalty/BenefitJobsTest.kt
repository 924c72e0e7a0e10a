/*
 * Signs in through the screens against the backend started by AppDriver, then checks the Benefits
 * tab: its three sub-tabs, how the Me tab's balance tiles pick one, and the member's points,
 * vouchers and entitlements with the detail screens their rows open. The backend's seeded data
 * fixes every text that is asserted. Each test reaches the main screen through AppDriver.signIn
 * and then moves only by taps, followed by AppDriver.next for each activity a tap starts. Rows are
 * found by the text they show, using the TestKit helpers row, rows and shown.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.ui.benefit.BenefitFragment
import com.fenroro.loyalty.ui.benefit.MyEntitlementFragment
import com.fenroro.loyalty.ui.benefit.MyPointFragment
import com.fenroro.loyalty.ui.benefit.MyVoucherFragment
import com.fenroro.loyalty.ui.entitlement.detail.EntitlementDetailActivity
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.PointDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Jobs 23-27: the Benefits tab, my points, vouchers and entitlements, and their detail screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BenefitJobsTest {
    /**
     * A short name for TestKit, used below for its row, rows and shown helpers.
     */
    private val kit = TestKit

    /** The app's singletons outlive a test: each test starts signed out, as on a new install. */
    @Before @After
    fun newInstall() = AppDriver.newInstall()

    /** Signs in, taps the Benefits tab and swipes to the page of type [T]; returns that page's view. */
    private inline fun <reified T : Fragment> benefitsPage(): View {
        val home: FragmentActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.navigation_benefits)
        // The cast throws ClassCastException if frame_container does not hold the Benefits
        // fragment yet, which means the tab switch in AppDriver.click did not land.
        val benefit = home.supportFragmentManager.findFragmentById(R.id.frame_container) as BenefitFragment
        val pager = benefit.requireView().findViewById<ViewPager>(R.id.view_pager)
        // The getItem calls below need the pager's adapter, so the code waits here until one is
        // set, for up to settleUntil's default of 8000 ms.
        AppDriver.settleUntil { pager.adapter != null }
        // Asks the adapter for pages 0 to 2 and takes the first index whose fragment has type T;
        // for example, if page 1 is MyVoucherFragment, currentItem becomes 1. If no page matches,
        // first throws NoSuchElementException.
        pager.currentItem = (0..2).first { (pager.adapter as BenefitFragment.PagerAdapter).getItem(it) is T }
        AppDriver.settle(500)
        // The page is taken from the Benefits fragment's child fragments once the pager has moved
        // and settled; requireView throws IllegalStateException if that page has no view yet.
        return benefit.childFragmentManager.fragments.first { it is T }.requireView()
    }

    @Test
    fun benefitsTabOpensOnTheSubTabNamedByTabPosition() {
        val home: FragmentActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.navigation_benefits)
        val pager = { home.findViewById<ViewPager>(R.id.view_pager) }
        AppDriver.settleUntil { pager().adapter != null }
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        // The labels are read in tab order, and the pager starts on index 0.
        assertEquals(listOf("Points", "Vouchers", "Entitlements"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, pager().currentItem)
        // The Me tab's balance tiles open the Benefits tab with "tab_position" set.
        for ((tile, position) in listOf(R.id.item_entitlements to 2, R.id.item_vouchers to 1, R.id.item_points to 0)) {
            AppDriver.click(home, R.id.navigation_me)
            // The tile is waited for because AppDriver.click fails on a view that nothing listens
            // to, and the Me tab's views appear only after the tab is drawn.
            AppDriver.settleUntil { home.findViewById<View>(tile)?.isShown == true }
            AppDriver.click(home, tile)
            // The sub-tab is chosen 200 ms after the pager is set: the main looper's clock is moved on while waiting.
            assertTrue(AppDriver.settleUntil {
                // Robolectric's paused main looper does not move its clock on real sleeps, so each
                // check moves it 50 ms. A job posted 200 ms ahead therefore runs after about four
                // checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // The pager is looked up again on each check and may be null, so a view left from
                // the tab's earlier visit is not the one checked.
                pager()?.adapter != null && pager().currentItem == position
            })
        }
    }

    @Test
    fun myPointsOpenTheMembersPointDetail() {
        val points = benefitsPage<MyPointFragment>()
        val dining = kit.row(points.findViewById(R.id.recycler_view), "Dining Points")
        // The row's shown texts are printed as the failure message, so a missing "AED 200" shows
        // what the row held instead.
        assertTrue(kit.shown(dining).toString(), "AED 200" in kit.shown(dining))
        dining.findViewById<View>(R.id.voucher_card_container).performClick()
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is PointDetailActivity)
        // The voucher layout being shown is the sign that the detail screen has drawn its data.
        AppDriver.settleUntil { detail.findViewById<View>(R.id.layout_voucher).isShown }
        // Joining with "|" keeps the texts in view order, so "Dining Points|AED 200|" requires the
        // amount to be the text shown right after the title.
        val screen = kit.shown(detail.window.decorView).joinToString("|")
        assertTrue(screen, "Dining Points|AED 200|" in screen && "Points earned on dining bills." in screen)
        val entities = kit.rows(detail.findViewById(R.id.rv_entities))
        // Each entity row's name is its first non-blank text, and the expected list also fixes the
        // order of the rows.
        assertEquals(listOf("Olive & Thyme", "Saffron House", "Green Bowl"), entities.map { kit.shown(it).first { t -> t.isNotBlank() } }.toList())
        // An entity that accepts it opens on a tap.
        entities.first().findViewById<View>(R.id.item_container).performClick()
        val entity: Activity = AppDriver.next()!!
        // Pairing the class with the extra checks both in one assert. A missing entity_id reads as
        // the default 0 and so fails against 1.
        assertEquals(EntityDetailActivity::class.java to 1, entity.javaClass to entity.intent.getIntExtra("entity_id", 0))
    }

    @Test
    fun myVouchersSplitIntoAvailableAndUsed() {
        val vouchers = benefitsPage<MyVoucherFragment>()
        val list = vouchers.findViewById<RecyclerView>(R.id.recycler_view)
        // The voucher list first opens on its first sub-tab, the available vouchers.
        val available = kit.rows(list).map(kit::shown).toList()
        assertTrue(available.toString(), available.any { "AED 50 Dining Voucher" in it && "Balance AED 50" in it })
        assertTrue(available.none { "Used" in it })
        // Selecting sub-tab 1 refills the same RecyclerView, so `list` is read again after the
        // settle.
        vouchers.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        AppDriver.settle(500)
        val used = kit.rows(list).map(kit::shown).toList()
        // all() is true for an empty list, so isNotEmpty makes sure that at least one used voucher
        // really is listed.
        assertTrue(used.toString(), used.isNotEmpty() && used.all { "Used" in it })
        // This switches back to the available vouchers, because the row tapped next is looked up
        // among them.
        vouchers.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        kit.row(list, "AED 50 Dining Voucher").performClick()
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is VoucherDetailActivity)
        AppDriver.settleUntil { detail.findViewById<View>(R.id.layout_voucher).isShown }
        val screen = kit.shown(detail.window.decorView)
        // The texts are matched whole, so the title, balance and trailing space must all be one
        // shown text.
        assertTrue(screen.toString(), "AED 50 Dining Voucher: Balance AED 50 " in screen && "Valid until: 31 Dec 2030" in screen)
    }

    @Test
    fun myEntitlementsOpenTheMembersEntitlementDetail() {
        val entitlements = benefitsPage<MyEntitlementFragment>()
        val list = entitlements.findViewById<RecyclerView>(R.id.recycler_view)
        val names = kit.rows(list).map(kit::shown).toList()
        assertTrue(names.toString(), names.any { "Free Dessert" in it } && names.any { "Priority Booking" in it })
        kit.row(list, "Free Dessert").performClick()
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is EntitlementDetailActivity)
        AppDriver.settleUntil { detail.findViewById<View>(R.id.layout_voucher).isShown }
        val screen = kit.shown(detail.window.decorView)
        assertTrue(screen.toString(), "Free Dessert" in screen && "Valid until: 31 Dec 2030" in screen)
        // The entitlement's detail lists exactly two entities.
        assertEquals(2, kit.rows(detail.findViewById(R.id.rv_entities)).count())
    }

    @Test
    fun programmeItemsOpenTheProgrammesDetail() {
        val home: FragmentActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.navigation_me)
        // AppDriver.click throws when nothing listens to the label, so the test waits until the Me
        // tab has attached the listener.
        AppDriver.settleUntil { home.findViewById<View>(R.id.label_all_programs)?.hasOnClickListeners() == true }
        AppDriver.click(home, R.id.label_all_programs)
        val programmes: Activity = AppDriver.next()!!
        kit.row(programmes.findViewById(R.id.rv_programs), "Shopper Plus").findViewById<View>(R.id.program_container).performClick()
        val programme: Activity = AppDriver.next()!!
        // Each of the programme's items opens its detail screen with is_related_to_member = 0.
        for ((list, expected) in listOf(R.id.rv_vouchers to "AED 100 Shopping Voucher: Worth of AED 100 |One-time voucher",
                R.id.rv_points to "Shopping Points|", R.id.rv_entitlements to "Free Gift Wrapping|Gift wrapping on any purchase.")) {
            val item = kit.rows(programme.findViewById(list)).first()
            (item.findViewById<View>(R.id.voucher_container) ?: item).performClick()
            val detail: Activity = AppDriver.next()!!
            // The default of -1 makes a missing extra fail instead of passing as 0.
            assertEquals(0, detail.intent.getIntExtra("is_related_to_member", -1))
            AppDriver.settleUntil { detail.findViewById<View>(R.id.layout_voucher).isShown }
            val screen = kit.shown(detail.window.decorView).joinToString("|")
            // These detail screens are not tied to a member: each must show the programme's entity
            // Threadline and must not show the "Valid until" line that the member's own detail
            // screens above do.
            assertTrue(screen, expected in screen && "Threadline" in screen && "Valid until" !in screen)
        }
    }
}
