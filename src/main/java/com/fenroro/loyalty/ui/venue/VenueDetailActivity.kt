/*
 * Shows one venue's details, looked up by an id from the launching intent, and lets the user mark
 * that venue as preferred. onCreate checks the id, wires the views, builds the view model, starts
 * the fetch and then calls initAppConfig. The venue result is observed only in onLoadAppConfig,
 * after the theme colors are set and the contact adapter exists, so binding never runs without
 * them. onBindVenueDetails fills the header images, text, map, contacts and social links. The
 * preferred toggle asks the user to confirm and reports back through preferCallback, which undoes
 * the toggle if the request fails.
 */
package com.fenroro.loyalty.ui.venue

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.autoscrollpager.AutoScrollViewPager
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse
import com.fenroro.loyalty.extension.addOnOffsetListener
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.openGoogleMaps
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.extension.updateHeight
import com.fenroro.loyalty.helper.pager.HeaderImagePagerAdapter
import com.fenroro.loyalty.helper.recyclerview.DividerItemDecorator
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.Constants
import com.fenroro.loyalty.utils.StyleUtil
import com.rd.PageIndicatorView

class VenueDetailActivity : BaseActivity() {

    private lateinit var venueViewModel: VenueViewModel
    private lateinit var togglePreferred: AppCompatToggleButton
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var contactAdapter: ContactAdapter
    private lateinit var layoutCoordinator: CoordinatorLayout
    /**
     * Assigned only when a successful result is bound; the confirmation dialogs read the venue
     * name from it.
     */
    private lateinit var venueDetails: VenueDetailResponse.Data
    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var emptyPlaceHolder: ViewGroup
    private lateinit var imgPager: AutoScrollViewPager

    /**
     * Holds 0 until onCreate reads the intent extra, and 0 or below means no venue to show.
     */
    private var venueId: Int = 0

    companion object {
        const val TAG = "VenueDetailActivity"
        const val VENUE_ID = "venue_id"
    }

    /**
     * Passed to setPreferredVenue to report request progress. The toggle already shows the user's
     * choice before the request is sent, so on ERROR it is flipped back to the state it had
     * before.
     */
    val preferCallback = { status: Status, error: ApiServiceException? ->
        when (status) {
            Status.LOADING -> showProgressDialog()
            Status.SUCCESS -> hideProgressDialog()
            Status.ERROR -> {
                togglePreferred.isChecked = !togglePreferred.isChecked
                toast(error?.errorMessage!!)
                hideProgressDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // A missing extras bundle or a missing key both give 0, which the check below rejects.
        venueId = intent.extras?.getInt(VENUE_ID, 0) ?: 0

        // Finishes before any view or view model is set up, so none of the lateinit fields are
        // touched for an invalid id.
        if (venueId <= 0) {
            finish()
            return
        }
        layoutCoordinator = findViewById(R.id.content_venue)
        val layoutAppBar = findViewById<AppBarLayout>(R.id.app_bar)
        layoutAppBar.updateHeight()
        // The status bar gets light mode while the app bar is expanded and loses it once the bar
        // collapses.
        layoutAppBar.addOnOffsetListener { isCollapsed ->
            StyleUtil.statusBarLightMode(this, !isCollapsed)
        }

        togglePreferred = findViewById(R.id.toggle_preferred)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)
        emptyPlaceHolder = findViewById<FrameLayout>(R.id.empty_place_holder)
        // The listener is attached here so the page indicator follows each page change of the
        // header pager.
        imgPager = findViewById<AutoScrollViewPager>(R.id.img_pager)
                .apply { addOnPageChangeListener(onPageChangeListener) }
        pageIndicatorView = findViewById(R.id.page_indicator_view)

        // A custom factory is needed because VenueViewModel takes constructor arguments.
        // ViewModelProvider gives back the same instance for this activity's store.
        venueViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    VenueViewModel(dataManager, this@VenueDetailActivity) as T
        }).get(VenueViewModel::class.java)
        // The fetch starts at once, but its result is only observed after onLoadAppConfig
        // registers the observer.
        venueViewModel.fetchVenueById(venueId)

        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.colorizeToolbar(primaryColor)

        // Built here rather than in onCreate because it needs the configured colors, and
        // onBindVenueDetails hands it the contact rows.
        contactAdapter = ContactAdapter(this, null)
        contactAdapter.setPrimaryColor(primaryColor)
        contactAdapter.setActionColor(actionColor)

