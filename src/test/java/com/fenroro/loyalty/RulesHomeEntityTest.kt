/*
 * Checks the behaviour the home and entity screens depend on. It covers how the Entities tab reads
 * its bundle arguments, how back presses move from tab to drawer to exit, how the announcement
 * card stack swipes itself and loops, and how entity type responses become tabs and filter groups.
 * It also checks the state kept by the list dialog adapter, the two-tab switch, the geocoder
 * thread and the map placeholder drawable. The tab test drives a real signed-in HomePageActivity.
 * The other tests build bare activities with Robolectric and advance the main looper by hand, so
 * timed code runs only while a test idles the looper. newInstall runs before each test only.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.os.Handler
import android.view.View
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import com.fenroro.loyalty.custom.SwitchTabLayout
import com.fenroro.loyalty.custom.TabItem
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.helper.dialog.MasterListAdapter
import com.fenroro.loyalty.helper.location.GeocodeThread
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.AboutActivity
import com.fenroro.loyalty.ui.entity.filter.EntityFilterDialogFragment
import com.fenroro.loyalty.utils.DrawableUtil
import org.junit.Assert.assertNotSame
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.entities.EntityTypeResponse
import com.fenroro.loyalty.dao.model.entities.EntityTypeTag
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse.Data.Announcement
import com.fenroro.loyalty.dao.repository.EntityTypesMapper
import com.fenroro.loyalty.dao.repository.GetAllEntityTypesMapper
import com.fenroro.loyalty.ui.entity.EntitiesFragment
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.filter.FilterExpandableAdapter
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.home.fragment.CardStackAdapter
import com.fenroro.loyalty.ui.home.fragment.HomeFragment
import com.fenroro.loyalty.ui.home.fragment.StackCardListener
import com.google.gson.Gson
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The rules the home and entity jobs rest on: tab arguments and back, the card stack, entity types, the tag filter. */
@RunWith(RobolectricTestRunner::class)
class RulesHomeEntityTest {
    @Before
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun entitiesTabArgumentsAndBack() {
        val home: HomePageActivity = AppDriver.signIn()
        // These are lambdas rather than values, because each tab switch replaces the fragment in
        // frame_container and its views; calling them again reads the current ones.
        val shown = { home.supportFragmentManager.findFragmentById(R.id.frame_container)!! }
        val venue = { shown().requireView().findViewById<TextView>(R.id.text_venue_dd).text.toString() }
        // A type picked on Home opens the Entities tab on that type's page, for all venues.
        home.navigateBottomMenu(R.id.navigation_entities, Bundle().apply { putInt(EntitiesFragment.SELECTED_ENTITY_TYPE_ID, 3) })
        val pager = { shown().requireView().findViewById<ViewPager>(R.id.view_pager) }
        // A type id of 3 is expected to land on pager page 3, and the test waits for it rather
        // than checking right after navigating.
        assertTrue(AppDriver.settleUntil { pager().currentItem == 3 })
        assertEquals("All Venues", venue())
        // Back from another tab returns Home.
        home.onBackPressed()
        // Back from the Entities tab shows HomeFragment instead of leaving the activity.
        assertTrue(shown() is HomeFragment)
        // A venue handed over as "venue_id" is the venue the tab lists: Leisure at City Centre.
        home.navigateBottomMenu(R.id.navigation_entities, Bundle().apply { putInt("venue_id", 2) })
        assertEquals("City Centre", venue())
        // The page list is reached through the pager adapter's getItem and the page fragment's
        // RecyclerView adapter; ?. is used because list entries may be null.
        val page = { ((pager().adapter as FragmentPagerAdapter).getItem(pager().currentItem).requireView()
            .findViewById<RecyclerView>(R.id.recycler_view).adapter as EntityListAdapter).list.map { it?.name } }
        assertTrue(AppDriver.settleUntil { page() == listOf("Starlight Cinema") })
        // On Home, an open drawer closes first; then the first press stays, the second exits.
        home.onBackPressed()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // Idling lets the drawer's open state settle before the back press is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        home.onBackPressed()
        // The drawer slides shut frame by frame.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer shut and Home shown, the first press only warns with a toast; the second
        // finishes the activity.
        home.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun cardStackAutoSwipesAndLoops() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Each call builds a new stack and sets it as the content, replacing the previous one. The
        // listener captures running through a lambda, so the test can mark the screen as not in
        // front.
        fun stack(count: Int, running: Boolean = true): Pair<CardStackView, CardStackLayoutManager> {
            val view = CardStackView(activity)
            // Cards are numbered from 1 so each title differs; the remaining fields are null or
            // false.
            val adapter = CardStackAdapter(activity, null, (1..count).map { Announcement(it, "Card $it", null, it, false, null, null) })
            val listener = StackCardListener(view, adapter, count) { running }
            // The manager is built with the listener and then stored on it, so the listener drives
            // swipes through the same manager the view lays out with.
            listener.manager = CardStackLayoutManager(activity, listener)
            view.layoutManager = listener.manager
            view.adapter = adapter
            activity.setContentView(view)
            looper.idle()
            return view to listener.manager
        }
        val (view, manager) = stack(3)
        // One automatic swipe is expected in each 4.5 s of looper time: the top position moves
        // from 0 to 1, then from 1 to 2.
        looper.idleFor(Duration.ofMillis(4_500))
        assertEquals(1, manager.topPosition)
        looper.idleFor(Duration.ofMillis(4_500))
        // The last card's swipe appends the announcements again, so the stack goes round.
        assertEquals(2, manager.topPosition)
        // Three cards plus the same three appended again make six items.
        assertEquals(6, view.adapter!!.itemCount)
        // One card, or a screen that is not in front: no automatic swipe.
        listOf(1 to true, 3 to false).forEach { (count, running) ->
            val idle = stack(count, running).second
            looper.idleFor(Duration.ofMillis(6_000))
            assertEquals(0, idle.topPosition)
        }
    }

