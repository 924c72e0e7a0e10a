/*
 * Shows the member's point vouchers in a pull-to-refresh list and opens a detail screen for a
 * tapped entry. onViewCreated wires the views, a fragment-scoped BenefitViewModel and the adapter,
 * then shows the spinner and calls fetchMemberEntitlements. Each swipe repeats that fetch. The
 * entitlements LiveData binds rows and toggles the empty state, while the error LiveData only
 * stops the spinner.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.EmptyStateLayout
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.ui.entitlement.detail.EntitlementDetailActivity

class MyEntitlementFragment : BaseFragment() {

    private lateinit var mViewModel: BenefitViewModel
    private lateinit var mAdapter: MemberEntitlementAdapter
    private var recyclerView: RecyclerView? = null
    private var emptyLayout: EmptyStateLayout? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    companion object {
        /**
         * The bundle is left empty because nothing reads arguments.
         */
        fun newInstance() = MyEntitlementFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_entitlements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        // The provider is scoped to this fragment, so the factory lambda runs only when no
        // BenefitViewModel is stored for it yet; baseActivity!! throws if the fragment has no
        // activity then.
        mViewModel = ViewModelProvider(this, VMFactory.create { BenefitViewModel(baseActivity!!, dataManager) })
                .get(BenefitViewModel::class.java)
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener { mViewModel.fetchMemberEntitlements() }
        }
        mAdapter = MemberEntitlementAdapter(view.context, object : OnRecyclerViewClickListener<MemberEntitlement> {
            override fun onItemViewClick(obj: MemberEntitlement, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Comparing with false means a null baseActivity skips the dialog and still starts
                // the detail screen.
                if (baseActivity?.isNetworkConnected() == false) {
                    baseActivity?.let { it.showAlertDialog(message = getString(R.string.msg_no_connection)) }
                    return
                }
                startActivity(Intent(view.context, EntitlementDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        // A null entitlement id is sent as 0.
                        putInt("member_entitlement_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                    })
                })
            }
        })
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }
        // Observe view model.
        mViewModel.run {
            // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so a
            // recreated view does not register twice.
            entitlements.observe(viewLifecycleOwner, Observer {
                swipeRefreshing(false)
                onBindEntitlements(it)
            })
            // On error the list and empty state are left unchanged.
            error.observe(viewLifecycleOwner, Observer { e -> swipeRefreshing(false) })
        }
        // The spinner is on before the first fetch and stays on until either observer fires.
        swipeRefreshing(true)
        mViewModel.fetchMemberEntitlements()
    }

    private fun onBindEntitlements(data: List<MemberEntitlement>) {
        mAdapter.addItems(data)
        emptyStateVisibility()
    }

    // Control swipe loading animation.
    private fun swipeRefreshing(enable: Boolean) {
        swipeRefreshLayout.isRefreshing = enable
    }

    private fun emptyStateVisibility() {
        // After a 200 ms delay the layout is shown only when the adapter holds zero items.
        emptyLayout?.postDelayed({
            emptyLayout?.isVisible = mAdapter.itemCount == 0
        }, 200)
    }

}
