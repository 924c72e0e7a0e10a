/*
 * Lists entities filtered by the chosen tags, with pull to refresh, and opens an entity's detail
 * on tap. The filter JSON and the title are built once from the intent extras in onCreate, and
 * every fetch reuses that filter with page 0. The activity turns the refresh spinner on itself
 * before each request, and the observer turns it off and draws whatever data or error comes back.
 * The view model outlives configuration changes, so the first fetch is skipped when it already
 * holds a result.
 */
package com.fenroro.loyalty.ui.entity.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity

/**
 * The entities of venue "venue_id" (0 = all venues) that carry the tags picked in the filter
 * dialog ("filtered_entity_types": the entity types, each with only its checked tags).
 */
class EntityPaginationActivity : BaseActivity() {

    private lateinit var mViewModel: EntityPageViewModel
    private lateinit var mAdapter: EntityListAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var filter: JsonObject
    private var venueId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entity_pagination)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        // A missing extra gives an empty list, which yields an empty title and a filter with no
        // types.
        val entityTypes = intent.extras?.getParcelableArrayList<EntityTypeData>("filtered_entity_types") ?: arrayListOf()
        venueId = intent.extras?.getInt("venue_id", 0) ?: 0
        // All tag names across all types, joined with the default ", " separator. For example,
        // types with tags Wifi, Pool and Bar give "Wifi, Pool, Bar".
        title = entityTypes.flatMap { it.tags.orEmpty() }.joinToString { it.name.orEmpty() }
        // Gson turns the parcelables into a JSON object of the form {"entity_types": [...]}, which
        // is sent unchanged with every fetch.
        filter = Gson().toJsonTree(mapOf("entity_types" to entityTypes)).asJsonObject

        mViewModel = ViewModelProvider(this, VMFactory.viewModelFactory { EntityPageViewModel(this, dataManager) })
            .get(EntityPageViewModel::class.java)
        mAdapter = EntityListAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
            override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                startActivity(Intent(view.context, EntityDetailActivity::class.java).putExtra(EntityDetailActivity.ENTITY_ID, obj.id ?: 0))
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener { fetchEntities() }
        }
        val emptyLayout = findViewById<EmptyStateLayout>(R.id.empty_layout)
        // The view model posts no loading state: any answer ends the refresh.
        mViewModel.entities.observe(this, Observer { resource ->
            swipeRefreshLayout.isRefreshing = false
            // Data and error are handled separately, so a resource that carries both adds its
            // items and shows its toast.
            resource.data?.let { mAdapter.addItems(it) }
            resource.exception?.errorMessage?.let { showToastMessage(it) }
            emptyLayout.isVisible = mAdapter.itemCount == 0
        })
        // After a rotation the observer gets the stored value again, so no second request is made.
        if (mViewModel.entities.value == null) fetchEntities()
        initAppConfig()
    }

    private fun fetchEntities() {
        // The spinner has to be turned on here, because the observer only ever turns it off.
        swipeRefreshLayout.isRefreshing = true
        mViewModel.fetchEntities(venueId, filter, 0)
    }

    override fun onLoadAppConfig(appConfigs: AppConfig) {
        super.onLoadAppConfig(appConfigs)
        // The toolbar is recoloured once the app config has loaded.
        findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
    }
}
