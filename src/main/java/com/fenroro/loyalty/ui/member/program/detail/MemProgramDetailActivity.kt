/*
 * Shows one member's loyalty program: a header with images, names, validity dates and a
 * collapsible description, followed by voucher, point and entitlement lists that can switch
 * between available and used vouchers and can be filtered by entity. onCreate checks the id,
 * builds the adapters and click handlers, and subscribes to the view model's LiveData. Loading
 * starts only when the base activity delivers the app config to onLoadAppConfig, which also
 * colours the views and builds the tabs. The program detail, the entity list and the filtered
 * benefits each come back through their own observer. The cached memberVoucherDataSet and the
 * selected tab decide which lists and groups are visible, and invalidateEmptyState then checks
 * those groups to show or hide the empty message.
 */
package com.fenroro.loyalty.ui.member.program.detail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.ExpandableTextView
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberProgramBenefitResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramDetail
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.onBindImage
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.dialog.ListDialogFragment
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.helper.dialog.MasterListAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.benefit.MemberEntitlementAdapter
import com.fenroro.loyalty.ui.benefit.MemberPointAdapter
import com.fenroro.loyalty.ui.benefit.MemberVoucherAdapter
import com.fenroro.loyalty.ui.benefit.MemberVoucherDataSet
import com.fenroro.loyalty.ui.entitlement.detail.EntitlementDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.PointDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.DrawableUtil
import com.fenroro.loyalty.utils.StyleUtil
import com.fenroro.loyalty.utils.TextViewClickMovement

class MemProgramDetailActivity : BaseActivity() {

    /**
     * Read from the MEMBER_PROGRAM_ID extra. It is the key for every program and benefit fetch,
     * and a value of 0 or less closes the screen in onCreate.
     */
    private var memberProgramId: Int = 0

    /**
     * Set from the loaded detail in onBindDetails, or 0 when the detail has none.
     * fetchEntitiesByProgram receives it, so a filter request made before the first load sends 0.
     */
    private var programId: Int = 0
    /**
     * Id of the entity last picked in the filter dialog. 0 means no entity filter, and picking id
     * 0 reloads the whole program. It is passed back with each entity request.
     */
    private var lastEntityId :Int = 0

    /**
     * Found in onCreate. The tab listener and invalidateEmptyState read these groups' visibility,
     * so they must reflect what each bind method decided.
     */
    private var groupVouchers: Group?= null
    private var groupPoint: Group?= null
    private var groupEntitlement: Group?= null
    /**
     * Tab 0 shows available vouchers plus points and entitlements. Tab 1 shows only used vouchers.
     */
    lateinit var tabLayout: TabLayout

    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private var mNestedScrollView : NestedScrollView? = null

    private lateinit var mViewModel: MemProgramDetailVM

    private lateinit var voucherAdapter: MemberVoucherAdapter
    private lateinit var pointAdapter: MemberPointAdapter
    private lateinit var entitlementAdapter: MemberEntitlementAdapter

    lateinit var textDescription: ExpandableTextView
    lateinit var textShowMore: TextView

    /**
     * Last voucher set received from either the detail or the filtered benefits. It is cached so
     * that switching tabs can rebind vouchers without another fetch.
     */
    var memberVoucherDataSet: MemberVoucherDataSet? = null

