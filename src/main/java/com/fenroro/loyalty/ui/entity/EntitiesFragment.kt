/*
 * Shows the loyalty entity catalogue as one tab per entity type, with a venue picker, a benefits
 * header, and search and filter entries. Venues, member details and entity types come from the
 * activity-scoped HomeViewModel; the fragment observes them from onActivityCreated and fetches
 * each only when nothing suitable is cached, while the filter categories come from its own
 * EntitiesViewModel. The chosen venue flows through preferredVenue into the nested PagerAdapter,
 * whose venueId setter pushes it into every EntityListFragment page. onViewCreated must run before
 * onActivityCreated, since the observers write to views found there. When entity types arrive,
 * updateCategories builds the pages and then selects the requested tab after a short delay.
 */
package com.fenroro.loyalty.ui.entity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.HomeHeaderLayout
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.convertToDecimalFormat
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setColorStateList
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.dialog.ListDialogFragment
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.base.BaseDialogFragment
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.entity.filter.EntityFilterDialogFragment
import com.fenroro.loyalty.ui.entity.page.EntityPaginationActivity
import com.fenroro.loyalty.ui.entity.search.SearchEntityActivity
import com.fenroro.loyalty.ui.home.IHomeCallback
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel

class EntitiesFragment: BaseFragment() {
    private lateinit var layoutLoading: FrameLayout
    private lateinit var textVenueDd: TextView
    private lateinit var layoutVenueDd: ConstraintLayout
    private lateinit var imgVenueDd: ImageView

    /**
     * Index of the tab on screen: updated by onPageSelected, saved in onSaveInstanceState and
     * restored in onActivityCreated; navigateToSelectedTypeId falls back to it when no type id
     * argument matches.
     */
    private var mSelectedTabPosition = 0
    private lateinit var mTabLayout: TabLayout
    private var mViewPager: ViewPager? = null
    /**
     * Built only when null, so it is kept across view recreation together with its page fragments
     * and current venue id.
     */
    private var mEntityTypePagerAdapter: PagerAdapter? = null
    /**
     * Fragment-scoped model, used only by the filter button to load filter categories.
     */
    private var mViewModel: EntitiesViewModel? = null


    /**
     * Venue currently chosen, where id 0 stands for all venues; the search and filter launches
     * read it to pass venue_id.
     */
    internal var preferredVenue: MemberDetail.PreferredVenue? = null
    /**
     * Shared with the host activity, so venues, member details and entity types loaded once are
     * still there when this fragment's view is rebuilt.
     */
    internal val viewModel by activityViewModels<HomeViewModel> { defaultViewModelProviderFactory }

    internal lateinit var entitiesContainer: CoordinatorLayout

    internal var iHomeCallback: IHomeCallback? = null