        venueViewModel.venue.observe(this, Observer { resource: Resource<VenueDetailResponse.Data> ->
            when (resource.status) {
                Status.SUCCESS -> {
                    onBindVenueDetails(resource.data!!)
                }
                Status.ERROR -> {
                    toast(resource.exception?.errorMessage!!)
                    finish()
                }
                else -> {}
            }
            // The placeholder covers the content only while loading and is hidden for both success
            // and error.
            emptyPlaceHolder.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
        })
    }

    private fun onBindVenueDetails(data: VenueDetailResponse.Data) {
        venueDetails = data
        // Posting to the coordinator queues the binding on the UI thread behind work already
        // pending for that view.
        layoutCoordinator.post {
            //Header Images
            val contentList = data.images?.map { it?.image.orEmpty() } ?: listOf()
            // With images, the pager and its indicator are shown, and the indicator count matches
            // the page count. Without images, that group is hidden and the venue icon is drawn
            // centered in the header logo view instead.
            if (contentList.isNotEmpty()) {
                imgPager.adapter = HeaderImagePagerAdapter(supportFragmentManager).apply { addTitles(contentList) }
                // The pager advances every 3000 ms, and the scroll duration factor of 3.0 is
                // passed to the custom pager.
                imgPager.setInterval(3000)
                imgPager.setScrollDurationFactor(3.0)
                imgPager.startAutoScroll()
                pageIndicatorView.count = contentList.size
                findViewById<Group>(R.id.group_header_img_pager).visibility = View.VISIBLE
            } else {
                findViewById<Group>(R.id.group_header_img_pager).visibility = View.GONE
                val imgHeader = findViewById<AppCompatImageView>(R.id.img_header_logo)
                imgHeader.onBindThumbnailImage(data.icon_image, RequestOptions().centerInside())
            }

            val title = findViewById<TextView>(R.id.text_title)
            title.text = data.name

            // The initial state is set before the listener is attached, so loading the data never
            // opens a dialog.
            togglePreferred.isChecked = data.isPreferred
            togglePreferred.setOnCheckedChangeListener { toggleView, isChecked ->
                if (!toggleView.isPressed)
                    return@setOnCheckedChangeListener

                if (!isNetworkConnected()) {
                    showToastMessage(R.string.no_network)
                    // With no network, the toggle goes back to its previous state and no request
                    // is made.
                    toggleView.isChecked = !isChecked
                    return@setOnCheckedChangeListener
                }

                if (isChecked) {
                    // Confirming sends this venue's id and icon; cancelling puts the toggle back.
                    val dialog = AlertDialog.Builder(this)
                            .setMessage("Are you sure you want to set ${venueDetails.name}" +
                                    " as preferred venue?")
                            .setPositiveButton(R.string.yes) { _, _ ->
                                venueViewModel.setPreferredVenue(venueId, data.icon_image, preferCallback)
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                toggleView.isChecked = !isChecked
                            }.create()
                    // The dialog can't be dismissed without a button, so the toggle is always
                    // either confirmed or reverted.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    // Removing sends id 0 with no icon; cancelling puts the toggle back as
                    // checked.
                    val dialog = AlertDialog.Builder(this)
                            .setMessage("Are you sure you want to remove ${venueDetails.name}" +
                                    " from preferred venue?")
                            .setPositiveButton(R.string.yes) { _, _ ->
                                venueViewModel.setPreferredVenue(0, null, preferCallback)
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                toggleView.isChecked = !isChecked
                            }.create()
                    // Same non-dismissable setup as the set dialog, for the same reason.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                }
            }

            val description = findViewById<TextView>(R.id.text_description)
            // A null or empty description leaves the text view as the layout defines it.
            data.description?.let { htmlText ->
                if (htmlText.isNotEmpty()) {
                    // Lets links in the parsed HTML respond to taps.
                    description.movementMethod = LinkMovementMethod.getInstance()
                    // From API 24 the flags overload is used with legacy mode; older devices use
                    // the single-argument form.
                    description.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
                    else
                        Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE)
                }
            }

            val imgIcon = findViewById<RoundedImageView>(R.id.img_icon)
            imgIcon.onBindThumbnailImage(data.icon_image)

            val imgStaticMap = findViewById<AppCompatImageView>(R.id.img_static_map)
            val venueLatitude = data.map_latitude
            val venueLongitude = data.map_longitude
            // The static map image URL is built from the venue coordinates and this key from
            // resources.
            val apiKey = getString(R.string.place_api_key)
            imgStaticMap.onBindThumbnailImage(Constants.getStaticMapUrl(venueLatitude,
                    venueLongitude, apiKey))

            val cardMapStatic = findViewById<CardView>(R.id.card_map_static)
            cardMapStatic.setOnClickListener {
                // Builds a geo URI from the raw coordinates, for example "geo:1.5,103.8".
                openGoogleMaps(Uri.parse("geo:${data.map_latitude},${data.map_longitude}"))
            }

            // Rows are added in the order call, email, website, and null or empty fields are
            // skipped. A venue with only a phone and a website gives two rows.
            val listContract = ArrayList<Contact>()
            data.phone_number?.takeIf { it.isNotEmpty() }
                    ?.let { listContract.add(Contact(R.id.item_call, it, R.drawable.ic_call)) }
            data.email?.takeIf { it.isNotEmpty() }
                    ?.let { listContract.add(Contact(R.id.item_email, it, R.drawable.ic_mail_outline_24dp)) }
            data.website?.takeIf { it.isNotEmpty() }
                    ?.let { listContract.add(Contact(R.id.item_website, it, R.drawable.ic_globe_svg)) }
            contactAdapter.addItems(listContract)

            findViewById<RecyclerView>(R.id.rv_contact).apply {
                addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(context,
                        R.drawable.simple_divider_line)))
                // With nested scrolling off, the list moves with the outer NestedScrollView
                // instead of scrolling by itself.
                ViewCompat.setNestedScrollingEnabled(this, false)
                adapter = contactAdapter
            }

            val facebookUrl = data.facebook_page_link
            val instaUrl = data.instagram_link
            val twitterUrl = data.twitter_page_link

            // The click listener is always attached, but the icon is hidden when the link is null
            // or empty, so it can't be tapped then.
            findViewById<AppCompatImageView>(R.id.img_ic_fb).apply {
                setOnClickListener { openChromeBrowser(facebookUrl) }
                visibility = if (!facebookUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            findViewById<AppCompatImageView>(R.id.img_ic_insta).apply {
                setOnClickListener { openChromeBrowser(instaUrl) }
                visibility = if (!instaUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            findViewById<AppCompatImageView>(R.id.img_ic_twitter).apply {
                setOnClickListener { openChromeBrowser(twitterUrl) }
                visibility = if (!twitterUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Only page selection matters here; it moves the indicator to the new page. The other
     * callbacks do nothing.
     */
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            pageIndicatorView.setSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

    }
}
