/*
 * Shows the details of either a plain entitlement or a member's entitlement, picked by intent
 * extras. onCreate checks the extras, registers view model observers, shows the progress bar and
 * calls initAppConfig. onLoadAppConfig then colours the toolbar and starts the matching fetch.
 * Whichever LiveData emits fills in the header, the description and an optional entity list, while
 * an error shows a toast and closes the screen. Tapping an entity row opens EntityDetailActivity
 * only while the network is connected.
 */
package com.fenroro.loyalty.ui.entitlement.detail

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.addOnOffsetListener
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.extension.updateHeight
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity
import com.fenroro.loyalty.utils.StyleUtil

class EntitlementDetailActivity : BaseActivity() {
    /**
     * Holds -1 while unset; only 0 and 1 pass the check in onCreate, and 1 selects the member
     * fetch.
     */
    private var relatedToMember = -1
    /**
     * Stays 0 unless the extras supply a positive id, and 0 is rejected in onCreate.
     */
    private var entitlementId: Int = 0

    private lateinit var mViewModel: EntitlementDetailVM
    private lateinit var progressBar: ProgressBar
    private lateinit var rvEntities: RecyclerView
    /**
     * Nullable, so both bind methods use a safe call, and nothing is bound while this is null.
     */
    private var mNestedScrollView: NestedScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_entitlement_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // The factory hands this activity to the view model as its IBaseView; ViewModelProvider
        // calls it only when the store has no instance yet.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return EntitlementDetailVM(this@EntitlementDetailActivity, dataManager) as T
            }
        }).get(EntitlementDetailVM::class.java)

        // prepare RecyclerView after that bind viewModel observers with LiveData
        intent?.extras?.let {
            // getInt returns 0 for a missing key, which the check below rejects.
            entitlementId = it.getInt(MEMBER_ENTITLEMENT_ID)
            relatedToMember = it.getInt(IS_RELATED_TO_MEMBER, -1)
        }

        // Example: id 5 with flag 2 is rejected; id 5 with flag 0 shows a plain entitlement; id 5
        // with flag 1 shows a member entitlement.
        if (entitlementId <= 0 || relatedToMember < 0 || relatedToMember > 1) {
            toast("Entitlement detail not found")
            finish()
            return
        }

        progressBar = findViewById(R.id.progress_bar)

        mNestedScrollView = findViewById(R.id.nested_scroll_view)

        rvEntities = findViewById<RecyclerView>(R.id.rv_entities).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
        }

        findViewById<AppBarLayout>(R.id.app_bar).apply {
            updateHeight()
            addOnOffsetListener {
                StyleUtil.statusBarLightMode(this@EntitlementDetailActivity, !it)
            }
        }

        // Each success observer hides the progress bar that was shown before the fetch.
        mViewModel.memberEntitlement.observe(this, Observer {
            onBindMemberEntitlementDetails(it)
            progressBar.visibility = View.GONE
        })
        mViewModel.entitlement.observe(this, Observer {
            onBindEntitlementDetails(it)
            progressBar.visibility = View.GONE
        })
        // Any API error ends the screen, so no partial detail stays visible.
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            toast(it.errorMessage)
            finish()
        })

        progressBar.visibility = View.VISIBLE
        // The fetch is not started here; it runs from onLoadAppConfig, after primaryColor is
        // available.
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // The fetch starts only once the app config has loaded, so primaryColor is ready for
        // the toolbar and list colours. Posting it to the content view defers it until that view's
        // queue runs.
        findViewById<CoordinatorLayout>(R.id.entitlement_content).post {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.colorizeToolbar(primaryColor)

            // After the check in onCreate, only 0 reaches this branch.
            if (relatedToMember != 1)
                mViewModel.fetchEntitlement(entitlementId)
            else
                mViewModel.fetchMemberEntitlement(entitlementId)
        }
    }

    /**
     * Binds a plain entitlement, which shows no expiry line.
     */
    private fun onBindEntitlementDetails(data: Entitlement) {
        // The updates are queued on the scroll view and run later on the main thread.
        mNestedScrollView?.post {
            findViewById<AppCompatImageView>(R.id.img_header_logo).apply {
                val options = RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .centerCrop()
                onBindThumbnailImage(data.image, options)
            }
            findViewById<AppCompatTextView>(R.id.text_title).text = data.name
            findViewById<AppCompatTextView>(R.id.text_expiry_date).apply {
                visibility = View.GONE
            }
            // API 24 and up take the mode flag; older releases only have the single-argument
            // fromHtml.
            val content: Spanned = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(data.description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(data.description)
            }
            findViewById<AppCompatTextView>(R.id.text_description).apply {
                setText(content, TextView.BufferType.SPANNABLE)
            }

            findViewById<androidx.constraintlayout.widget.Group>(R.id.group_header).apply {
                visibility = View.VISIBLE
            }

            // The entity list and its group appear only for a non-null, non-empty list; otherwise
            // the group keeps its layout visibility.
            data.entities?.takeIf { it.isNotEmpty() }?.let {
                onBindEntities(it)
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_available).apply {
                    visibility = View.VISIBLE
                }
            }

            findViewById<ConstraintLayout>(R.id.layout_voucher).visibility = View.VISIBLE
        }
    }

    /**
     * Same steps as onBindEntitlementDetails, except that the expiry line is filled in instead of
     * hidden.
     */
    private fun onBindMemberEntitlementDetails(data: MemberEntitlement) {
        mNestedScrollView?.post {
            findViewById<AppCompatImageView>(R.id.img_header_logo).apply {
                val options = RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .centerCrop()
                onBindThumbnailImage(data.image, options)
            }
            findViewById<AppCompatTextView>(R.id.text_title).text = data.name
            findViewById<AppCompatTextView>(R.id.text_expiry_date).apply {
                // Prints "Valid until: " followed by expiryDate's string form.
                text = String.format("Valid until: %s", data.expiryDate)
            }
            val content: Spanned = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(data.description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(data.description)
            }
            findViewById<AppCompatTextView>(R.id.text_description).apply {
                setText(content, TextView.BufferType.SPANNABLE)
            }

            findViewById<androidx.constraintlayout.widget.Group>(R.id.group_header).apply {
                visibility = View.VISIBLE
            }

            data.entities?.takeIf { it.isNotEmpty() }?.let {
                onBindEntities(it)
                findViewById<androidx.constraintlayout.widget.Group>(R.id.group_available).apply {
                    visibility = View.VISIBLE
                }
            }

            findViewById<ConstraintLayout>(R.id.layout_voucher).visibility = View.VISIBLE
        }
    }

    /**
     * Each call sets a new adapter and replaces the earlier one. The colours are copied from the
     * activity at that moment, so they need the app config to be loaded.
     */
    private fun onBindEntities(data: List<EntityInfo>) {
        rvEntities.adapter = EntityListAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
            override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (isNetworkConnected()) {
                    val bundle = Bundle()
                    // A null id is sent as 0.
                    bundle.putInt("entity_id", obj.id ?: 0)
                    navigateTo(EntityDetailActivity::class.java, bundle)
                } else {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                }
            }
        }).apply {
            primaryColor = this@EntitlementDetailActivity.primaryColor
            actionColor = this@EntitlementDetailActivity.actionColor

            addItems(data)
        }
    }

    companion object {

        const val MEMBER_ENTITLEMENT_ID = "member_entitlement_id"
        const val IS_RELATED_TO_MEMBER = "is_related_to_member"
    }
}
