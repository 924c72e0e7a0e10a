/*
 * Shows the notification inbox as a pull-to-refresh list backed by NotificationViewModel. onCreate
 * wires the views, the view model and its two LiveData observers, shows the refresh spinner and
 * calls initAppConfig; the first fetch is made in onLoadAppConfig, after the toolbar and adapter
 * are coloured. Each notifications emission appends rows, stops the spinner and rechecks the empty
 * state, while an errorMessage emission shows a snackbar instead. While the screen is resumed, a
 * local broadcast on NOTIFY_ACTION triggers a new fetch, and tapping a row opens the detail screen
 * only when the network is connected.
 */
package com.fenroro.loyalty.ui.notification

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.receiver.InboxReceiver
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.notification.detail.NotificationDetailActivity
import com.fenroro.loyalty.utils.StyleUtil

class NotificationActivity : BaseActivity() {

    private lateinit var mViewModel: NotificationViewModel

    private lateinit var notificationContent: ViewGroup

    private lateinit var rvNotification: RecyclerView

    private var inboxReceiver: InboxReceiver? = null

    private lateinit var notificationListAdapter: NotificationListAdapter

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var emptyLayout: EmptyStateLayout

    private var isLoading = false

    /**
     * Runs for each broadcast the receiver passes on while the screen is resumed. It refetches
     * without clearing the adapter, and the result reaches the list through the notifications
     * observer.
     */
    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        override fun refreshInbox(intent: Intent) {
            mViewModel.fetchNotifications()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        StyleUtil.statusBarLightMode(this, true)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))
        notificationContent = findViewById<CoordinatorLayout>(R.id.notification_content)
        // ViewModelProvider calls this factory only when it has no NotificationViewModel stored
        // for this activity. A recreated activity gets the existing instance, which keeps the
        // context it was built with.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return NotificationViewModel(this@NotificationActivity, dataManager) as T
            }
        }).get(NotificationViewModel::class.java)
        // A view model kept across recreation is handed this activity.
        mViewModel.view = this
        rvNotification = findViewById<RecyclerView>(R.id.rv_notification).apply {
            setUpLinearRecyclerView(isDivider = true)
        }
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                // Rows are cleared first because onBindData appends rather than replaces, so
                // refetching without this step would list every item twice.
                notificationListAdapter.removeAll()
                fetchNotifications()
            }
        }
        emptyLayout = findViewById(R.id.empty_layout)
        notificationListAdapter = NotificationListAdapter(this, object : OnRecyclerViewClickListener<NotificationDetail> {
            override fun onItemViewClick(obj: NotificationDetail, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (!isNetworkConnected()) {
                    showSnackBarMessage(getString(R.string.no_network))
                } else {
                    // Hands the tapped item to the detail screen under the key
                    // "notification_detail" and starts it with request code 10.
                    navigateTo(NotificationDetailActivity::class.java, Bundle().apply {
                        putParcelable("notification_detail", obj)
                    }, 10)
                }
            }
        })
        rvNotification.adapter = notificationListAdapter
        mViewModel.notifications.observe(this, Observer {
            onBindData(it)
            swipeRefreshing(false)
            emptyStateVisibility()
        })
        mViewModel.errorMessage.observe(this, Observer {
            swipeRefreshing(false)
            showSnackBarMessage(it)
            emptyStateVisibility()
        })
        // The spinner is shown at once because no fetch starts until onLoadAppConfig. Either
        // observer turns it off again.
        swipeRefreshing(true)
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // Posting queues the colouring and the first fetch on the main thread through the content
        // view.
        notificationContent.post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
            notificationListAdapter.apply {
                setPrimaryColor(primaryColor)
                setActionColor(actionColor)
            }

            //Fetch API
            mViewModel.fetchNotifications()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see the newest launch intent rather
        // than the first.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter(NOTIFY_ACTION)

        // The receiver is built once and reused on every resume. onPause unregisters that same
        // instance, which keeps each register paired with an unregister.
        if (null == inboxReceiver) {
            inboxReceiver = InboxReceiver(notificationRefreshListener)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver!!, filter)
    }

    override fun onPause() {
        super.onPause()
        if (inboxReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxReceiver!!)
        }
    }

    private fun loadMoreItems() {
        isLoading = true
        fetchNotifications()
    }

    private fun fetchNotifications() {
        mViewModel.fetchNotifications()
    }

    private fun onBindData(list: List<NotificationDetail>) {
        // Appends on a later main-thread message. emptyStateVisibility counts rows 200 ms
        // afterwards, so it sees these additions.
        rvNotification.post {
            notificationListAdapter.addItems(list)
        }
    }

    fun setLoading(loading: Boolean) {
        this.isLoading = loading
    }

    private fun swipeRefreshing(active: Boolean) {
        swipeRefreshLayout.isRefreshing = active
    }

    companion object {

        const val NOTIFY_ACTION = "com.fenroro.loyalty.notification"

    }

    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val visibleItemCount = linearLayoutManager.childCount
            val totalItemCount = linearLayoutManager.itemCount
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            if (!isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                if (totalItemCount >= 5) {
                    loadMoreItems()
                }
            }
        }
    }

    fun showSnackBarMessage(message: String) {
        val snackbar = Snackbar.make(notificationContent, message, Snackbar.LENGTH_LONG)
        // Only the message text colour is overridden; the snackbar's other styling is left as it
        // is.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        setLoading(false)
    }

    fun emptyStateVisibility() {
        // The delay lets an addItems already posted by onBindData run first. For example, an error
        // after a pull-to-refresh has cleared the list leaves itemCount at 0, so the empty layout
        // is shown.
        emptyLayout.postDelayed({
            emptyLayout.visibility = if (notificationListAdapter.itemCount == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }, 200)
    }

}
