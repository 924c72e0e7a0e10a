/*
 * Shows the venues from VenueViewModel in one RecyclerView and switches between a list adapter and
 * a two-column grid adapter from an options-menu item. Both adapters receive each loaded batch, so
 * toggling needs no reload. onResume copies the preferred venue id from shared preferences into
 * both adapters and redraws the attached one, and onLoadAppConfig gives both the primary colour.
 * Tapping a venue opens VenueDetailActivity with that venue's id.
 */
package com.fenroro.loyalty.ui.venue

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseActivity

/**
 * All venues, nearest first (the repository sorts them by distance), as a list or a grid; the
 * preferred venue carries the filled heart. A venue opens its detail.
 */
class VenueActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: VenueListAdapter
    private lateinit var gridAdapter: VenueGridAdapter
    /**
     * Decides the layout manager and adapter in showVenues and the label of the menu item; it
     * starts as a list.
     */
    private var isGrid = false

    /**
     * Both adapters share this listener, so a tap behaves the same in either layout; a venue with
     * a null id is sent as 0.
     */
    private val onVenueClick = object : OnRecyclerViewClickListener<VenueListResponse.Data> {
        override fun onItemViewClick(obj: VenueListResponse.Data, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            navigateTo(VenueDetailActivity::class.java, Bundle().apply { putInt(VenueDetailActivity.VENUE_ID, obj.id ?: 0) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venues)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        setTitle(R.string.nav_menu_venues)

        listAdapter = VenueListAdapter(this, onVenueClick)
        gridAdapter = VenueGridAdapter(this, onVenueClick)
        recyclerView = findViewById(R.id.recycler_view)
        // Must run after both adapters exist, because it attaches one of them.
        showVenues()

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        val emptyLayout = findViewById<EmptyStateLayout>(R.id.empty_layout)
        val venueViewModel = ViewModelProvider(this, VMFactory.viewModelFactory { VenueViewModel(dataManager, this) })
            .get(VenueViewModel::class.java)
        // A failed request arrives as an empty list.
        venueViewModel.venues.observe(this, Observer { resource ->
            progressBar.isVisible = resource.status == Status.LOADING
            // Each emission that carries data goes to both adapters, so the hidden one already has
            // the venues when the layout is toggled.
            resource.data?.let {
                listAdapter.addItems(it)
                gridAdapter.addItems(it)
            }
            // The empty state shows only after a successful load with no venues; it stays hidden
            // while loading and on ERROR.
            emptyLayout.isVisible = resource.status == Status.SUCCESS && resource.data.isNullOrEmpty()
        })
        initAppConfig()
    }

    override fun onResume() {
        super.onResume()
        // The venue detail can change the preferred venue.
        val preferredVenueId = dataManager.sharedPreferenceManager.preferredVenueId
        listAdapter.preferredVenueId = preferredVenueId
        gridAdapter.preferredVenueId = preferredVenueId
        // Only the attached adapter is redrawn; the other one draws with the new id when
        // showVenues attaches it.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun showVenues() {
        // Two columns in grid mode; a new layout manager is built on each call.
        recyclerView.layoutManager = if (isGrid) GridLayoutManager(this, 2) else LinearLayoutManager(this)
        recyclerView.adapter = if (isGrid) gridAdapter else listAdapter
    }

    override fun onLoadAppConfig(appConfigs: AppConfig) {
        super.onLoadAppConfig(appConfigs)
        findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
        // The colour is handed to both adapters so either layout uses it once attached.
        listAdapter.primaryColor = primaryColor
        gridAdapter.primaryColor = primaryColor
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The one menu item names the layout it would switch to: the grid label while the list
        // shows, the list label while the grid shows.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, if (isGrid) R.string.venue_action_list else R.string.venue_action_grid)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu.FIRST is the id the toggle item was given when it was added in onCreateOptionsMenu.
        if (item.itemId == Menu.FIRST) {
            isGrid = !isGrid
            item.setTitle(if (isGrid) R.string.venue_action_list else R.string.venue_action_grid)
            showVenues()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
