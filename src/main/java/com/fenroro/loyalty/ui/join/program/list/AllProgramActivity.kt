/*
 * Shows the program list with pull-to-refresh, and opens the enroll form or a program detail
 * screen when a row's enroll label or container is tapped. onCreate sets up the toolbar, then
 * builds the view model, views and observers. The first fetch waits until the app config arrives
 * in onLoadAppConfig, and later fetches come from swipe-to-refresh. Results flow from the view
 * model's list stream into the adapter, while errors only stop the spinner, and both paths then
 * recheck whether the empty-state text should show.
 */
package com.fenroro.loyalty.ui.join.program.list

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.program.AllProgramResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.program.detail.ProgramDetailActivity
import com.fenroro.loyalty.utils.ControlUtil
import com.fenroro.loyalty.utils.StyleUtil
import java.io.Serializable

class AllProgramActivity : BaseActivity() {

    private lateinit var mViewModel: AllProgramViewModel

    private lateinit var recyclerView: RecyclerView
    private lateinit var programAdapter: ProgramAdapter
    private lateinit var textEmptyState: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        StyleUtil.statusBarLightMode(this, true)

        initViewModel()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // The factory ignores the requested class and always builds this view model, so
                // the unchecked cast holds only because get is called with AllProgramViewModel.
                return AllProgramViewModel(this@AllProgramActivity, dataManager) as T
            }
        }).get(AllProgramViewModel::class.java)

        textEmptyState = findViewById(R.id.text_empty_state)
        recyclerView = findViewById(R.id.recycler_view)
        ControlUtil.setUpLinearRecyclerView(recyclerView, true)

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // Each pull reruns the same fetch, and either observer below clears the spinner.
            setOnRefreshListener { mViewModel.fetchPrograms() }
        }

        programAdapter = ProgramAdapter(this, object : OnRecyclerViewClickListener<ProgramInfo> {
            override fun onItemViewClick(obj: ProgramInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                when (view.id) {
                    R.id.label_enroll -> {
                        val intent = Intent(this@AllProgramActivity, EnrollFormActivity::class.java)
                        intent.putExtra("program_details", obj)
                        startActivity(intent)
                    }
                    R.id.program_container -> {
                        val intent = Intent(this@AllProgramActivity, ProgramDetailActivity::class.java)
                        // The cast picks the Serializable overload of putExtra, which also accepts
                        // a null id.
                        intent.putExtra("program_id", obj.id as Serializable?)

                        startActivity(intent)
                    }

                }
            }
        })
        recyclerView.adapter = programAdapter

        mViewModel.list.observe(this, Observer {
            loadPrograms(it)
        })

        mViewModel.error.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            invalidateEmptyState()
        })

        // The spinner runs from here until the first result or error, covering the wait for the
        // app config.
        swipeRefreshLayout.isRefreshing = true
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // Posting defers the toolbar tint and the first fetch to the main thread's queue, so they
        // run after onLoadAppConfig returns.
        findViewById<CoordinatorLayout>(R.id.program_content).post {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.colorizeToolbar(primaryColor)

            mViewModel.fetchPrograms()
        }
    }


    private fun loadPrograms(response: AllProgramResponse) {
        swipeRefreshLayout.isRefreshing = false
        // A null data field becomes an empty list, so the empty-state text shows rather than the
        // call failing.
        programAdapter.addItems(response.data ?: listOf())
        invalidateEmptyState()
    }


    // Delayed so the adapter has applied its items before the count is checked
    private fun invalidateEmptyState() {
        Handler().postDelayed({
            // For example, a response with zero programs leaves itemCount at 0 when this runs 200
            // ms later, so the text becomes visible, while any item hides it.
            textEmptyState.visibility = if (programAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 200)
    }
}
