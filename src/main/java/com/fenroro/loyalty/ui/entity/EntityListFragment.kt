/*
 * Shows one page of entities in a list with pull to refresh, and opens an entity's detail on tap.
 * The fragment asks its own EntitiesViewModel for page 0 and draws whatever the entities LiveData
 * posts: a spinner while loading, items on success, a toast on error, and an empty view when
 * nothing is listed. The refreshed flag is the shared state that decides whether a load is due.
 * onResume and setRefreshed(false) both go through refreshList, which loads only while the flag is
 * false. fetchEntities sets the flag, so each venue is fetched once until it is marked stale
 * again.
 */
package com.fenroro.loyalty.ui.entity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity

/**
 * One page of the Entities tab: the entities of one entity type at venueId (0 = all venues). The
 * list loads when the page is shown and has not been loaded for the current venue yet.
 */
class EntityListFragment : BaseFragment() {

    /**
     * Not kept in the arguments, so a recreated fragment starts again at 0 until the pager sets
     * it.
     */
    var venueId: Int = 0
    private var entityTypeId = 0
    /**
     * Set to true as soon as a request is sent, not when it succeeds.
     */
    private var refreshed = false
    private lateinit var mViewModel: EntitiesViewModel
    private lateinit var mAdapter: EntityListAdapter
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var emptyLayout: EmptyStateLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entityTypeId = arguments?.getInt(ENTITY_TYPE_ID, 0) ?: 0
        // ViewModelProvider(this) gives every page its own view model. The factory runs only when
        // none exists yet, and at that point it needs baseActivity to be non-null.
        mViewModel = ViewModelProvider(this, VMFactory.viewModelFactory { EntitiesViewModel(baseActivity!!, dataManager) })
            .get(EntitiesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_entity_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout = view.findViewById(R.id.empty_layout)
        mAdapter = EntityListAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
            override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // An entity with a null id opens the detail screen with id 0.
                startActivity(Intent(view.context, EntityDetailActivity::class.java).putExtra(EntityDetailActivity.ENTITY_ID, obj.id ?: 0))
            }
        }).apply { primaryColor = baseActivity?.primaryColor ?: primaryColor }
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // A pull always fetches and skips the refreshed check.
            setOnRefreshListener { fetchEntities() }
        }
        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so a
        // recreated view does not get a second one.
        mViewModel.entities.observe(viewLifecycleOwner, Observer { resource ->
            swipeRefreshLayout?.isRefreshing = resource.status == Status.LOADING
            when (resource.status) {
                // Null data is handed on as an empty list.
                Status.SUCCESS -> mAdapter.addItems(resource.data ?: emptyList())
                // The toast appears only when there is both an exception and a message.
                Status.ERROR -> resource.exception?.errorMessage?.let { baseActivity?.toast(it) }
                else -> {}
            }
            // For example, a SUCCESS with an empty list shows the empty view, and a LOADING state
            // always hides it.
            emptyLayout?.isVisible = resource.status != Status.LOADING && mAdapter.itemCount == 0
        })
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * false marks the list as stale (e.g. the venue changed); the page on screen reloads at once,
     * after the pager has handed over the new venue id.
     */
    fun setRefreshed(refreshed: Boolean) {
        this.refreshed = refreshed
        // post defers the reload to a later main-loop pass. Without a view nothing is posted, but
        // the flag stays false, so the next onResume loads instead.
        if (!refreshed) view?.post { if (isResumed) refreshList() }
    }

    fun refreshList() {
        // Stops a return to a page that already has data from fetching it again.
        if (refreshed || view == null) return
        fetchEntities()
    }

    private fun fetchEntities() {
        // Because the flag is set before the result is known, a failed load is not retried on
        // resume. Only a pull or setRefreshed(false) tries again.
        refreshed = true
        mViewModel.fetchEntityResponse(entityTypeId, venueId, 0)
    }

    companion object {
        private const val ENTITY_TYPE_ID = "entity_type_id"

        /**
         * The entity type id goes in the arguments so that it survives recreation of the fragment.
         */
        fun newInstance(entityTypeId: Int) = EntityListFragment().apply {
            arguments = Bundle().apply { putInt(ENTITY_TYPE_ID, entityTypeId) }
        }
    }
}