    /**
     * Holds the indefinite error snackbar so that its Retry action can dismiss and clear it.
     */
    internal var snackbar: Snackbar? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements IHomeCallback gets drawer setup and benefit navigation; with
        // any other host the callback stays null and those calls are skipped.
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Reuses an existing view model if one is already set. The factory needs baseActivity to
        // be non-null, otherwise it throws here.
        mViewModel = mViewModel ?: ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return EntitiesViewModel(baseActivity!!, dataManager) as T
            }
        }).get(EntitiesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_entities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        entitiesContainer = requireView()
            .findViewById<CoordinatorLayout>(R.id.entities_container)


        textVenueDd = requireView().findViewById<AppCompatTextView>(R.id.text_venue_dd)
        imgVenueDd = requireView().findViewById(R.id.img_venue_icon)
        layoutVenueDd =  requireView().findViewById<ConstraintLayout>(R.id.layout_venue_dd).apply {
            // Tapping the venue row opens the picker, or loads the venues first if none are known
            // yet.
            setOnClickListener(this@EntitiesFragment::onClickVenueOption)
        }

        // The venue is handed over as "venue_id" (0 = all venues), named from the venues loaded so far.
        var preferredVenue = arguments?.takeIf { it.containsKey("venue_id") }?.getInt("venue_id")?.let { id ->
            viewModel.allVenues.value?.data?.find { it.id == id }.let { MemberDetail.PreferredVenue(id, it?.name, it?.icon_image) } }

        // Without arguments this is 0, and with arguments that lack the key it is -1, so only a
        // positive type id counts as a requested type.
        val selectedTypeId = arguments?.getInt(SELECTED_ENTITY_TYPE_ID, -1) ?: 0
        // Priority: an explicit venue argument, then all venues when a type was requested, then
        // the member's preferred venue once member details have loaded, and all venues otherwise.
        if (preferredVenue != null) {
            onBindPreferredVenue(preferredVenue)
        } else if (selectedTypeId > 0) {
            onBindPreferredVenue(MemberDetail.PreferredVenue(0, "All Venues", null))
        } else {
            val memberDetails = viewModel.memberDetails.value
            if (memberDetails?.status == Status.SUCCESS) {
                // Writes the local, so the pager below starts on the member's preferred venue; a
                // null preferred venue ends up as venue id 0.
                preferredVenue = memberDetails?.data?.data?.preferredVenue
                onBindPreferredVenue(preferredVenue)
            } else {
                onBindPreferredVenue(MemberDetail.PreferredVenue(0, "All Venues", null))
            }
        }

        iHomeCallback?.apply {
            setupDrawerToggle(requireView().findViewById(R.id.toolbar))
        }

        mViewPager = requireView().findViewById(R.id.view_pager)

        layoutLoading = requireView().findViewById(R.id.layout_loading)

        requireView().findViewById<AppCompatImageView>(R.id.img_filter)
            .setOnClickListener(this::onClickFilter)

        requireView().findViewById<AppCompatTextView>(R.id.text_search_loyal).setOnClickListener {
            val searchIntent = Intent(requireContext(), SearchEntityActivity::class.java)
            // Passes the property rather than the local above, and 0 when no venue is set.
            searchIntent.putExtra("venue_id", this@EntitiesFragment.preferredVenue?.id ?: 0)
            startActivity(searchIntent)
        }

        // Because the adapter outlives the view, the pages built earlier are reused when the view
        // is recreated.
        if (mEntityTypePagerAdapter == null) {
            mEntityTypePagerAdapter = PagerAdapter(childFragmentManager)
        }
        // When the local is null, as in the type-argument and fallback branches, the pages start
        // with venue 0, matching the "All Venues" entry bound above.
        mEntityTypePagerAdapter?.venueId = preferredVenue?.id ?: 0

        mViewPager?.apply {
            addOnPageChangeListener(onPageChangeListener)
            adapter = mEntityTypePagerAdapter
        }
        mTabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            // Tab titles come from the adapter's getPageTitle.
            setupWithViewPager(mViewPager)
        }
    }

    /**
     * Stores the venue and shows its name and icon; only id 0 hides the icon, so a null venue
     * still leaves it visible.
     */
    private fun onBindPreferredVenue(preferredVenue: MemberDetail.PreferredVenue?) {
        this.preferredVenue = preferredVenue
        textVenueDd.text = preferredVenue?.name
        imgVenueDd.visibility = if (preferredVenue?.id != 0) View.VISIBLE else View.GONE
        imgVenueDd.onBindThumbnailImage(preferredVenue?.icon_image)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A saved tab position replaces the default 0; it is applied later, once the pages are
        // built.
        if (savedInstanceState != null) {
            mSelectedTabPosition = savedInstanceState.getInt(SELECTED_TAB_POSITION, 0)
        }

        val currentVenues = viewModel.allVenues.value?.data
        currentVenues?.let { this.venueList = it }
        // The picker row appears only with more than two venues; with one or two it stays hidden.
        layoutVenueDd.visibility = when(currentVenues != null && currentVenues.size > 2) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        // Keeps venueList and the row's visibility in step with every emission; only after the
        // user tapped the row before any venues were known (requestedVenue) does it also drive the
        // progress dialog and open the picker.
        viewModel.allVenues.observe(viewLifecycleOwner, Observer {
            it.data?.let { data -> this.venueList = data }
            layoutVenueDd.visibility = when(it.data != null && it.data.size > 2) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            if (!requestedVenue)
                return@Observer
            when (it.status) {
                Status.LOADING -> {
                    baseActivity?.showProgressDialog()
                }
                Status.SUCCESS -> {
                    baseActivity?.hideProgressDialog()
                    when {
                        // Success is expected to carry data, since the !! throws otherwise. An
                        // empty list gives a toast and more than two venues open the picker; one
                        // or two open nothing, though the request still ends.
                        it.data!!.isEmpty() -> requireActivity().toast("No Venues")
                        it.data.size > 2 -> populateDialogList(venueList)
                    }
                    requestedVenue = false
                }
                Status.ERROR -> {
                    baseActivity?.hideProgressDialog()
                    // Clears the pending request so that a later emission does not open the
                    // picker.
                    requestedVenue = false
                }
            }
        })
        //Fetch venues if we have not fetched them yet.
        val venues = viewModel.allVenues.value
        // Elvis binds tighter than <=, so this reads (size ?: 0) <= 1: no data gives 0 and
        // fetches, while three venues skip the fetch.
        if ( venues?.data?.size ?: 0 <= 1 ) {
            viewModel.fetchAllVenues()
        }

        viewModel.memberDetails.observe(viewLifecycleOwner, Observer { resource ->
            if(resource.status == Status.SUCCESS)
                // Only a successful load with metadata rebinds the header; loading and error
                // states leave it as it is.
                resource.data?.metadata?.let { onBindMemberBenefits(it) }
        })
        viewModel.allEntityTypes.observe(viewLifecycleOwner, Observer { resource ->
            when(resource.status) {
                Status.SUCCESS -> {
                    // Success must carry data, since the !! throws on null.
                    updateCategories(resource.data!!)
                }
                Status.ERROR -> {
                    // Each error creates a new indefinite snackbar that stays until Retry is
                    // tapped; the error message must be present, or !! throws.
                    snackbar = Snackbar.make(entitiesContainer, resource.exception?.errorMessage!!, Snackbar.LENGTH_INDEFINITE)
                    snackbar?.apply {
                        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        view.findViewById<TextView>(R.id.snackbar_action).apply {
                            setTextColor(baseActivity?.primaryColor ?: Color.WHITE)
                        }
                        setAction("Retry") {
                            // Retry fetches again, and the next emission comes back through this
                            // observer.
                            viewModel.fetchAllEntityTypeResponse()
                            snackbar?.dismiss()
                            snackbar = null
                        }
                        show()
                    }
                }
                else -> {}
            }
            // The loading overlay shows only while loading and hides again on success or error.
            showRefreshing(resource.status == Status.LOADING)
        })

        // Entity types already in the shared model are reused; the observer above delivers them.
        if (viewModel.allEntityTypes.value?.data == null) {
            viewModel.fetchAllEntityTypeResponse()
        }

        initAppConfig()
    }



    override fun onLoadAppConfig(appConfig: AppConfig) {
        // Posted to the container so the tinting runs later on the main thread; it colours the
        // toolbar, tabs, header and filter icon with the configured primary color.
        requireView().findViewById<CoordinatorLayout>(R.id.entities_container).post {
            val color = appConfig.primaryColorInt

            requireView().findViewById<Toolbar>(R.id.toolbar).apply {
                colorizeToolbar(color)
            }
            mTabLayout.apply {
                setColorStateList(color)
            }
            requireView().findViewById<View>(R.id.home_layout_header).apply {
                setBackgroundColor(color)
            }
            requireView().findViewById<AppCompatImageView>(R.id.img_filter).apply {
                ImageViewCompat.setImageTintList(this,
                    ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_enabled)),
                            intArrayOf(color)
                    )
                )
            }
        }
    }

    /**
     * Last known venues from the shared model; empty until the first emission that carries data.
     */
    var venueList: List<VenueListResponse.Data> = ArrayList()
    /**
     * Set when the user taps the venue row before any venues are known, so that the venues
     * observer opens the picker once they load.
     */
    private var requestedVenue: Boolean = false
    private fun onClickVenueOption(view: View) {
        if (venueList.isNotEmpty()) {
            populateDialogList(venueList)
        } else {
            requestedVenue = true
            baseActivity?.showProgressDialog()
            viewModel.fetchAllVenues()
        }
    }

    private fun populateDialogList(list: List<VenueListResponse.Data>) {
        // Declared lateinit so the item click callback, which is created first, can dismiss the
        // dialog assigned further down.
        lateinit var bottomSheetDialogFragment: DialogFragment

        val recyclerAdapter = VenueAdapter(requireContext(), object: OnRecyclerViewClickListener<VenueListResponse.Data> {
            override fun onItemViewClick(obj: VenueListResponse.Data, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                this@EntitiesFragment.textVenueDd.text = obj.name
                this@EntitiesFragment.preferredVenue = MemberDetail.PreferredVenue(obj.id, obj.name, obj.icon_image)
                // Rebinding sets the name again, together with the icon.
                onBindPreferredVenue(this@EntitiesFragment.preferredVenue)

                // Setting venueId on the adapter marks every page unrefreshed and gives it the new
                // id; a null venue id becomes 0.
                mEntityTypePagerAdapter?.venueId = obj.id ?: 0
                bottomSheetDialogFragment.dismiss()
            }
        })
        recyclerAdapter.addItems(list)

        val dialogFragment = ListDialogFragment.newInstance()
        dialogFragment.setSearchHint("Search Venue")
        dialogFragment.setRecyclerAdapter(recyclerAdapter)
        bottomSheetDialogFragment = dialogFragment
        // Shown on the activity's fragment manager under a fixed tag; baseActivity must be
        // non-null here.
        bottomSheetDialogFragment.show(baseActivity!!.supportFragmentManager, "master-dialog")
    }

    /**
     * Fills the benefits header from member metadata, showing each balance only when it is
     * positive and wiring a tap on it to the benefits screen.
     */
    private fun onBindMemberBenefits(metadata: Metadata) {
        requireView().findViewById<View>(R.id.home_layout_header).apply {
            val itemVoucher = findViewById<HomeHeaderLayout>(R.id.item_vouchers)
            val itemPoints = findViewById<HomeHeaderLayout>(R.id.item_points)
            val itemEntitlements = findViewById<HomeHeaderLayout>(R.id.item_entitlements)

            val groupVouchers = findViewById<Group>(R.id.group_vouchers)
            val groupPoints = findViewById<Group>(R.id.group_points)
            val groupEntitlements = findViewById<Group>(R.id.group_entitlement)
            // Each bind starts with the groups hidden, so a balance that fell to zero is not left on
            // screen.
            groupVouchers.visibility = View.GONE
            groupPoints.visibility = View.GONE
            groupEntitlements.visibility = View.GONE

            // The balance goes through toInt() before the > 0 test and the formatting, and is
            // shown as the currency followed by the formatted amount. Vouchers open the benefits
            // screen at tab position 1, points at 0 and entitlements at 2.
            metadata.voucherBalance?.toInt()?.apply {
                if (this > 0) {
                    val voucherBalance = "%s %s".format(metadata.currency, this.toDouble().convertToDecimalFormat(0))
                    itemVoucher.setText(voucherBalance)
                    itemVoucher.setHint(metadata.voucherLabel?: getString(R.string.vouchers))
                    groupVouchers.visibility = View.VISIBLE
                    itemVoucher.setOnClickListener {
                        iHomeCallback?.apply {
                            val bundle = Bundle().apply {
                                putInt("tab_position", 1)
                            }
                            navigateBottomMenu(R.id.navigation_benefits, bundle)
                        }
                    }
                }
            }
            metadata.pointsBalance?.toInt()?.apply {
                if (this > 0) {
                    // Points are also prefixed with the currency.
                    val points = "%s %s".format(metadata.currency, this.toDouble().convertToDecimalFormat(0))
                    itemPoints.setText(points)
                    itemPoints.setHint(metadata.pointsLabel?: getString(R.string.points))
                    groupPoints.visibility = View.VISIBLE
                    itemPoints.setOnClickListener {
                        iHomeCallback?.apply {
                            val bundle = Bundle().apply {
                                putInt("tab_position", 0)
                            }
                            navigateBottomMenu(R.id.navigation_benefits, bundle)
                        }
                    }
                }
            }
            metadata.entitlementsCount?.apply {
                if (this > 0) {
                    // The count is shown as a bare integer, without a currency.
                    val entitlementsCount = "%d".format(this)
                    itemEntitlements.setText(entitlementsCount)
                    itemEntitlements.setHint(metadata.entitlementLabel?: getString(R.string.entitlements))
                    groupEntitlements.visibility = View.VISIBLE

                    itemEntitlements.setOnClickListener {
                        iHomeCallback?.apply {
                            val bundle = Bundle().apply {
                                putInt("tab_position", 2)
                            }
                            navigateBottomMenu(R.id.navigation_benefits, bundle)
                        }
                    }
                }
            }

            // The header is hidden unless at least one of the groups is visible.
            visibility = if(groupVouchers.visibility == View.VISIBLE
                    || groupPoints.visibility == View.VISIBLE
                    || groupEntitlements.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Entity types in tab order; navigateToSelectedTypeId searches them for the requested id.
     */
    private var mEntityTypes: List<EntityTypeData> = ArrayList()
    /**
     * Selects the tab for the type id argument 200 ms later on the main thread, falling back to
     * mSelectedTabPosition. Example: for types with ids 4, 7 and 9, argument 7 gives index 1, and
     * an id that matches nothing keeps the current position. If ids repeat, the last match wins.
     * The argument is read on every call, so each categories update moves back to that tab.
     */
    private fun navigateToSelectedTypeId() {
        Handler(Looper.getMainLooper()).postDelayed({
            var selectedTabPosition = mSelectedTabPosition
            arguments?.apply {
                val selectedEntityTypeId = getInt(SELECTED_ENTITY_TYPE_ID, -1)
                if (selectedEntityTypeId != -1) {
                    mEntityTypes.forEachIndexed { index, p ->
                        if (p.id != null) {
                            if (selectedEntityTypeId == p.id) {
                                selectedTabPosition = index
                            }
                        }
                    }
                }
            }
            mSelectedTabPosition = selectedTabPosition
            // Switches pages without animation.
            mViewPager?.setCurrentItem(mSelectedTabPosition, false)
        }, 200)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_POSITION, mSelectedTabPosition)
    }

    /**
     * Loads the filter categories through the fragment's own model; the callback runs once per
     * status, showing the progress dialog while loading and hiding it on success or error.
     */
    private fun onClickFilter(view: View) {
        mViewModel?.fetchEntityTypeResponse { response ->
            when(response.status) {
                Status.SUCCESS -> {
                    baseActivity?.hideProgressDialog()

                    val supportFragmentManager = baseActivity?.supportFragmentManager
                    val dialogFragment =
                        supportFragmentManager?.findFragmentByTag("filter-tag")
                    // Any filter sheet still showing under the same tag is dismissed first, so
                    // only one is open at a time.
                    if (dialogFragment is BaseDialogFragment) {
                        dialogFragment.dismiss()
                    }

                    val bottomSheetDialogFragment =
                        EntityFilterDialogFragment.newInstance()
                    bottomSheetDialogFragment.filterTitle = getString(R.string.filter_entity_by_tags)
                    // Success must carry data, since the !! throws otherwise.
                    bottomSheetDialogFragment.categoryDetails = response.data!!
                    bottomSheetDialogFragment.filterCallback = { entityTypes ->
                        baseActivity?.navigateTo(EntityPaginationActivity::class.java, Bundle().apply {
                            // The picked list must actually be an ArrayList, because the cast
                            // throws otherwise; the venue id is passed along, or 0 when no venue
                            // is set.
                            putParcelableArrayList("filtered_entity_types", entityTypes as ArrayList<EntityTypeData>)
                            putInt("venue_id", preferredVenue?.id?: 0)
                        })
                    }
                    supportFragmentManager?.let {
                        bottomSheetDialogFragment.show(it, "filter-tag")
                    }
                }
                Status.ERROR -> {
                    baseActivity?.apply {
                        // The error must carry a message, since the !! throws otherwise.
                        toast(response.exception?.errorMessage!!)
                    }
                    baseActivity?.hideProgressDialog()
                }
                Status.LOADING -> {
                    baseActivity?.showProgressDialog()
                }
            }
        }
    }

    /**
     * Records the selected tab and asks that page to refresh its list; every page the adapter
     * returns is an EntityListFragment, so the cast holds.
     */
    private val onPageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            mSelectedTabPosition = position
            (mEntityTypePagerAdapter?.getItem(position) as EntityListFragment).refreshList()
        }
    }

    /**
     * Does nothing without a view, because the overlay belongs to the view.
     */
    internal fun showRefreshing(refreshing: Boolean) {
        if (view == null) return
        layoutLoading.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    /**
     * Builds the pages, keeps the types for the tab lookup, then schedules the tab selection.
     */
    internal fun updateCategories(list: List<EntityTypeData>) {
        mEntityTypePagerAdapter?.addPages(list)
        this.mEntityTypes = list
        navigateToSelectedTypeId()
    }

    override fun updateLocation(location: MyLocation) {
        if (view == null) return

    }

    /**
     * Only a successful REQ_CHANGE_LOCATION result that carries a MyLocation under "my_location"
     * is passed to updateLocation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CHANGE_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            data.extras?.getParcelable<MyLocation>("my_location")?.apply {
                updateLocation(this)
            }
        }
    }

    companion object {
        const val TAG = "EntityFragment"

        /**
         * Bundle key for the tab position in saved state.
         */
        private const val SELECTED_TAB_POSITION = "selected_tab_position"

        /**
         * Argument key for the entity type whose tab opens first; a positive value also starts the
         * venue at all venues.
         */
        const val SELECTED_ENTITY_TYPE_ID = "selected_entity_type_id"
        const val REQ_CHANGE_LOCATION = 12

        /**
         * Arguments default to an empty bundle, so the fragment starts on the member's venue, or
         * on all venues, and on tab 0 unless a saved position exists.
         */
        fun newInstance(args: Bundle = Bundle()) = EntitiesFragment().apply {
            arguments = args
        }
    }

    /**
     * Holds one EntityListFragment per entity type; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * only the page on screen is resumed, while the others stay started.
     */
    class PagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Pages by position, built in addPages; instantiateItem swaps in the instances the
         * fragment manager already holds.
         */
        private var listFragments: MutableList<EntityListFragment> = ArrayList()
        /**
         * Sets the page count and the tab titles.
         */
        private var categoryDetails: List<EntityTypeData> = ArrayList()
        /**
         * Returns the prebuilt page; FragmentPagerAdapter calls this only when the manager has no
         * fragment for the position.
         */
        override fun getItem(position: Int): Fragment {
            return listFragments[position]
        }

        /**
         * A page the child fragment manager restored or kept takes the place of the new instance,
         * so venue changes and refreshes reach the page on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return (super.instantiateItem(container, position) as EntityListFragment).also {
                // Identity check: only a substituted instance needs the current venue id, because
                // the prebuilt one already has it from addPages or the setter.
                if (it !== listFragments[position]) it.venueId = venueId
                listFragments[position] = it
            }
        }

        override fun getCount(): Int {
            return categoryDetails.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return categoryDetails[position].name
        }

        /**
         * Setting this marks every existing page unrefreshed and gives it the new id; pages added
         * later take the value in addPages.
         */
        var venueId: Int = 0
        set(value) {
            field = value
            listFragments.forEach {
                it.setRefreshed(false)
                it.venueId = value
            }
        }
        /**
         * Replaces the type list and adds one page per type in list order, so tab i shows list[i];
         * a null type id becomes 0, and each page starts with the current venueId.
         */
        fun addPages(list: List<EntityTypeData>) {
            this.categoryDetails = list
            list.forEach {
                listFragments.add(EntityListFragment.newInstance(it.id ?: 0).apply {
                    venueId = this@PagerAdapter.venueId
                })
            }
            notifyDataSetChanged()
        }
    }
}
