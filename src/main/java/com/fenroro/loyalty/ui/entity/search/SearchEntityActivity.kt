/*
 * Runs a keyword search over a venue's entities and shows the results in a list. A search starts
 * only from the keyboard's search action, goes to SearchEntityViewModel with the venue id and
 * keyword, and comes back through its entities LiveData. The observer drives the progress bar, the
 * list and the empty view from the resource status. The toolbar takes the primary colour once the
 * app config loads.
 */
package com.fenroro.loyalty.ui.entity.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity

/**
 * Searches the entities of the venue passed as "venue_id" (0 = all venues) by keyword; a result
 * opens the entity's detail.
 */
class SearchEntityActivity : BaseActivity() {

    private var venueId = 0
    private lateinit var mViewModel: SearchEntityViewModel
    private lateinit var mAdapter: EntityListAdapter
    private lateinit var editSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_entity)
        setUpToolbar(findViewById(R.id.toolbar))
        // A missing extra gives 0.
        venueId = intent.getIntExtra("venue_id", 0)
        mViewModel = ViewModelProvider(this, VMFactory.viewModelFactory { SearchEntityViewModel(this, dataManager) })
            .get(SearchEntityViewModel::class.java)

        mAdapter = EntityListAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
            override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                startActivity(Intent(view.context, EntityDetailActivity::class.java).putExtra(EntityDetailActivity.ENTITY_ID, obj.id ?: 0))
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }
        editSearch = findViewById(R.id.edit_search)
        // The search runs only for the IME search action with a keyword that is non-empty after
        // trimming. For example, "  " trims to "", so no search runs and false is returned, which
        // leaves the default editor handling in place. Returning true consumes the action.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            val keyword = editSearch.text.toString().trim()
            if (keyword.isNotEmpty() && actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard is hidden before the request so the results are not covered.
                hideSoftInput(v)
                mViewModel.fetchEntities(venueId, keyword)
                return@setOnEditorActionListener true
            }
            false
        }

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        val emptyLayout = findViewById<EmptyStateLayout>(R.id.empty_layout)
        mViewModel.entities.observe(this, Observer { resource ->
            progressBar.isVisible = resource.status == Status.LOADING
            when (resource.status) {
                Status.SUCCESS -> mAdapter.addItems(resource.data ?: emptyList())
                Status.ERROR -> {
                    // Clearing on error stops the results of an earlier keyword from staying on
                    // screen under the error toast.
                    mAdapter.removeAll()
                    resource.exception?.errorMessage?.let { showToastMessage(it) }
                }
                else -> {}
            }
            // An error therefore always shows the empty view, because the list was just cleared.
            emptyLayout.isVisible = resource.status != Status.LOADING && mAdapter.itemCount == 0
        })
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfigs: AppConfig) {
        super.onLoadAppConfig(appConfigs)
        findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
    }
}