    @Test
    fun entityTypesAndTagFilter() {
        // metadata.cdn is the prefix joined to each relative image path; a type without an image
        // keeps null.
        fun response(data: String) = Gson().fromJson("""{"data":$data,"metadata":{"cdn":"http://cdn.example/storage/"}}""", EntityTypeResponse::class.java)
        val types = """[{"id":1,"name":"Dining","image":"types/1.png"},{"id":2,"name":"Shopping"}]"""
        // The tabs get "All" first, only when there are types; the filter gets the types alone; images come from the CDN.
        assertEquals(listOf(0 to "All", 1 to "Dining", 2 to "Shopping"), GetAllEntityTypesMapper.apply(response(types)).map { it.id to it.name })
        assertEquals(listOf("http://cdn.example/storage/types/1.png", null), EntityTypesMapper.apply(response(types)).map { it.image })
        assertEquals(emptyList<EntityTypeData>(), GetAllEntityTypesMapper.apply(response("[]")))
        // The filter sends only the types with a checked tag, each with its checked tags; Reset clears them.
        val adapter = FilterExpandableAdapter(RuntimeEnvironment.getApplication(), listOf(
            EntityTypeData(1, "Dining", tags = listOf(EntityTypeTag(1, "Vegan", true), EntityTypeTag(2, "Family"))),
            EntityTypeData(2, "Shopping", tags = listOf(EntityTypeTag(4, "Fashion")))))
        // Only Dining comes back, with just its checked Vegan tag. Family is dropped from the
        // copy, and Shopping, which has no checked tag, is left out.
        assertEquals(listOf(EntityTypeData(1, "Dining", tags = listOf(EntityTypeTag(1, "Vegan", true)))), adapter.getSelectedEntityTypes())
        adapter.resetSelection()
        assertEquals(emptyList<EntityTypeData>(), adapter.getSelectedEntityTypes())
        // The filter dialog leaves out every type without an id, wherever it stands.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val dialog = EntityFilterDialogFragment.newInstance().apply {
            // The id 0 types sit second and fourth, so dropping by position alone would keep one
            // of them; two groups must remain.
            categoryDetails = listOf(EntityTypeData(1, "Dining"), EntityTypeData(0, "All"), EntityTypeData(2, "Shopping"), EntityTypeData(0, "Other"))
            // The dialog needs a host FragmentManager, and AboutActivity only serves as an
            // AppCompat host here.
            show(about.supportFragmentManager, "filter-tag")
        }
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the dialog's views are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, dialog.requireDialog().findViewById<ExpandableListView>(R.id.list).expandableListAdapter.groupCount)
    }

    @Test
    fun listsTabsAndLocationHelpersKeepTheirState() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A list dialog's adapter, filtered: removing and inserting keep the full set in step.
        val adapter = MasterListAdapter(activity, object : OnRecyclerViewClickListener<MasterData> {
            override fun onItemViewClick(obj: MasterData, holder: RecyclerView.ViewHolder, view: View, position: Int) {}
        })
        // backupList is the unfiltered set the filter works from; items is the shown list.
        val names = { adapter.backupList.map { it.value } }
        adapter.addItems(listOf("Marina Walk", "City Centre", "Old Town").mapIndexed { i, v -> MasterData(i + 1, v) })
        // The filter ignores case: "town" keeps only Old Town, so filtered position 0 is Old Town,
        // and removing it also drops it from backupList.
        adapter.filter("town")
        adapter.removeItemAt(0)
        assertEquals(listOf("Marina Walk", "City Centre"), names())
        // With an empty filter, position 0 is the first item of the full list, so Harbour goes in
        // front; filtering again rebuilds items from backupList and shows Harbour was kept.
        adapter.filter("")
        adapter.addItemAt(0, MasterData(4, "Harbour"))
        adapter.filter("")
        assertEquals(listOf("Harbour", "Marina Walk", "City Centre"), adapter.items.map { it.value })
        val observer = object : RecyclerView.AdapterDataObserver() { var removed = -1
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed = positionStart } }
        adapter.registerAdapterDataObserver(observer)
        // removeItem is expected to report a range removal at the item's own position, here 1.
        adapter.removeItem(adapter.getItem(1))
        assertEquals(1, observer.removed)

        // Two switch tabs: a rejected press leaves the selection; the saved tab comes back.
        val tabs = SwitchTabLayout(activity)
        var accept = false
        tabs.tabClickListener = object : SwitchTabLayout.ITabClickListener {
            override fun onTabSelected(tabItem: TabItem, isPressed: Boolean) = accept
        }
        val selected = { layout: SwitchTabLayout -> (0 until layout.childCount).filter { layout.getChildAt(it).isSelected } }
        // With accept false the listener rejects the press, so tab 0 stays selected.
        tabs.selectTabItemAt(R.id.item_used, true)
        assertEquals(listOf(0), selected(tabs))
        accept = true
        tabs.selectTabItemAt(R.id.item_used, true)
        assertEquals(listOf(1), selected(tabs))
        // onSaveInstanceState writes the selection into the bundle, and a new layout restores it
        // in initWithSaveInstanceState.
        val saved = Bundle().also { tabs.onSaveInstanceState(it) }
        assertEquals(listOf(1), selected(SwitchTabLayout(activity).apply { initWithSaveInstanceState(saved) }))

        // A geocoder that refuses the coordinates answers once; the map placeholder keeps each layer in its place.
        val results = mutableListOf<Int>()
        // A latitude of 95 lies outside the valid range of plus or minus 90. run is called
        // directly on the test thread, and the answer arrives as a message on the main-looper
        // handler.
        GeocodeThread(activity, Location("gps").apply { latitude = 95.0 }, Handler(Looper.getMainLooper()) { results += it.what; true }).run()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one message, with what 0, is the expected answer to coordinates the geocoder
        // refuses.
        assertEquals(listOf(0), results)
        val layers = DrawableUtil.getLayerDrawable(activity) as LayerDrawable
        // assertNotSame compares identity, so the check fails if both ids resolve to the same
        // layer drawable.
        assertNotSame(layers.findDrawableByLayerId(R.id.spinner_id), layers.findDrawableByLayerId(R.id.bg_tab_item_id))
    }
}
