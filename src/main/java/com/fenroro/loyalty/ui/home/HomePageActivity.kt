/*
 * Runs the main screen: a bottom navigation bar whose tabs swap fragments inside one container, a
 * centre floating button that opens the QR tab, and a side drawer with links and the member's
 * profile header. onCreate finds the views, applies colours read from shared preferences, then
 * calls handleIntent; onNewIntent calls handleIntent again for each later intent. handleIntent
 * calls initAppConfig and fetchHomeLocation, asks HomeViewModel for member details and binds the
 * result into the drawer header. Every tab change ends in showChildFragment, which detaches the
 * current fragment and reuses or creates one keyed by the tab's title. Location results, whether
 * from the callbacks or returned by ChangeLocationActivity, are passed to the view model.
 */
package com.fenroro.loyalty.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.makeramen.roundedimageview.RoundedImageView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.dp2px
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.onBindAssetImage
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setIconPrimaryColor
import com.fenroro.loyalty.extension.setTextPrimaryColor
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.ui.AboutActivity
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.benefit.BenefitFragment
import com.fenroro.loyalty.ui.entity.EntitiesFragment
import com.fenroro.loyalty.ui.home.fragment.HomeFragment
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel
import com.fenroro.loyalty.ui.member.UserFragment
import com.fenroro.loyalty.ui.member.program.list.MemberProgramActivity
import com.fenroro.loyalty.ui.notification.NotificationActivity
import com.fenroro.loyalty.ui.qr.QRCodeFragment
import com.fenroro.loyalty.ui.setting.SettingActivity
import com.fenroro.loyalty.ui.support.SupportActivity
import com.fenroro.loyalty.ui.venue.VenueActivity
import com.fenroro.loyalty.utils.NetworkUtil
import com.fenroro.loyalty.utils.StyleUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * navigateBottomMenu, updateVenueList, setStatusFlag, setupDrawerToggle and the location callbacks
 * are this class's overrides; dataManager, primaryColor, the progress dialog and toast helpers are
 * not declared here and come from outside this class.
 */
