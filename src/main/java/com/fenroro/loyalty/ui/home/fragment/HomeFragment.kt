/*
 * Drives the home screen from the activity-scoped HomeViewModel. Its homeDataSet LiveData is split
 * into three typed sections in the observer and routed through updateHomeDeals. Announcements go
 * to a card stack whose StackCardListener is rebuilt on every bind. Entity types go to a
 * horizontal adapter, and venues go to the host activity through IHomeCallback. The card stack's
 * auto-swipe follows the lifecycle: start in onResume and cancel in onPause. The first fetch
 * happens only when the shared view model holds no data yet.
 */
package com.fenroro.loyalty.ui.home.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse.Data.Announcement
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse.Data.EntityType
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.ui.announcement.AnnouncementDetailActivity
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.entity.EntitiesFragment
import com.fenroro.loyalty.ui.home.ChangeLocationActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.home.IHomeCallback
import com.fenroro.loyalty.utils.NetworkUtil

/**
 * Home tab: the announcements as an auto-swiping card stack, the entity types (a tap opens the
 * Entities tab on that type), the current location (a tap lets the user change it) and pull to
 * refresh. Shares the activity's HomeViewModel.
 */
class HomeFragment : BaseFragment(), HomeContract.View {

    /**
     * The view model is scoped to the activity, so the data outlives this fragment's view and is
     * shared with the other tabs.
     */
    private val viewModel by activityViewModels<HomeViewModel> { defaultViewModelProviderFactory }
    /**
     * Stays null when the host does not implement IHomeCallback. In that case the drawer toggle,
     * tab navigation and venue list updates are skipped.
     */
    private var iHomeCallback: IHomeCallback? = null
    /**
     * Holds the listener of the stack currently bound, so it can be cancelled before a rebind and
     * on pause.
     */
    private var stackListener: StackCardListener? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var cardStackView: CardStackView
    private lateinit var entityTypeAdapter: HomeEntityTypeAdapter

