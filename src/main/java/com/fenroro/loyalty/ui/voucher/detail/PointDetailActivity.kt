/*
 * Shows one voucher's card, description and listed entities, loading either a member voucher or a
 * plain voucher by id. onCreate reads and checks two intent extras, registers observers on the
 * view model's memberVoucher, voucher and error streams, and shows the progress bar. The fetch
 * itself is issued later from onLoadAppConfig, and the extra decides which fetch runs. Each data
 * observer binds its reply by inflating the matching adapter row into a card container, and then
 * fills an entity list whose taps open entity details.
 */
package com.fenroro.loyalty.ui.voucher.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.benefit.MemberPointAdapter
import com.fenroro.loyalty.ui.entity.PointEntityAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity
import com.fenroro.loyalty.ui.program.PointAdapter
import com.fenroro.loyalty.utils.StyleUtil

class PointDetailActivity : BaseActivity() {
    private lateinit var mViewModel: VoucherDetailVM

    private lateinit var progressBar: ProgressBar
    private lateinit var rvEntities: RecyclerView

    private var mNestedScrollView: NestedScrollView? = null
    private var voucherId = 0
    /**
     * -1 means the extra was not supplied, and only 0 and 1 pass the check in onCreate.
     */
    private var relatedToMember = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_point_detail)

        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(mToolbar)

        // The factory hands this activity and dataManager to VoucherDetailVM. The provider returns
        // the same instance across configuration changes instead of calling create again.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return VoucherDetailVM(this@PointDetailActivity, dataManager) as T
            }
        }).get(VoucherDetailVM::class.java)

        intent?.extras?.apply {
            voucherId = getInt(MEMBER_VOUCHER_ID, 0)
            relatedToMember = getInt(IS_RELATED_TO_MEMBER, -1)
        }

        // Missing extras default to 0 and -1, so they fail this check. A voucher id of 12 with
        // flag 2 is rejected as well. Returning early skips every view lookup and observer below.
        if (voucherId <= 0 || relatedToMember < 0 || relatedToMember > 1) {
            toast("Voucher Detail not found")
            finish()
            return
        }

        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)
        rvEntities = findViewById<RecyclerView>(R.id.rv_entities).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
        }

        // Each reply type has its own observer, and which one fires depends on the fetch chosen in
        // onLoadAppConfig.
        mViewModel.memberVoucher.observe(this) { data ->
            onBindMemberVoucherDetails(data)
            progressBar.visibility = View.GONE
        }

        mViewModel.voucher.observe(this) { data ->
            onBindVoucherDetails(data)
            progressBar.visibility = View.GONE
        }

        // An error shows its message and closes the screen instead of leaving an empty layout.
        mViewModel.error.observe(this) {
            progressBar.visibility = View.GONE
            toast(it.errorMessage)
            finish()
        }

        // Hidden again by whichever observer fires. No fetch starts in onCreate itself.
        progressBar.visibility = View.VISIBLE
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // The toolbar coloring and the fetch are queued on the content view's message queue rather
        // than run inline. A flag of 1 fetches a member voucher, and 0 fetches a plain voucher.
        findViewById<View>(R.id.point_content).post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
            if (relatedToMember != 1) {
                mViewModel.fetchVoucher(voucherId)
            } else {
                mViewModel.fetchMemberVoucher(voucherId)
            }
        }
    }

    private fun onBindMemberVoucherDetails(data: MemberVoucher) {
        mNestedScrollView?.post {
            val container: FrameLayout = findViewById(R.id.point_card_container)
            // Clearing first stops a repeated emission from stacking a second card in the
            // container.
            container.removeAllViews()

            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val pointItemView = inflater.inflate(R.layout.member_point_item_view, container, false)
            // The list adapter's own view holder binds the card, with a null listener and position
            // 0.
            MemberPointAdapter.MemberPointVH(pointItemView, null).onBindViewHolder(data, 0)
            container.addView(pointItemView)

            findViewById<AppCompatTextView>(R.id.text_description).formatHtmlText(data.description)

            // A null or empty entity list leaves the entity list and the group_available views at
            // their layout visibility.
            data.entities?.takeIf {
                it.isNotEmpty()
            }?.let {
                onBindEntities(it)
                findViewById<Group>(R.id.group_available).visibility = View.VISIBLE
            }

            findViewById<ConstraintLayout>(R.id.layout_voucher).visibility = View.VISIBLE
        }
    }

    private fun onBindVoucherDetails(data: Voucher) {
        mNestedScrollView?.post {
            val container: FrameLayout = findViewById(R.id.point_card_container)
            container.removeAllViews()

            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val pointItemView = inflater.inflate(R.layout.point_item_view, container, false)
            // Same steps as the member variant, but with the plain voucher row layout and
            // PointAdapter's holder.
            PointAdapter.PointVH(pointItemView, null).onBindViewHolder(data, 0)
            container.addView(pointItemView)

            findViewById<AppCompatTextView>(R.id.text_description).formatHtmlText(data.description)

            data.entities?.takeIf {
                it.isNotEmpty()
            }?.let {
                onBindEntities(it)
                findViewById<Group>(R.id.group_available).visibility = View.VISIBLE
            }


            findViewById<ConstraintLayout>(R.id.layout_voucher).visibility = View.VISIBLE
        }
    }

    private fun onBindEntities(list: List<EntityInfo>) {
        // A new adapter is built on every bind and replaces the previous one on rvEntities.
        PointEntityAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
            override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // With no network the tap only shows a dialog, and no detail screen opens.
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }

                navigateTo(EntityDetailActivity::class.java, Bundle().apply {
                    // An entity with a null id is sent as 0.
                    putInt("entity_id", obj.id ?: 0)
                })
            }
        }).apply {
            // The color values are copied when the adapter is built, so a later change to the
            // activity's colors does not reach an existing adapter.
            primaryColor = this@PointDetailActivity.primaryColor
            actionColor = this@PointDetailActivity.actionColor

            addItems(list)

            rvEntities.adapter = this
        }
    }

    companion object {
        /**
         * Extra keys that callers must use. IS_RELATED_TO_MEMBER carries 1 for a member voucher
         * and 0 otherwise, and MEMBER_VOUCHER_ID holds the id passed to either fetch.
         */
        const val MEMBER_VOUCHER_ID = "member_voucher_id"
        const val IS_RELATED_TO_MEMBER = "is_related_to_member"
    }
}