    private lateinit var rvVouchers: RecyclerView
    private lateinit var rvPoints: RecyclerView
    private lateinit var rvEntitlements: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_mem_program_detail)

        val toolbar : Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // The factory ignores aClass and always builds MemProgramDetailVM from this activity and
        // dataManager, hence the unchecked cast.
        val viewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                MemProgramDetailVM(this@MemProgramDetailActivity, dataManager) as T
        }
        mViewModel = ViewModelProvider(this,viewModelFactory).get(MemProgramDetailVM::class.java)
        // A view model kept across recreation is handed this activity.
        mViewModel.baseView = this

        // The 0 default and the elvis cover both a missing extra and a missing bundle, so either
        // case fails the check below.
        this.memberProgramId = intent?.extras?.getInt(MEMBER_PROGRAM_ID, 0) ?:0
        if (memberProgramId <= 0) {
            toast("Invalid ID")
            finish()
            // Returning here stops the adapters, observers and config loading from being set up
            // for an invalid id.
            return
        }

        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView =  findViewById(R.id.nested_scroll_view)

        findViewById<AppCompatTextView>(R.id.text_empty_state).apply {
            text = getString(R.string.no_benefits_available)
        }


        textDescription = findViewById(R.id.text_description)
        textShowMore = findViewById<AppCompatTextView>(R.id.text_show_more).apply {
            setOnClickListener { onClickShowMore(it) }
        }

        // Each click handler first checks connectivity. When offline it shows an alert and opens
        // no detail screen.
        voucherAdapter = MemberVoucherAdapter(this, object :
            OnRecyclerViewClickListener<MemberVoucher> {
            override fun onItemViewClick(
                obj: MemberVoucher,
                holder: RecyclerView.ViewHolder,
                view: View,
                position: Int
            ) {
                if (!isNetworkConnected()) {
                    showAlertDialog(
                        message = getString(R.string.msg_no_connection)
                    )
                    return
                }

                val intent = Intent(view.context, VoucherDetailActivity::class.java).apply {
                    val bundle = Bundle().apply {
                        // A null voucher id is sent as 0.
                        putInt("member_voucher_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                        putString("voucher_type", "Value")
                    }
                    putExtras(bundle)
                }
                startActivity(intent)
            }
        })

        rvVouchers = findViewById<RecyclerView>(R.id.rv_vouchers).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = voucherAdapter
        }

        pointAdapter = MemberPointAdapter(this, object :
            OnRecyclerViewClickListener<MemberVoucher> {
            override fun onItemViewClick(
                obj: MemberVoucher,
                holder: RecyclerView.ViewHolder,
                view: View,
                position: Int
            ) {
                if (!isNetworkConnected()) {
                    showAlertDialog(
                        message = getString(R.string.msg_no_connection)
                    )
                    return
                }

                // Point items carry the same id key and member flag as vouchers, but they open
                // PointDetailActivity and send no voucher_type.
                val intent = Intent(view.context, PointDetailActivity::class.java).apply {
                    val bundle = Bundle().apply {
                        putInt("member_voucher_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                    }
                    putExtras(bundle)
                }
                startActivity(intent)
            }
        })

        rvPoints = findViewById<RecyclerView>(R.id.rv_points).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = pointAdapter
        }

        entitlementAdapter = MemberEntitlementAdapter(this, object :
            OnRecyclerViewClickListener<MemberEntitlement> {
            override fun onItemViewClick(
                obj: MemberEntitlement,
                holder: RecyclerView.ViewHolder,
                view: View,
                position: Int
            ) {
                if (!isNetworkConnected()) {
                    showAlertDialog(
                        message = getString(R.string.msg_no_connection)
                    )
                    return
                }

                val intent = Intent(view.context, EntitlementDetailActivity::class.java).apply {
                    val bundle = Bundle().apply {
                        // Entitlements use their own id key, unlike the voucher and point
                        // handlers.
                        putInt("member_entitlement_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                    }
                    putExtras(bundle)
                }
                startActivity(intent)
            }
        })

        rvEntitlements = findViewById<RecyclerView>(R.id.rv_entitlements).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = entitlementAdapter
        }

        groupVouchers = findViewById<Group>(R.id.group_vouchers)
        groupPoint = findViewById<Group>(R.id.group_points)
        groupEntitlement = findViewById<Group>(R.id.group_entitlements)

        tabLayout = findViewById<TabLayout>(R.id.tab_layout).apply {
            // mTabSelectionListener is a property initialised at construction, so it is already
            // set even though it is declared below onCreate.
            addOnTabSelectedListener(mTabSelectionListener)
        }

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // Pull-to-refresh stays disabled until the first program detail arrives; the
            // memberProgram observer turns it on.
            isEnabled = false
            setOnRefreshListener {
                // A refresh reloads the whole program by memberProgramId. It does not clear
                // lastEntityId.
                mViewModel.fetchMemberProgram(memberProgramId)
            }
        }

        // Subscribe Observables
        mViewModel.memberProgram.observe(this, {
            // A full program load binds everything, then ends every loading indicator: the dialog,
            // the refresh spinner and the progress bar.
            onBindDetails(it)

            hideProgressDialog()
            swipeRefreshLayout.isEnabled = true
            swipeRefreshLayout.isRefreshing = false
            progressBar.visibility = View.GONE
        })

        mViewModel.filteredEntities.observe(this, {
            // Entity results open the filter dialog with that list.
            populateEntities(it)

            hideProgressDialog()
        })

        mViewModel.filteredBenefits.observe(this,{
            // Filtered benefits rebind the three lists but leave the header as it is.
            onBindMemberBenefits(it)

            hideProgressDialog()
        })

        // A failure of the main load is fatal for the screen: it shows a toast and then finishes.
        mViewModel.error.observe(this,{ e: ApiServiceException ->
            hideProgressDialog()
            progressBar.visibility = View.GONE
            toast(e.errorMessage)

            finish()
        })

        // A failed filter request only shows a toast, so the current content stays visible.
        mViewModel.filterError.observe(this,{ e: ApiServiceException ->
            hideProgressDialog()
            toast(e.errorMessage)
        })

        // The progress bar stays up until the detail observer or the error observer hides it.
        progressBar.visibility = View.VISIBLE
        initAppConfig()
    }

    private val mTabSelectionListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Rebinds the voucher list from the cached set for the new tab, then adjusts the other
            // groups.
            onBindVouchers(tab.position, memberVoucherDataSet)

            when(tab.position){
                0 -> {
                    // Going back to tab 0 restores points and entitlements from what the adapters
                    // already hold. For example, 3 points and 0 entitlements show the points group
                    // and hide the entitlements group.
                    groupPoint?.isVisible = pointAdapter.itemCount > 0
                    groupEntitlement?.isVisible = entitlementAdapter.itemCount > 0
                }
                1 -> {
                    groupPoint?.isVisible = false
                    groupEntitlement?.isVisible = false
                }
            }
            // Re-evaluated after every tab change because the visible groups differ per tab.
            invalidateEmptyState()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // Posted to the content root so that colouring, tab building and the first fetch run as a
        // later main-thread task. The program fetch is started only here, so loading waits for the
        // config.
        findViewById<CoordinatorLayout>(R.id.mem_pro_detail_content).post {
            findViewById<Toolbar>(R.id.app_toolbar).colorizeToolbar(primaryColor)
            textShowMore.setTextColor(actionColor)
            // initCustomTab selects tab 0. That fires onTabSelected, which before any data arrives
            // binds a null set and hides the voucher group.
            initCustomTab(tabLayout)

            voucherAdapter.setPrimaryColor(primaryColor)
            voucherAdapter.setActionColor(actionColor)

            entitlementAdapter.setPrimaryColor(primaryColor)
            entitlementAdapter.setActionColor(actionColor)

            // Each section label falls back to a string resource when the config gives none.
            findViewById<AppCompatTextView>(R.id.label_vouchers).text =
                appConfig.voucherLabel ?: getString(R.string.vouchers)
            findViewById<AppCompatTextView>(R.id.label_points).text =
                appConfig.pointsLabel ?: getString(R.string.points)
            findViewById<AppCompatTextView>(R.id.label_entitlements).text =
                appConfig.entitlementLabel ?: getString(R.string.entitlements)

            mViewModel.fetchMemberProgram(memberProgramId)
        }
    }

    /**
     * Replaces every tab's view with a pill-shaped custom view. Selected, checked or pressed tabs
     * get white text on a primary fill, a pressed tab gets a shade from ColorUtil.manipulateColor,
     * and the default state is a transparent pill with a primary outline and primary text.
     */
    private fun initCustomTab(tabLayout: TabLayout) {
        val primary = primaryColor
        (0 until tabLayout.tabCount).forEach {
            tabLayout.getTabAt(it)?.let { tab ->
                val customView = LayoutInflater.from(this).inflate(
                    R.layout.custom_tab_view, tabLayout, false
                )

                customView?.let {
                    it.findViewById<TextView>(R.id.text_tab_title).run {
                        text = tab.text
                        // ColorStateList uses the first state set that matches. The empty set
                        // matches every state, so it must stay last or it would hide the white
                        // states.
                        setTextColor(ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf(android.R.attr.state_pressed),
                                intArrayOf()
                            ),
                            intArrayOf(
                                Color.WHITE, Color.WHITE, Color.WHITE, primary
                            )))
                    }

                    // StateListDrawable also takes the first match, so the empty default state is
                    // added last. Changes between states fade over 200 ms.
                    val sl = StateListDrawable().apply {
                        setEnterFadeDuration(200); setExitFadeDuration(200)
                        addState(intArrayOf(android.R.attr.state_checked),
                            DrawableUtil.getShapeDrawable(30f, primary))

                        addState(intArrayOf(android.R.attr.state_selected),
                            DrawableUtil.getShapeDrawable(30f, primary))

                        addState(intArrayOf(android.R.attr.state_pressed),
                            DrawableUtil.getShapeDrawable(30f, ColorUtil.manipulateColor(primary)))

                        addState(intArrayOf(),
                            DrawableUtil.getShapeDrawable(30f, Color.TRANSPARENT, 2, primary))
                    }

                    it.background = sl
                }
                tab.customView = customView
                // Here it is the tab index. Selecting tab 0 triggers mTabSelectionListener, which
                // makes the first binding happen.
                if (it == 0) tab.select()
            }
        }
    }

    /**
     * Toggles the description's expansion and swaps the button label to match the new state.
     */
    private fun onClickShowMore(v: View) {

        if (textDescription.isExpanded) {
            textDescription.collapse()
            (v as TextView).setText(R.string.show_more)
        } else {
            textDescription.expand()
            (v as TextView).setText(R.string.show_less)
        }
    }

    private fun populateEntities(list: List<MasterData>) {
        // A new dialog and adapter are built for every entity result. The click listener captures
        // this variable, which is assigned before the dialog is shown, so a click always finds it
        // set.
        var dialogFragment: DialogFragment? = null
        val dialogAdapter = MasterListAdapter(this, object : OnRecyclerViewClickListener<MasterData> {
            override fun onItemViewClick(
                obj: MasterData,
                holder: RecyclerView.ViewHolder,
                view: View,
                position: Int
            ) {
                dialogFragment?.dismiss()

                // Remembered so the next filter request can send the current choice.
                lastEntityId = obj.id

                // Id 0 stands for no entity filter and reloads the whole program. Any other id
                // fetches only that entity's benefits. The progress dialog is hidden by whichever
                // observer answers.
                if (obj.id != 0) {
                    mViewModel.fetchBenefitsByEntityId(obj.id, memberProgramId)
                    showProgressDialog()
                } else {
                    mViewModel.fetchMemberProgram(memberProgramId)
                    showProgressDialog()
                }
            }
        })
        dialogAdapter.addItems(list)

        dialogFragment = ListDialogFragment.newInstance().apply {
            setTitle("Filter by Entity")
            setSearchHint("Search Entities")
            setRecyclerAdapter(dialogAdapter)
        }

        dialogFragment.show(supportFragmentManager, "master-dialog")
    }

    private fun onBindMemberBenefits(data: MemberProgramBenefitResponse.Data) {

        // Cached before the post so a tab change in between already uses the new set.
        memberVoucherDataSet = data.memberVoucherDataSet
        mNestedScrollView?.post {
            // Binds vouchers for whichever tab is current when the posted block runs.
            onBindVouchers(tabLayout.selectedTabPosition, memberVoucherDataSet)

            onBindPoints(data.points ?: listOf())

            onBindEntitlements(data.entitlements ?: listOf())

            invalidateEmptyState()
        }
    }

    /**
     * After a 200 ms delay, shows the empty message only if no group is VISIBLE. For example, if
     * vouchers are hidden on tab 1 and points and entitlements were forced hidden, the message
     * appears. Handler() uses the calling thread's looper, which is the main thread here.
     */
    private fun invalidateEmptyState() {
        Handler().postDelayed({
            val shouldShow =
                groupVouchers?.visibility == View.VISIBLE ||
                groupPoint?.visibility == View.VISIBLE ||
                groupEntitlement?.visibility == View.VISIBLE

            findViewById<AppCompatTextView>(R.id.text_empty_state).visibility =
                if (shouldShow) View.GONE else View.VISIBLE
        }, 200)
    }

    /**
     * Only positions 0 and 1 are handled; any other position changes nothing. A null set binds an
     * empty list and hides the voucher group.
     */
    fun onBindVouchers(tabPosition: Int, vouchers: MemberVoucherDataSet?) {

        when(tabPosition) {
            0 -> {
                val list = vouchers?.availableVouchers ?: listOf()
                voucherAdapter.addItems(list)
                findViewById<Group>(R.id.group_vouchers).visibility =
                    if (list.isEmpty()) View.GONE else View.VISIBLE
            }

            1 -> {
                val list = vouchers?.usedVouchers ?: listOf()
                voucherAdapter.addItems(list)
                findViewById<Group>(R.id.group_vouchers).visibility =
                    if (list.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Items are always handed to the adapter, even on tab 1. The tab listener relies on
     * pointAdapter.itemCount to restore the group when tab 0 is selected again.
     */
    fun onBindPoints(points: List<MemberVoucher>) {
        findViewById<Group>(R.id.group_points).apply {
            visibility = if (points.isNotEmpty() && tabLayout.selectedTabPosition == 0) View.VISIBLE else View.GONE
        }

        pointAdapter.addItems(points)
    }

    /**
     * Works the same way as onBindPoints: the group is visible only on tab 0 with at least one
     * entitlement, and the adapter is filled regardless.
     */
    fun onBindEntitlements(entitlements: List<MemberEntitlement>) {
        findViewById<Group>(R.id.group_entitlements).apply {
            visibility = if (entitlements.isNotEmpty() && tabLayout.selectedTabPosition == 0) View.VISIBLE else View.GONE
        }

        entitlementAdapter.addItems(entitlements)
    }

    private fun onBindDetails(data: MemberProgramDetail) {
        // Stored right away rather than in the posted block, so a filter request made just after
        // the load already has the program id.
        this.programId = data.programId ?: 0

        mNestedScrollView?.post(Runnable {
            val view = findViewById<View>(R.id.view)
            val color = ContextCompat.getColor(view.context, android.R.color.darker_gray)
            // A gray drawable is used as the Glide placeholder, as the fallback for a null image,
            // and on load error.
            val mBg: Drawable = ColorDrawable(color)

            findViewById<AppCompatImageView>(R.id.img_bg).onBindThumbnailImage(data.image,
                RequestOptions()
                    .placeholder(mBg)
                    .fallback(mBg)
                    .error(mBg)
            )

            findViewById<AppCompatImageView>(R.id.img_logo).onBindImage(data.appLogo)
            findViewById<AppCompatTextView>(R.id.text_program).text = data.name
            findViewById<AppCompatTextView>(R.id.text_member).text = data.memberName

            findViewById<AppCompatTextView>(R.id.text_valid_from).text = data.startTime
            findViewById<AppCompatTextView>(R.id.text_valid_till).text = data.endTime

            textDescription.formatHtmlText(data.description)

            // Replaces the default movement method so that links inside the formatted HTML
            // description are handled by TextViewClickMovement.
            textDescription.movementMethod =
                TextViewClickMovement(this, null)

            // Show the "show more" toggle only when the description exceeds five lines
            textDescription.viewTreeObserver.addOnPreDrawListener(object :ViewTreeObserver.OnPreDrawListener{
                override fun onPreDraw(): Boolean {
                    // Removes itself on the first pre-draw, so the line count is checked once per
                    // binding, after the new text has been laid out. Returning true lets the draw
                    // go ahead.
                    textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                    val lineCount = textDescription.lineCount

                    // More than 5 lines shows the toggle. For example, 6 lines shows it and 5
                    // lines hides it.
                    textShowMore.visibility = if (lineCount > 5) View.VISIBLE else View.GONE
                    return true
                }
            })

            // A full reload replaces any filtered voucher set cached earlier.
            memberVoucherDataSet = data.memberVoucherDataSet
            onBindVouchers(tabLayout.selectedTabPosition, memberVoucherDataSet)

            onBindPoints(data.points ?: listOf())

            onBindEntitlements(data.entitlements ?: listOf())
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_filter, menu)
        // Inflates the filter menu and then defers to the base class for the result.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_filter -> {
                // Shows a progress dialog, which stays up until the filteredEntities or
                // filterError observer hides it.
                showProgressDialog()
                mViewModel.fetchEntitiesByProgram(programId,lastEntityId)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Extra key for the member program id. Callers must put a positive Int under this key.
         */
        const val MEMBER_PROGRAM_ID = "member_program_id"
    }
}