    private val onAnnouncementClick = object : OnRecyclerViewClickListener<Announcement> {
        override fun onItemViewClick(obj: Announcement, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            // The URL opens only when redirectToUrl is exactly true and the URL is non-empty. Any
            // other case opens the detail screen with the announcement as an extra.
            if (obj.redirectToUrl == true && !obj.url.isNullOrEmpty()) {
                NetworkUtil.openChromeBrowser(requireActivity(), obj.url)
            } else {
                startActivity(Intent(view.context, AnnouncementDetailActivity::class.java)
                    .putExtra(AnnouncementDetailActivity.ANNOUNCEMENT_DETAILS, obj))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iHomeCallback?.setupDrawerToggle(view.findViewById(R.id.toolbar))
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener { viewModel.fetchHomeApi() }
        }
        cardStackView = view.findViewById(R.id.card_stack_view)
        entityTypeAdapter = HomeEntityTypeAdapter(view.context, object : OnRecyclerViewClickListener<EntityType> {
            override fun onItemViewClick(obj: EntityType, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The chosen type id travels in the Bundle, with 0 for a null id.
                iHomeCallback?.navigateBottomMenu(R.id.navigation_entities, Bundle().apply {
                    putInt(EntitiesFragment.SELECTED_ENTITY_TYPE_ID, obj.id ?: 0)
                })
            }
        })
        view.findViewById<RecyclerView>(R.id.rv_entity_types).apply {
            setUpLinearRecyclerView(RecyclerView.HORIZONTAL)
            adapter = entityTypeAdapter
        }
        val textLocation = view.findViewById<TextView>(R.id.text_location)
        // The result comes back to HomePageActivity, which hands it to the view model.
        textLocation.setOnClickListener {
            baseActivity?.navigateTo(ChangeLocationActivity::class.java, null, HomePageActivity.REQUEST_CHANGE_LOCATION)
        }

        viewModel.homeDataSet.observe(viewLifecycleOwner, Observer { resource ->
            swipeRefreshing(resource.status == Status.LOADING)
            when (resource.status) {
                // The section ids set here fix the list types that the unchecked casts in
                // updateHomeDeals rely on.
                Status.SUCCESS -> resource.data?.response?.data?.let { data ->
                    updateHomeDeals(listOf(
                        HomeSection<Announcement>(SECTION_ANNOUNCEMENTS, "announcements").apply { list = data.announcements.orEmpty() },
                        HomeSection<EntityType>(SECTION_ENTITY_TYPES, getString(R.string.title_entities)).apply { list = data.entityTypes.orEmpty() },
                        HomeSection<VenueListResponse.Data>(SECTION_VENUES, "venues").apply { list = data.venues.orEmpty() }
                    ))
                }
                Status.ERROR -> resource.exception?.errorMessage?.let { baseActivity?.toast(it) }
                else -> {}
            }
        })
        viewModel.location.observe(viewLifecycleOwner, Observer { resource ->
            resource.data?.let { textLocation.text = it.locationAddress }
        })
        // A recreated view, or a return to the tab, reuses the stored data. The notification check
        // runs only together with this first fetch.
        if (viewModel.homeDataSet.value == null) {
            viewModel.fetchHomeApi()
            viewModel.validateRegNotification()
        }
        initAppConfig()
    }

    /**
     * Every cast is safe only while each section id is paired with the list type it is built with
     * in the observer.
     */
    @Suppress("UNCHECKED_CAST")
    override fun updateHomeDeals(sections: List<HomeSection<*>>, updateFlag: Boolean) {
        sections.forEach { section ->
            when (section.sectionId) {
                SECTION_ANNOUNCEMENTS -> bindAnnouncements(section.list as List<Announcement>)
                SECTION_ENTITY_TYPES -> {
                    // The title comes from the section, and for this section that is a string
                    // resource.
                    requireView().findViewById<TextView>(R.id.text_entity_types).text = section.sectionTitle
                    entityTypeAdapter.addItems(section.list as List<EntityType>)
                }
                // Venues are not shown here. They go to the activity, and without a callback they
                // are dropped.
                SECTION_VENUES -> iHomeCallback?.updateVenueList(section.list as List<VenueListResponse.Data>)
            }
        }
    }

    private fun bindAnnouncements(announcements: List<Announcement>) {
        // The old listener is cancelled first so that its timer stops acting on the stack being
        // replaced.
        stackListener?.cancel()
        val adapter = CardStackAdapter(requireContext(), onAnnouncementClick, announcements)
        // The listener gets the announcement count and a lambda that reports whether this fragment
        // is resumed.
        val listener = StackCardListener(cardStackView, adapter, announcements.size) { isResumed }
        // The listener and the layout manager refer to each other, so the manager is created after
        // the listener and then stored on it.
        listener.manager = CardStackLayoutManager(requireContext(), listener)
        cardStackView.layoutManager = listener.manager
        cardStackView.adapter = adapter
        // With no announcements the stack is hidden, but a listener and an adapter are still
        // bound.
        cardStackView.isVisible = announcements.isNotEmpty()
        stackListener = listener
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onResume() {
        super.onResume()
        // Before the first data arrives there is no listener, so nothing starts.
        stackListener?.start()
    }

    override fun onPause() {
        super.onPause()
        stackListener?.cancel()
    }

    override fun onLoadAppConfig(appConfigs: AppConfig) {
        val color = appConfigs.getPrimaryColorInt()
        requireView().findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(color)
        // The refresh spinner takes the same primary colour as the toolbar.
        swipeRefreshLayout.setColorSchemeColors(color)
    }

    companion object {
        /**
         * These ids only route sections inside this fragment.
         */
        private const val SECTION_ANNOUNCEMENTS = 1
        private const val SECTION_ENTITY_TYPES = 2
        private const val SECTION_VENUES = 3

        fun newInstance() = HomeFragment().apply {
            arguments = Bundle()
        }
    }
}
