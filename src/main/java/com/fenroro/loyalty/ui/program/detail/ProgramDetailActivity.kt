/*
 * Shows one loyalty program's details and lets the user browse its vouchers, points and
 * entitlements, filter them by entity, and enroll. The program id comes from the launching intent,
 * and the first fetch waits until the app config has been applied to the toolbar and adapters.
 * Results come back through LiveData on ProgramDetailVM: the full program, the entity list for the
 * filter dialog, the benefits for one entity, and errors. Enrollment results come back through the
 * ProgramDetailView callbacks instead. Both the full-program path and the per-entity path end in
 * the same three list binders, which also toggle each section's visibility.
 */
package com.fenroro.loyalty.ui.program.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.ExpandableTextView
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.dialog.ListDialogFragment
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.helper.dialog.MasterListAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.entitlement.detail.EntitlementDetailActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.ProgramAdapter
import com.fenroro.loyalty.ui.program.EntitlementAdapter
import com.fenroro.loyalty.ui.program.PointAdapter
import com.fenroro.loyalty.ui.program.VoucherAdapter
import com.fenroro.loyalty.ui.voucher.detail.PointDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.fenroro.loyalty.utils.StyleUtil
import com.fenroro.loyalty.utils.TextViewClickMovement

class ProgramDetailActivity : BaseActivity(), ProgramDetailView {

    /**
     * Nullable scroll container whose post queue delays binding until the layout can take it; a
     * null value silently skips binding.
     */
    private var mNestedScrollView: NestedScrollView? = null
    private lateinit var rvVouchers: RecyclerView
    private lateinit var rvPoints: RecyclerView
    private lateinit var voucherAdapter: VoucherAdapter
    private lateinit var pointAdapter: PointAdapter
    private lateinit var entitlementAdapter: EntitlementAdapter
    private lateinit var rvEntitlements: RecyclerView
    /**
     * Stays 0 when the extra is missing; onCreate closes the screen for any value of 0 or below.
     */
    private var programId: Int = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var mViewModel: ProgramDetailVM
    lateinit var textDescription: ExpandableTextView
    lateinit var textShowMore: TextView
    /**
     * Entity chosen in the filter dialog, where 0 means no entity filter. It is passed back to the
     * view model each time the filter is reopened.
     */
    private var lastEntityId: Int = 0

    /**
     * Runs after initAppConfig from onCreate. The work is posted to the content layout so it
     * happens on the UI thread after layout.
     */
    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        findViewById<CoordinatorLayout>(R.id.pro_detail_content).post {
            findViewById<Toolbar>(R.id.app_toolbar).colorizeToolbar(appConfig.primaryColorInt)
            voucherAdapter.setPrimaryColor(primaryColor)
            voucherAdapter.setActionColor(actionColor)
            entitlementAdapter.setPrimaryColor(primaryColor)
            entitlementAdapter.setActionColor(actionColor)
            // The first program load starts here rather than in onCreate, so the colors are set on
            // the adapters before any rows are bound.
            mViewModel.fetchProgram(programId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_program_detail)
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // Builds the view model with this activity as its view and the shared data manager
        val viewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                ProgramDetailVM(this@ProgramDetailActivity, dataManager) as T
        }
        mViewModel = ViewModelProvider(this, viewModelFactory)[ProgramDetailVM::class.java]

        // A missing extra, an absent intent bundle or a non-positive value all fall back to 0.
        programId = intent?.extras?.getInt(PROGRAM_ID, 0) ?: 0

