/*
 * Shows a three-tab benefits screen whose tab titles and colors come from the app configuration.
 * onViewCreated binds the toolbar, pager and tabs, and then calls initAppConfig. onLoadAppConfig
 * colors the toolbar and tabs, builds the pager adapter once, attaches it, and selects the tab
 * named by the TAB_POSITION argument.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import com.google.android.material.tabs.TabLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.TabItem
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.setColorStateList
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.home.IHomeCallback
import com.fenroro.loyalty.ui.home.fragment.HomeViewModel
import androidx.viewpager.widget.ViewPager

class BenefitFragment : BaseFragment() {

    /**
     * Set only when the host context implements IHomeCallback; if it stays null, the drawer toggle
     * is not set up.
     */
    private var iHomeCallback: IHomeCallback? = null

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    private val viewModel by activityViewModels<HomeViewModel> { defaultViewModelProviderFactory }

    /**
     * Built on the first config load and kept for the fragment's lifetime, so later loads reattach
     * the same pages.
     */
    var pagerAdapter: PagerAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_benefits, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // menu icon
        iHomeCallback?.let {
            it.setupDrawerToggle(view.findViewById(R.id.app_toolbar))
        }
        // Both views must be assigned before initAppConfig, because onLoadAppConfig reads these
        // lateinit fields and would throw if they were unset.
        viewPager = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        initAppConfig()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        val view = requireView()
        view.findViewById<CoordinatorLayout>(R.id.benefit_view).post {

            val primaryColor = appConfig.primaryColorInt
            // requireView is called again inside the posted block and throws if the view was
            // destroyed before the block ran.
            val appToolbar = requireView().findViewById<Toolbar>(R.id.app_toolbar)
            appToolbar.colorizeToolbar(primaryColor)
            tabLayout.setColorStateList(primaryColor)

            if (pagerAdapter == null) {
                // A null or empty label falls back to the string resource: a pointsLabel of ""
                // becomes null through ifEmpty, so the tab shows R.string.points.
                val pointsName = appConfig.pointsLabel?.ifEmpty { null }
                    ?: getString(R.string.points)

                val vouchersName = appConfig.voucherLabel?.ifEmpty { null }
                    ?: getString(R.string.vouchers)

                val entitlementName = appConfig.entitlementLabel?.ifEmpty { null }
                    ?: getString(R.string.entitlements)

                // Pages are added in a fixed order, points at 0, vouchers at 1 and entitlements at
                // 2, which the 0..2 range below relies on.
                pagerAdapter = PagerAdapter(childFragmentManager).also { pagerAdapter ->
                    pagerAdapter.addFragment(
                        MyPointFragment.newInstance(), TabItem(
                            R.id.my_point_fragment,
                            pointsName,
                            R.drawable.ic_loyalty_24dp
                        )
                    )
                    pagerAdapter.addFragment(
                        MyVoucherFragment.newInstance(), TabItem(
                            R.id.my_voucher_fragment,
                            vouchersName,
                            R.drawable.ic_favorites_list_icon
                        )
                    )
                    pagerAdapter.addFragment(
                        MyEntitlementFragment.newInstance(), TabItem(
                            R.id.my_entitlement_fragment,
                            entitlementName,
                            R.drawable.ic_emoji_events_24dp
                        )
                    )
                }
            }
            viewPager.adapter = pagerAdapter

            // Runs 200 ms later on the main looper, after the adapter is attached. The index
            // defaults to -1, so a missing key, -1 or 3 selects nothing, while 1 opens the
            // vouchers tab without smooth scrolling.
            Handler(Looper.getMainLooper()).postDelayed({
                arguments?.let {
                    val position = it.getInt(TAB_POSITION, -1)
                    (if (position in 0..2) position else null)?.let { index ->
                        viewPager.setCurrentItem(index, false)
                    }
                }
            }, 200)
        }
    }

    /**
     * Overwrites tab text only for non-empty labels and keeps the current titles otherwise, then
     * shows both the pager and the tabs; getTabAt returns null for a missing tab, and that label
     * is skipped.
     */
    private fun invalidateTabLayout(appConfig: AppConfig) {
        val pointsName = appConfig.pointsLabel?.ifEmpty { null }
        pointsName?.let {
            tabLayout.getTabAt(0)?.text = it
        }

        val vouchersName = appConfig.voucherLabel?.ifEmpty { null }
        vouchersName?.let {
            tabLayout.getTabAt(1)?.text = it
        }

        val entitlementName = appConfig.entitlementLabel?.ifEmpty { null }
        entitlementName?.let { tabLayout.getTabAt(2)?.setText(it) }
        viewPager.visibility = View.VISIBLE
        tabLayout.visibility = View.VISIBLE
    }

    /**
     * Holds two parallel lists indexed by page position, and addFragment appends to both so a
     * fragment and its TabItem share an index. getItem returns the stored instance, and only the
     * visible page is resumed.
     */
    class PagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<TabItem>()

        fun addFragment(fragment: Fragment, title: TabItem) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position].tabTitle
        }
    }

    companion object {

        const val TAG = "BenefitFragment"
        const val TAB_POSITION = "tab_position"

        fun newInstance(bundle: Bundle = Bundle()): BenefitFragment {
            return BenefitFragment().apply {
                this.arguments = bundle
            }
        }
    }

}