class HomePageActivity : BaseActivity(), IHomeCallback {
    /**
     * The first back press sets this flag and a delayed runnable clears it again; a second press
     * while it is true closes the activity.
     */
    private var exit = false
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerView: View
    private lateinit var mImgProfile: RoundedImageView
    private lateinit var mNavProfileView: ViewGroup
    private lateinit var rvNavigation: RecyclerView
    private lateinit var frameContainer: ViewGroup
    private lateinit var navigationView: BottomNavigationView
    private lateinit var centreButton: FloatingActionButton
    /**
     * Filled once in onCreate from the stored preferred venue id; onRestart reads the stored value
     * into a local of the same name and leaves this field alone.
     */
    private var venueId = 0
    /**
     * Stays null until setupDrawerToggle runs, so the syncState call in onPostCreate does nothing
     * before a toolbar is set up.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var venueBitmap: Bitmap? = null
    /**
     * The destination is chosen from the clicked view's id, not from the item data or position.
     * The drawer is closed after every click, including clicks on ids not matched below.
     */
    private val mSideMenuClickListener =
        object : OnRecyclerViewClickListener<NavMenuData> {
            override fun onItemViewClick(
                obj: NavMenuData, holder: RecyclerView.ViewHolder, view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.nav_item_about -> navigateTo(AboutActivity::class.java)
                    R.id.nav_item_all_venues -> navigateTo(VenueActivity::class.java)
                    R.id.nav_item_all_program -> navigateTo(MemberProgramActivity::class.java)
                    R.id.nav_item_about_ai -> NetworkUtil.openChromeBrowser(
                        this@HomePageActivity,
                        "https://vendor.example/ai/"
                    )
                    R.id.nav_item_feedback -> navigateTo(SupportActivity::class.java)
                    R.id.nav_item_settings -> navigateTo(SettingActivity::class.java)
                    // The store app's market link is tried first; if starting it throws, for
                    // example when no app handles that scheme, the same listing opens as a web
                    // page instead.
                    R.id.nav_item_rate_us -> try {
                        this@HomePageActivity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.fenroro.loyalty")
                            )
                        )
                    } catch (anfe: java.lang.Exception) {
                        this@HomePageActivity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.fenroro.loyalty")
                            )
                        )
                    }

                    R.id.nav_item_terms_of_use -> NetworkUtil.openChromeBrowser(
                        this@HomePageActivity,
                        "https://vendor.example/privacy-policy/"
                    )
                }
                mDrawerLayout.closeDrawer(mDrawerView)
            }
        }
    /**
     * Returning true lets the bar show the tapped item as selected. Each tab except the member tab
     * gets the dark status flag. The QR tab raises the centre button to elevation 6 and every
     * other tab lowers it to 1, so the button looks raised only while QR is shown.
     */
    private val itemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { menuItem ->
        Log.d(TAG, "onNavigationItemSelected ${menuItem.title}")
        if (menuItem.itemId != R.id.navigation_me)
            setStatusFlag(true)
        else setStatusFlag(false)
        // The item title doubles as the fragment tag, so a tab's fragment is found again later
        // only by that title.
        showChildFragment(menuItem.itemId, menuItem.title.toString())
        val elevation = if (menuItem.itemId == R.id.navigation_qr) 6.0f else 1.0f
        centreButton.setCompatElevation(elevation)
        true
    }
    /**
     * Created lazily on first access, through a factory that hands this activity and dataManager
     * to the HomeViewModel constructor.
     */
    private val viewModel by viewModels<HomeViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HomeViewModel(this@HomePageActivity, dataManager) as T
        }
    }

    private var filterPopup: PopupWindow? = null
    /**
     * Starts empty and is replaced as a whole by updateVenueList.
     */
    var venueList: List<VenueListResponse.Data> = ArrayList()

    @Deprecated("Removed")
    private fun fetchVenues() {
        if (venueList.isNotEmpty()) {
            filterPopup = showVenuePopup(venueList)
            filterPopup?.showAtLocation(navigationView, Gravity.BOTTOM, 0, 150f.dp2px(resources).toInt())
        } else {
            showProgressDialog()
            viewModel.fetchVenues { resultData ->
                hideProgressDialog()
                if (resultData.isEmpty()) {
                    val bundle = Bundle()
                    bundle.putInt("venue_id", 0)
                    navigateBottomMenu(R.id.navigation_entities, bundle)
                } else {
                    venueList = resultData
                    filterPopup = showVenuePopup(resultData)
                    filterPopup?.showAtLocation(navigationView, Gravity.BOTTOM, 0, 150f.dp2px(resources).toInt())
                }
            }
        }
    }

    /**
     * Order matters here: centreButton, mNavProfileView and navigationView must all be assigned
     * before the item listener can fire and before handleIntent attaches the member-details
     * observer, because both touch those lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        val sharedPreferenceHelper = dataManager.sharedPreferenceManager
        val primaryColor = sharedPreferenceHelper.getPrimaryColor()
        mDrawerView = findViewById(R.id.drawer_view)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val fabButton = findViewById<FloatingActionButton>(R.id.fab_qr_code)
        // The centre button is tinted with the primary colour kept in shared preferences, the same
        // colour given to the bottom bar and the drawer menu.
        fabButton.backgroundTintList = ColorStateList.valueOf(primaryColor)
        // The floating button is not itself a bar item: it checks the QR item and calls
        // showChildFragment directly. That path does not call setStatusFlag, but it sets the same
        // elevation 6 that the QR tab uses.
        fabButton.setOnClickListener { view -> // Handle the click
            (view as FloatingActionButton).setCompatElevation(6.0f)
            val item = navigationView.menu.findItem(R.id.navigation_qr)
            item?.let {
                it.isChecked = true
                showChildFragment(it.itemId, getString(R.string.title_qr))

            }
        }
        centreButton = fabButton
        mNavProfileView = findViewById(R.id.nav_profile_view)
        mImgProfile = findViewById(R.id.img_profile)
        rvNavigation = findViewById(R.id.rv_navigation)
        rvNavigation.layoutManager = LinearLayoutManager(this)
        navigationView = findViewById(R.id.bottom_navigation_view)
        // The listener is registered before the initial selectedItemId assignment at the end of
        // onCreate, so that first selection also passes through it and sets the status flag and
        // elevation.
        navigationView.setOnNavigationItemSelectedListener(itemSelectedListener)
        venueId = sharedPreferenceHelper.getPreferredVenueId()
        frameContainer = findViewById(R.id.frame_container)
        findViewById<AppCompatTextView>(R.id.text_btn_caption).apply {
            setTextColor(primaryColor)
            setUnderLine()
        }
        findViewById<AppCompatImageView>(R.id.img_pattern_bg)
            .onBindAssetImage("")
        // The bar's icons and labels take the primary colour, presumably for the checked state.
        setIconPrimaryColor(navigationView, primaryColor)
        setTextPrimaryColor(navigationView, primaryColor)
        // The drawer list gets the click listener, both colours from preferences and the menu
        // entries built from resources before it is attached to the RecyclerView.
        val navMenuAdapter = NavMenuAdapter(this, mSideMenuClickListener)
        navMenuAdapter.setPrimaryColor(primaryColor)

        navMenuAdapter.setActionColor(sharedPreferenceHelper.getActionColor())
        navMenuAdapter.addItems(NavMenuData.getMenuData(resources))
        rvNavigation.adapter = navMenuAdapter
        handleIntent()
        // Opens on the Home tab; after a restore the fragment manager brings the last tab back.
        if (savedInstanceState == null) navigationView.selectedItemId = R.id.navigation_home
    }

    /**
     * setIntent comes first so that later getIntent calls return the new intent; then the same
     * loading as in onCreate runs again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "####onNewIntent")
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        Log.d(TAG, "####handleIntent")
        initAppConfig()
        fetchHomeLocation()
        // The request starts before the observer is attached; since memberDetails is LiveData,
        // attaching afterwards still delivers the latest value, so a fast response is not missed.
        viewModel.fetchUserDetails()
        // The observer is bound to this activity's lifecycle, and one from an earlier intent is
        // removed first. Only a response whose nested data is non-null reaches the views.
        viewModel.memberDetails.removeObservers(this)
        viewModel.memberDetails.observe(this, Observer { resource ->
            resource?.data?.data?.let { onBindUserDetails(it) }
        })
    }

    /**
     * When the member id is present it is set as the Crashlytics user id, so crash reports carry
     * it. The drawer header is then made visible and filled with name, email and picture.
     */
    internal fun onBindUserDetails(data: MemberDetail) {
        data.id?.let { FirebaseCrashlytics.getInstance().setUserId(it.toString()) }

        mNavProfileView.visibility = View.VISIBLE
        // Tapping the header selects the member tab through the bar, so itemSelectedListener does
        // the fragment swap and sets the light status flag.
        mNavProfileView.setOnClickListener {
            mDrawerLayout.closeDrawer(mDrawerView)
            navigationView.selectedItemId = R.id.navigation_me
        }
        mNavProfileView.findViewById<AppCompatTextView>(R.id.text_user_name).text =
            String.format("%s %s", data.firstName, data.lastName)
        mNavProfileView.findViewById<AppCompatTextView>(R.id.text_mail).text = data.email
        // The picture is centre-cropped, and the img_profile drawable is shown if loading fails.
        mImgProfile.onBindThumbnailImage(
            data.profilePicture,
            RequestOptions()
                .error(R.drawable.img_profile).centerCrop()
        )
    }

    /**
     * syncState runs after restoration so the toolbar's drawer indicator matches whether the
     * drawer is open.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate - $savedInstanceState")
        mDrawerToggle?.syncState()
    }

    /**
     * Installs the toolbar as the action bar with an empty title and links a drawer toggle to the
     * same drawer layout. The toggle is added as a drawer listener so its icon follows drawer
     * slides, and it is kept for onPostCreate.
     */
    override fun setupDrawerToggle(toolbar: Toolbar, titleResId: Int) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbar.setTitle(R.string.empty_string)

        val drawerToggle = object : ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout), toolbar,
            R.string.empty_string,
            R.string.empty_string
        ) {}
        mDrawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        mDrawerToggle = drawerToggle
    }

    /**
     * dark true picks tool_bar_color for the status bar, false picks primaryColor; the member tab
     * uses false. The light or dark icon mode from StyleUtil is applied only when night mode is
     * off, so in night mode the icons keep the theme's setting. statusBarColor needs API 21.
     */
    override fun setStatusFlag(dark: Boolean) {
        val isDarkMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        if (!isDarkMode) {
            StyleUtil.statusBarLightMode(this, dark)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                if (dark) ContextCompat.getColor(this, R.color.tool_bar_color) else primaryColor
        }
    }

    /**
     * A found location and an update are handled the same way; both go to updateLocation, and only
     * the log text differs.
     */
    override fun onLocationFound(location: MyLocation) {
        Log.d(TAG, "####onLocationFound $location")
        viewModel.updateLocation(location)
    }

    override fun onLocationUpdate(location: MyLocation) {
        viewModel.updateLocation(location)
        Log.d(TAG, "####onLocationUpdate - $location")
    }

    /**
     * The failure message is logged to Crashlytics, then ChangeLocationActivity is opened for a
     * result, which comes back in onActivityResult under REQUEST_CHANGE_LOCATION.
     */
    override fun onLocationFailed(message: String) {
        Log.d(TAG, "####onLocationFailed $message")
        FirebaseCrashlytics.getInstance().log(message)
        navigateTo(ChangeLocationActivity::class.java, null, REQUEST_CHANGE_LOCATION)
    }

    private fun showVenuePopup(venue: List<VenueListResponse.Data>): PopupWindow? {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.venue_popup_list, null)
        popupView.findViewById<View>(R.id.popup_overlay).setOnClickListener {
            dismissPopup()
        }
        val recyclerView: RecyclerView = popupView.findViewById(R.id.recyclerView)
        val venueAdapter = VenuePopupAdapter(venue) { data, _ ->
            venueId = data.id ?: 0
            val bundle = Bundle()
            bundle.putInt("venue_id", data.id!!)
            navigateBottomMenu(R.id.navigation_entities, bundle)
            dismissPopup()
        }
        recyclerView.adapter = venueAdapter
        // Create a PopupWindow
        return PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .apply {
                isOutsideTouchable = true
                isFocusable = true
            }
    }

    private fun updateMenuIcon(iconImage: String) {
        Single.just(iconImage)
            .map { url ->
                return@map Glide.with(applicationContext).asBitmap()
                    .load(url).apply(RequestOptions.circleCropTransform()).submit(48, 48).get()
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource: Bitmap? ->
                Log.d(TAG, "updateMenuIcon onResourceReady - $resource")
                venueBitmap = resource
                val item = navigationView.menu.findItem(R.id.navigation_entities)
                item.icon = BitmapDrawable(resources, resource)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    item.iconTintList = null
                }
            }, {
                Log.e(TAG, "$it")
            }).let {
                viewModel.addComposable(it)
            }
        Log.d(TAG, "updateMenuIcon - $iconImage")
    }

    private fun dismissPopup() {
        filterPopup?.also { popup ->
            if (popup.isShowing) {
                popup.dismiss()
            }
            filterPopup = null
        }
    }

    /**
     * memberResp is null until member details have loaded, and then nothing is fetched. Example:
     * the member's stored preferred venue is 5 and preferences now hold 7, so
     * fetchPreferredVenue(7) runs; the progress dialog is shown while the resource reports LOADING
     * and hidden for any other status.
     */
    override fun onRestart() {
        super.onRestart()
        val venueId = dataManager.sharedPreferenceManager.getPreferredVenueId()
        val memberResp: MemberProfileResponse? = viewModel.memberDetails.value?.data

        // Refresh the preferred venue only when it differs from the one stored for the member
        memberResp?.takeIf { it.data?.preferredVenueId != venueId }?.let {
            viewModel.fetchPreferredVenue(venueId) { resource: Resource<MemberDetail.PreferredVenue> ->
                if (resource.status == Status.LOADING) {
                    showProgressDialog()
                } else {
                    hideProgressDialog()
                }
            }
        }
    }

    /**
     * A denied permission goes straight to the manual location screen, the same as a failed
     * lookup.
     */
    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        navigateTo(ChangeLocationActivity::class.java, null, REQUEST_CHANGE_LOCATION)
    }

    override fun updateVenueList(list: List<VenueListResponse.Data>) {
        this.venueList = list
    }

    /**
     * Only the benefits and entities ids are handled; any other id is ignored. The item is checked
     * directly and the bundle passed on without going through itemSelectedListener, so the status
     * flag and the centre button's elevation stay as they were.
     */
    override fun navigateBottomMenu(itemId: Int, bundle: Bundle) {
        when (itemId) {
            R.id.navigation_benefits -> {
                val item = navigationView.menu.findItem(itemId)
                if (item != null) {
                    item.isChecked = true
                    showChildFragment(itemId, item.title.toString(), bundle)
                }
            }

            R.id.navigation_entities -> {
                val item = navigationView.menu.findItem(itemId)
                if (item != null) {
                    item.isChecked = true
                    showChildFragment(itemId, item.title.toString(), bundle)
                }
            }
        }
    }

    /**
     * Detaches whatever fragment is in the container, then adds a new fragment under the tag, or
     * detaches and re-attaches the existing one. Detaching keeps the instance but destroys its
     * view, so re-attaching rebuilds the view, which can then read the new arguments. Reselecting
     * the current tab therefore rebuilds its view as well.
     */
    private fun showChildFragment(itemId: Int, tag: String, bundle: Bundle = Bundle()) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reordering is switched off so the detach of the old fragment and the add or attach
            // of the new one run in the order they were queued.
            ft.setReorderingAllowed(false)
        }
        val fragmentById = fm.findFragmentById(R.id.frame_container)
        if (fragmentById != null) {
            Log.v(TAG, "Detaching item -> $fragmentById")
            ft.detach(fragmentById)
        }
        val f = fm.findFragmentByTag(tag)
        // For an id that createFragmentForViewId does not know, no fragment is added, so only the
        // detach is committed and the container is left empty.
        if (f == null) {
            createFragmentForViewId(itemId, bundle) { fragment -> ft.add(R.id.frame_container, fragment, tag) }
            Log.v(TAG, "Adding item #$itemId: f=$f")
        } else {
            // The bundle replaces any earlier arguments; calls from the bar pass an empty Bundle
            // by default.
            f.setArguments(bundle)
            Log.v(TAG, "Attaching item #$itemId: f=$f")
            ft.detach(f).attach(f)
        }
        // commitAllowingStateLoss lets a tab switch happen even after state has been saved, with
        // the risk that the change is not restored. executePendingTransactions applies it at once,
        // so a following findFragmentById or findFragmentByTag sees the result.
        ft.commitAllowingStateLoss()
        fm.executePendingTransactions()
    }

    /**
     * The fragment is handed to a callback, so an unknown id produces no call at all instead of a
     * null fragment. The home and QR fragments are created without the bundle; the entities,
     * benefits and member fragments receive it.
     */
    private fun createFragmentForViewId(itemId: Int, bundle: Bundle = Bundle(), callback: ((Fragment) -> Unit)) {
        when (itemId) {
            R.id.navigation_home -> callback(HomeFragment.newInstance())
            R.id.navigation_qr ->
                callback(QRCodeFragment.newInstance())

            R.id.navigation_entities ->
                callback(EntitiesFragment.newInstance(bundle))

            R.id.navigation_benefits ->
                callback(BenefitFragment.newInstance(bundle))

            R.id.navigation_me ->
                callback(UserFragment.newInstance(bundle))

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_home_page, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.item_notification -> {
                navigateTo(NotificationActivity::class.java)
                true
            }

            else ->
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Checks run in this order: leave a non-home tab for home, then close an open drawer, then the
     * two-press exit. The tag lookup only matches a fragment added under the title "Home", since
     * tags are menu titles. Example: on the benefits tab with the drawer open, the first press
     * switches to home and the drawer stays open.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentByTag("Home")
        if (currentFragment != null && !currentFragment.isVisible) {
            navigationView.selectedItemId = R.id.navigation_home
        } else if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView, true)
        } else if (exit) {
            super.onBackPressed()
            finish()
        } else {
            // The runnable clears exit after 2000 ms, so the second press must come within two
            // seconds of the first.
            Handler(Looper.getMainLooper()).postDelayed({ exit = false }, 2000)
            showToastMessage("Press back again to exit", Toast.LENGTH_SHORT)
            exit = true
        }
    }

    private fun updateBottomMenuItem(primaryColor: Int) {
        val iconMap: MutableMap<Int, Int> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayMap()
        } else {
            HashMap()
        }
        iconMap[R.id.navigation_home] = R.drawable.ic_home_twotone_24dp
        iconMap[R.id.navigation_entities] =
            R.drawable.ic_store_mall_directory_twotone_24dp
        iconMap[R.id.navigation_benefits] = R.drawable.ic_benefits_twotone_24dp
        iconMap[R.id.navigation_me] =
            R.drawable.ic_account_circle_twotone_24dp
        val unSelectedColor = ContextCompat.getColor(this, R.color.md_grey_500)
        for ((key, value) in iconMap) {
            setNavigationItemTintV2(key, value, primaryColor, unSelectedColor)
        }
    }

    private fun setNavigationItemTint(key: Int, value: Int, selectedColor: Int, unSelectedColor: Int) {
        @SuppressLint("RestrictedApi") val drawable = VectorDrawableCompat.create(resources, value, theme)?.mutate()
        DrawableCompat.setTintList(
            drawable!!,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(selectedColor, unSelectedColor)
            )
        )
        val item = navigationView.menu.findItem(key)
        item.icon = drawable
    }

    private fun setNavigationItemTintV2(key: Int, value: Int, selectedColor: Int, unSelectedColor: Int) {
        val selectedDrawable = AppCompatResources.getDrawable(this, value)?.mutate()
        val unSelectedDrawable = AppCompatResources.getDrawable(this, value)?.mutate()
        DrawableCompat.setTint(selectedDrawable!!, selectedColor)
        DrawableCompat.setTint(unSelectedDrawable!!, unSelectedColor)
        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_checked), selectedDrawable)
        stateList.addState(intArrayOf(), unSelectedDrawable)
        val item = navigationView.menu.findItem(key)
        item.icon = stateList
    }

    /**
     * Only a RESULT_OK carrying a MyLocation under "my_location" is used, and it goes through
     * onLocationUpdate like a live update; a cancelled result or a missing extra does nothing.
     * Other request codes go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "####onActivityResult request -> $requestCode - result -> $resultCode")
        when (requestCode) {
            REQUEST_CHANGE_LOCATION -> if (resultCode == Activity.RESULT_OK) {
                val extras = data?.extras
                var location = extras?.getParcelable<MyLocation>("my_location")
                Log.d(TAG, "####my_location -> $location")
                if (location is MyLocation) {
                    onLocationUpdate(location)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val TAG = "HomePageActivity"
        /**
         * The request code that ties ChangeLocationActivity's result back to onActivityResult.
         */
        const val REQUEST_CHANGE_LOCATION = 11
        const val REQUEST_EDIT_PROFILE = 12

        /**
         * Starts this activity as the root of a new task, clearing the old task, and then finishes
         * the caller. context must be an Activity: any other Context fails the cast after the
         * start call has already been made.
         */
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }
}
