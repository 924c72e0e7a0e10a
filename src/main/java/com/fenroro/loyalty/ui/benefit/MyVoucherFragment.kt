/*
 * Shows the member's value vouchers in two tabs, available and used, with pull-to-refresh and a
 * tap that opens the voucher detail screen. onViewCreated wires views, the ViewModel and its
 * observers. onActivityCreated restores the selected tab and requests the app config.
 * onLoadAppConfig then styles the tabs, attaches the tab listener and starts the first fetch. Each
 * result from valueVouchers is cached in voucherDataSet, so switching tabs only rebinds that
 * cached set through onBindVouchers without fetching again. The selected tab position survives
 * recreation through the saved instance state under VOUCHER_TYPE_ID.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.DrawableUtil

import java.util.Collections

class MyVoucherFragment : BaseFragment() {

    private var emptyLayout: EmptyStateLayout? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: MemberVoucherAdapter

    private var voucherDataSet: MemberVoucherDataSet? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var mViewModel: BenefitViewModel

    /**
     * Holds -1 until onActivityCreated sets it to 0 or to the saved position; afterwards it holds
     * the tab position.
     */
    private var mSelectedTabItemId: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_vouchers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyLayout = requireView().findViewById(R.id.empty_layout)

        tabLayout = requireView().findViewById(R.id.tab_layout)

        // The factory builds BenefitViewModel from the host activity and dataManager; the !!
        // throws if baseActivity is null when the ViewModel is first created.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return BenefitViewModel(baseActivity!!, dataManager) as T
            }
        }).get(BenefitViewModel::class.java)

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        // A pull refetches value vouchers and hides the tabs until the valueVouchers or error
        // observer turns refreshing off again.
        swipeRefreshLayout.setOnRefreshListener {
            mViewModel.fetchMemberVoucherByValue()
            swipeRefreshing(true)
        }

        mAdapter = MemberVoucherAdapter(view.context, object : OnRecyclerViewClickListener<MemberVoucher> {
            override fun onItemViewClick(obj: MemberVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {

                // Opening a voucher is refused with an alert only when an activity is attached and
                // reports no network; with no activity the detail screen still starts.
                if (baseActivity != null && !baseActivity!!.isNetworkConnected()) {
                    baseActivity?.showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }

                startActivity(Intent(view.context, VoucherDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        // A voucher without an id is sent as 0.
                        putInt("member_voucher_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                        putString("voucher_type", "Value")
                    })
                })
            }

        })

        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }

        // Each result stops the spinner and is cached so tab switches can rebind it, then it is
        // bound for the currently stored tab.
        mViewModel.valueVouchers.observe(viewLifecycleOwner, Observer {
            swipeRefreshing(false)

            voucherDataSet = it

            onBindVouchers(mSelectedTabItemId, it)
        })

        // An error only stops the spinner and shows the tabs again; the list keeps whatever it
        // last showed.
        mViewModel.error.observe(viewLifecycleOwner, Observer {
            swipeRefreshing(false)
        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A fresh start defaults to the first tab, and a saved state then overrides it, also
        // falling back to 0 when the key is absent.
        if (mSelectedTabItemId == -1) {
            mSelectedTabItemId = 0
        }

        savedInstanceState?.let {
            mSelectedTabItemId = it.getInt(VOUCHER_TYPE_ID, 0)
        }

        // The spinner runs and the tabs stay hidden from here until the first fetch answers.
        swipeRefreshing(true)

        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        val view = requireView().findViewById<ConstraintLayout>(R.id.my_voucher_view)

        // Posted to run after layout; the null view check skips the work if the view was destroyed
        // before the post ran.
        view.post {
            if (this.view == null) {
                return@post
            }

            val primaryColor = appConfig.primaryColorInt

            mAdapter.primaryColor = primaryColor
            mAdapter.actionColor = appConfig.actionColorInt

            initCustomTab(tabLayout, primaryColor)

            // The restored tab is selected before the listener is attached, so this selection does
            // not rebind; the first fetch result binds it instead.
            tabLayout.getTabAt(mSelectedTabItemId)?.select()

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    mSelectedTabItemId = tab?.position ?: 0
                    // Before any data has arrived, an empty MemberVoucherDataSet is bound, which
                    // only updates the empty state.
                    onBindVouchers(mSelectedTabItemId, voucherDataSet ?: MemberVoucherDataSet())
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

            })

            // The fetch starts only after colours and tabs are set up, so the first bind sees the
            // styled adapter.
            mViewModel.fetchMemberVoucherByValue()
        }
    }

    /**
     * Accepts either a tab position or a menu item id. For example, 1 or R.id.item_used binds
     * usedVouchers, and a null list becomes an empty list. Any other value leaves the adapter as
     * is and only refreshes the empty state.
     */
    private fun onBindVouchers(itemId: Int, dataSet: MemberVoucherDataSet) {
        when (itemId) {
            0, R.id.item_available -> {
                mAdapter.addItems(dataSet.availableVouchers ?: Collections.emptyList())
                emptyStateVisibility()
            }

            1, R.id.item_used -> {
                mAdapter.addItems(dataSet.usedVouchers ?: Collections.emptyList())
                emptyStateVisibility()

            }

            else -> {
                emptyStateVisibility()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun initCustomTab(tabLayout: TabLayout, primaryColor: Int) {
        // Gives each tab a custom view. Its text is white when checked, selected or pressed and
        // the primary colour otherwise; the empty state set comes last because a ColorStateList
        // takes the first matching entry.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)

            tab?.customView = LayoutInflater.from(tabLayout.context).inflate(R.layout.custom_tab_view, tabLayout, false)?.apply {

                this.findViewById<TextView>(R.id.text_tab_title).apply {
                    text = tab?.text
                    setTextColor(ColorStateList(
                            arrayOf(
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf()
                            ),
                            intArrayOf(Color.WHITE, Color.WHITE, Color.WHITE, primaryColor)
                    ))
                }

                // A StateListDrawable also takes the first matching state, so the empty catch-all
                // must stay last; the 200 ms fades smooth the switch between shapes.
                background = StateListDrawable().apply {
                    setEnterFadeDuration(200)
                    setExitFadeDuration(200)

                    addState(intArrayOf(android.R.attr.state_checked), DrawableUtil.getShapeDrawable(30f, primaryColor))
                    addState(intArrayOf(android.R.attr.state_selected), DrawableUtil.getShapeDrawable(30f, primaryColor))
                    addState(intArrayOf(android.R.attr.state_pressed), DrawableUtil.getShapeDrawable(30f, ColorUtil.manipulateColor(primaryColor)))
                    addState(intArrayOf(), DrawableUtil.getShapeDrawable(30f, Color.TRANSPARENT, 2, primaryColor))
                }
            }
        }
    }

    private fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing

        // INVISIBLE rather than GONE keeps the tab row's space, so the list does not shift while
        // refreshing.
        tabLayout.visibility = if (refreshing) View.INVISIBLE else View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Restored in onActivityCreated.
        outState.putInt(VOUCHER_TYPE_ID, mSelectedTabItemId)
    }

    /**
     * Posted so it runs after the adapter has taken the new items. The title follows
     * tabLayout.selectedTabPosition, not the bound itemId: 0 gives the "available" text, and any
     * other value, including -1 with nothing selected, gives the "used" text.
     */
    private fun emptyStateVisibility() {
        emptyLayout?.post {
            if (this.view == null) {
                return@post
            }

            emptyLayout?.setTitle(when (tabLayout.selectedTabPosition) {
                0 -> getString(R.string.msg_no_vouchers_avail)
                else -> getString(R.string.msg_no_vouchers_used)
            })

            // The empty layout shows only when the adapter holds no items.
            emptyLayout?.isVisible = mAdapter.itemCount == 0
        }
    }

    companion object {
        /**
         * Supplies an empty arguments bundle; the fragment reads no arguments itself.
         */
        fun newInstance() = MyVoucherFragment().apply {
            arguments = Bundle()
        }

        const val VOUCHER_TYPE_ID = "voucher_type_id"
    }

}