        // Returns before any lateinit view or adapter is assigned, so nothing after this point may
        // run for an invalid id.
        if (programId <= 0) {
            toast("Program details not found")
            finish()
            return
        }

        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)

        textDescription = findViewById(R.id.text_description)
        textShowMore = findViewById<AppCompatTextView>(R.id.text_show_more).apply {
            this.setOnClickListener { onClickShowMore(it) }
        }

        // Every item click checks connectivity first and shows an alert instead of opening the
        // detail screen when offline.
        voucherAdapter = VoucherAdapter(this, object : OnRecyclerViewClickListener<Voucher> {
            override fun onItemViewClick(obj: Voucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }

                val intent = Intent(view.context, VoucherDetailActivity::class.java).apply {
                    val extraBundle = Bundle()
                    // A null voucher id is sent as 0, and is_related_to_member 0 marks the item as
                    // viewed from the program, not from the member's wallet.
                    extraBundle.putInt("member_voucher_id", obj.id ?: 0)
                    extraBundle.putInt("is_related_to_member", 0)
                    extraBundle.putString("voucher_type", "Value")
                    putExtras(extraBundle)
                }
                startActivity(intent)
            }
        })

        rvVouchers = findViewById<RecyclerView>(R.id.rv_vouchers).apply {
            this.setUpLinearRecyclerView(isScrollEnabled = false)
            this.adapter = voucherAdapter
        }

        // Point rows use the same Voucher model but open PointDetailActivity, without the
        // voucher_type extra.
        pointAdapter = PointAdapter(this, object : OnRecyclerViewClickListener<Voucher> {
            override fun onItemViewClick(obj: Voucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }

                val intent = Intent(view.context, PointDetailActivity::class.java).apply {
                    val extraBundle = Bundle()
                    extraBundle.putInt("member_voucher_id", obj.id ?: 0)
                    extraBundle.putInt("is_related_to_member", 0)
                    putExtras(extraBundle)
                }
                startActivity(intent)
            }
        })

        rvPoints = findViewById<RecyclerView>(R.id.rv_points).apply {
            this.setUpLinearRecyclerView(isScrollEnabled = false)
            this.adapter = pointAdapter
        }

        entitlementAdapter = EntitlementAdapter(this, object : OnRecyclerViewClickListener<Entitlement> {
            override fun onItemViewClick(obj: Entitlement, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }
                val intent = Intent(view.context, EntitlementDetailActivity::class.java).apply {
                    val extraBundle = Bundle()
                    // Entitlements use a different id key, member_entitlement_id, from the voucher
                    // and point screens.
                    extraBundle.putInt("member_entitlement_id", obj.id ?: 0)
                    extraBundle.putInt("is_related_to_member", 0)
                    putExtras(extraBundle)
                }
                startActivity(intent)
            }
        })
        rvEntitlements = findViewById<RecyclerView>(R.id.rv_entitlements).apply {
            this.setUpLinearRecyclerView(isScrollEnabled = false)
            this.adapter = entitlementAdapter
        }

        // Pull-to-refresh stays disabled until the first program arrives, and every later refresh
        // is stopped here.
        mViewModel.program.observe(this, Observer {
            onBindDetails(it)
            hideProgressDialog()
            // swipeRefreshLayout is assigned later in onCreate. That works because LiveData only
            // delivers to observers once the activity is started, after onCreate returns.
            swipeRefreshLayout.isEnabled = true
            swipeRefreshLayout.isRefreshing = false
            progressBar.visibility = View.GONE
        })

        mViewModel.filteredEntities.observe(this, Observer {
            populateEntities(it)
            hideProgressDialog()
        })

        mViewModel.filteredBenefits.observe(this, Observer {
            onBindBenefits(it)
            hideProgressDialog()
        })

        // A failure to load the program closes the screen, while a failure while filtering only
        // shows a toast.
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            toast(it.errorMessage)
            finish()
        })

        mViewModel.filterError.observe(this, Observer {
            hideProgressDialog()
            toast(it.errorMessage)
        })

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // Disabled so the user cannot pull before the initial load; the program observer turns
            // it back on.
            this.isEnabled = false
            this.setOnRefreshListener {
                mViewModel.fetchProgram(programId)
            }
        }
        progressBar.visibility = View.VISIBLE
        // Triggers onLoadAppConfig, which starts the first fetch.
        initAppConfig()
    }

    /**
     * Flips the description between collapsed and expanded, and swaps the button text to match the
     * new state.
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

    /**
     * Builds a fresh dialog every time the entity list arrives. The click listener reads
     * dialogFragment through the closure, which is assigned before any click can happen.
     */
    private fun populateEntities(list: List<MasterData>) {
        var dialogFragment: DialogFragment? = null
        val listAdapter = MasterListAdapter(this, onRecyclerViewClickListener = object : OnRecyclerViewClickListener<MasterData> {
            override fun onItemViewClick(obj: MasterData, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                dialogFragment?.dismiss()
                lastEntityId = obj.id
                // Choosing the item with id 0 clears the filter by reloading the whole program.
                // Any other id loads only that entity's benefits.
                if (obj.id != 0) {
                    mViewModel.fetchBenefitsByEntityId(obj.id, programId)
                } else {
                    mViewModel.fetchProgram(programId)
                }
            }
        })
        listAdapter.addItems(list)

        dialogFragment = ListDialogFragment.newInstance().apply {
            this.setTitle("Filter by Entity")
            this.setSearchHint("Search Entities")
            this.setRecyclerAdapter(listAdapter)
        }

        dialogFragment.show(supportFragmentManager, "master-dialog")
    }

    /**
     * Mirrors onBindDetails for a filtered result. Labels fall back to the default strings when
     * the response leaves them null, and null lists bind as empty so their sections are hidden.
     */
    private fun onBindBenefits(data: ProgramBenefitResponse.Data) {
        Log.d("ProgramDetail", "onBindBenefits ${data.nonMemberPointLabel}")
        mNestedScrollView?.post {
            findViewById<AppCompatTextView>(R.id.label_vouchers).text = data.nonMemberVoucherLabel
                ?: getString(R.string.vouchers)
            findViewById<AppCompatTextView>(R.id.label_points).text = data.nonMemberPointLabel
                ?: getString(R.string.points)
            findViewById<AppCompatTextView>(R.id.label_entitlements).text = data.nonMemberEntitlementLabel
                ?: getString(R.string.entitlements)
            onBindVouchers(data.vouchers ?: emptyList())
            onBindPoints(data.points ?: emptyList())
            onBindEntitlements(data.entitlements ?: emptyList())
        }
    }

    /**
     * Reuses the program list row layout and its view holder to draw a single program card. The
     * container is emptied first so repeated refreshes do not stack cards.
     */
    fun onBindProgramDetails(programInfo: ProgramInfo) {
        val container = findViewById<FrameLayout>(R.id.program_container).apply {
            this.removeAllViews()
        }

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.program_item_view, container, false)

        view.findViewById<Group>(R.id.group_enroll).apply { this.visibility = View.VISIBLE }
        view.findViewById<Group>(R.id.group_see_details).apply { this.visibility = View.GONE }

        // Position 0 and a null second argument are passed because this holder is bound outside
        // any RecyclerView.
        ProgramAdapter.ProgramViewHolder(view, null).onBindViewHolder(programInfo, 0)
        view.findViewById<AppCompatTextView>(R.id.label_enroll).setOnClickListener {
            // Only a logged-in member of a self-activating program can enroll in place after a
            // confirmation. Every other case opens the enrollment form with the program attached.
            if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
                if (programInfo.memberSelfActivation == true) {
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.msg_free_enroll_confirm, programInfo.name))
                        .setPositiveButton("Yes") { di: DialogInterface, i: Int ->
                            showProgressDialog()
                            // The result returns through onEnrollByMemberSuccess or
                            // onEnrollByMemberFailure, and both hide the progress dialog shown
                            // just above.
                            mViewModel.enrollByMember(programInfo)
                        }
                        .setNegativeButton("No", null)
                        .create().apply {
                            // The confirmation can only be closed through Yes or No, not by back
                            // press or outside touch.
                            this.setCancelable(false)
                            this.setCanceledOnTouchOutside(false)
                            this.show()
                        }
                } else {
                    Intent(this, EnrollFormActivity::class.java).apply {
                        putExtra("program_details", programInfo)
                        startActivity(this)
                    }
                }
            } else {
                Intent(this, EnrollFormActivity::class.java).apply {
                    putExtra("program_details", programInfo)
                    startActivity(this)
                }
            }
        }

        container.addView(view)
    }

    private fun onBindDetails(data: ProgramInfo) {
        mNestedScrollView?.post {
            findViewById<AppCompatTextView>(R.id.label_vouchers).text = data.nonMemberVoucherLabel
                ?: getString(R.string.vouchers)
            findViewById<AppCompatTextView>(R.id.label_points).text = data.nonMemberPointLabel
                ?: getString(R.string.points)
            findViewById<AppCompatTextView>(R.id.label_entitlements).text = data.nonMemberEntitlementLabel
                ?: getString(R.string.entitlements)
            onBindProgramDetails(data)
            // The description is rendered as HTML with clickable links handled by
            // TextViewClickMovement.
            textDescription.formatHtmlText(data.description)
            textDescription.movementMethod = TextViewClickMovement(this, null)

            // Line count is only known after layout, so it is read on the first pre-draw and the
            // listener removes itself at once. For example, a 7-line description shows the Show
            // more control, while one with 5 lines hides it.
            textDescription.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                    val linesCount = textDescription.lineCount
                    textShowMore.visibility = if (linesCount > 5) View.VISIBLE else View.GONE
                    // Returning true lets the current frame draw normally.
                    return true
                }
            })

            onBindVouchers(data.vouchers ?: emptyList())
            onBindPoints(data.points ?: emptyList())
            onBindEntitlements(data.entitlements ?: emptyList())
        }
    }

    /**
     * An empty list hides the whole voucher section, including its label.
     */
    fun onBindVouchers(vouchers: List<Voucher>) {
        findViewById<Group>(R.id.group_vouchers).visibility =
            if (vouchers.isNotEmpty()) View.VISIBLE else View.GONE
        voucherAdapter.addItems(vouchers)
    }

    fun onBindPoints(points: List<Voucher>) {
        findViewById<Group>(R.id.group_points).visibility =
            if (points.isNotEmpty()) View.VISIBLE else View.GONE
        pointAdapter.addItems(points)
    }

    fun onBindEntitlements(entitlements: List<Entitlement>) {
        findViewById<Group>(R.id.group_entitlements).visibility =
            if (entitlements.isNotEmpty()) View.VISIBLE else View.GONE
        entitlementAdapter.addItems(entitlements)
    }

    /**
     * Reloads the program so the card reflects the new enrollment. Whichever message is shown,
     * confirming it returns RESULT_OK to the caller and closes this screen.
     */
    override fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse) {
        mViewModel.fetchProgram(programId)
        hideProgressDialog()
        // Only the message text depends on self-activation; a null program name is formatted as an
        // empty string.
        if (programInfo.memberSelfActivation == true) {
            showAlertDialog(message = getString(R.string.msg_member_enroll_success, programInfo.name ?: ""), positiveButton = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            showAlertDialog(message = getString(R.string.msg_enroll_success, programInfo.name ?:""), positiveButton = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    override fun onEnrollByMemberFailure(exception: ApiServiceException) {
        hideProgressDialog()
        // The positive button does nothing beyond dismissing, so the user stays on the screen and
        // can retry.
        showAlertDialog(message = exception.errorMessage, positiveButton = DialogInterface.OnClickListener { dialogInterface, i ->  })
    }

    override fun serviceError(apiException: ApiServiceException) {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Opening the filter shows a progress dialog. The filteredEntities or filterError observer
     * hides it once the view model answers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_filter -> {
                showProgressDialog()
                mViewModel.fetchEntitiesByProgram(programId, lastEntityId)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {

        /**
         * Intent extra key for the program id. Callers must store it as an Int, because onCreate
         * reads it with getInt.
         */
        const val PROGRAM_ID = "program_id"

    }

}
