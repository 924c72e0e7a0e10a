/*
 * Shows the member's profile and benefits from the activity-shared HomeViewModel. The observer of
 * memberDataSet drives the refresh spinner and posts an OnBindViewRunnable on success. That
 * runnable and MemberBenefitsRunnable call back into onBindMemberDetails and onBindMemberBenefits.
 * The data is fetched each time the view is created, on a pull, and after a successful return from
 * EditProfileActivity. The app config paints the toolbar, the profile area and the header in the
 * primary colour.
 */
package com.fenroro.loyalty.ui.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.home.IHomeCallback
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel
import com.fenroro.loyalty.ui.member.profile.EditProfileActivity

/**
 * The "Me" tab: the member's profile, benefit balances and programs, refreshed by a pull.
 */
class UserFragment : BaseFragment() {

    /**
     * Internal so the benefit click listeners can reach it through runnable.fragment. It is null
     * when the host does not implement IHomeCallback.
     */
    internal var iHomeCallback: IHomeCallback? = null

    /**
     * Shared with the other tabs of the same activity.
     */
    private val homeViewModel by activityViewModels<HomeViewModel> { defaultViewModelProviderFactory }

    /**
     * Both are set in onViewCreated, and reading either one earlier throws.
     */
    lateinit var labelAllPrograms: AppCompatTextView
    lateinit var rvMemProgram: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var userLayoutHeader: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iHomeCallback?.setupDrawerToggle(view.findViewById(R.id.toolbar))

        labelAllPrograms = view.findViewById(R.id.label_all_programs)
        rvMemProgram = view.findViewById<RecyclerView>(R.id.rv_member_programs).apply {
            // Scrolling is turned off for this list.
            setUpLinearRecyclerView(isScrollEnabled = false)
        }
        userLayoutHeader = view.findViewById(R.id.user_layout_header)
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // A pull fetches the member data again.
            setOnRefreshListener(RefreshListenerAdapter(FetchMemberDataSetFunction(homeViewModel)))
        }
        view.findViewById<View>(R.id.btn_edit_profile).setOnClickListener {
            // Started from this fragment, so the result comes back to onActivityResult below.
            startActivityForResult(Intent(requireContext(), EditProfileActivity::class.java), HomePageActivity.REQUEST_EDIT_PROFILE)
        }

        homeViewModel.memberDataSet.observe(viewLifecycleOwner, Observer { resource ->
            swipeRefreshLayout.isRefreshing = resource.status == Status.LOADING
            when (resource.status) {
                // Posting defers the binding to a later main-loop pass, so it does not run inside
                // the observer.
                Status.SUCCESS -> resource.data?.let { view.post(OnBindViewRunnable(this, it)) }
                Status.ERROR -> resource.exception?.errorMessage?.let { requireActivity().toast(it) }
                else -> {}
            }
        })
        // Unlike the home tab, this tab fetches every time its view is created, even when the view
        // model already holds data.
        homeViewModel.fetchMemberDataSet()
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfigs: AppConfig) {
        val primaryColor = appConfigs.primaryColorInt
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            // Here the toolbar gets the primary colour as its background, and its contents are
            // tinted white.
            setBackgroundColor(primaryColor)
            colorizeToolbar(Color.WHITE)
        }
        requireView().findViewById<View>(R.id.layout_profile).setBackgroundColor(primaryColor)
        userLayoutHeader.setBackgroundColor(primaryColor)
        swipeRefreshLayout.setColorSchemeColors(primaryColor)
    }

    /**
     * A null field sets a null text, which a TextView shows as empty.
     */
    fun onBindMemberDetails(detail: MemberDetail) {
        val view = requireView()
        view.findViewById<AppCompatTextView>(R.id.text_user_name).text = detail.fullName
        view.findViewById<AppCompatTextView>(R.id.text_mail).text = detail.email
        view.findViewById<AppCompatTextView>(R.id.text_preferred_venue).text = detail.preferredVenue?.name
        // The placeholder drawable appears when the picture fails to load, and the image is
        // center-cropped.
        view.findViewById<ImageView>(R.id.img_profile).onBindThumbnailImage(
            detail.profilePicture, RequestOptions().error(R.drawable.img_profile).centerCrop())
    }

    fun onBindMemberBenefits(metadata: Metadata) {
        // Binding is deferred to a later pass of the header's message queue.
        userLayoutHeader.post(MemberBenefitsRunnable(this, metadata, userLayoutHeader))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed edit leaves the current data in place.
        if (requestCode == HomePageActivity.REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            homeViewModel.fetchMemberDataSet()
        }
    }

    companion object {
        /**
         * With the default argument the fragment gets an empty Bundle.
         */
        fun newInstance(bundle: Bundle = Bundle()): UserFragment {
            return UserFragment().apply {
                arguments = bundle
            }
        }
    }
}
