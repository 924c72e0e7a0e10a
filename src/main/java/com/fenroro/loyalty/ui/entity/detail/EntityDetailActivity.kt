/*
 * Shows the full details of one entity, whose id arrives in the launching intent, and lets the
 * user enrol in its programs or open its vouchers, points, entitlements, photos and related
 * entities. onCreate checks the id, wires each RecyclerView to its adapter and observes the view
 * model's entity and error streams. The first detail fetch starts only inside onLoadAppConfig,
 * after toolbar and adapter colours are set. onBindDetails then fills the views and records the
 * response in detail, which the photo gallery reads later. An in-place enrolment reports back
 * through onEnrollByMemberSuccess or onEnrollByMemberFailure, a form enrolment returns through
 * onActivityResult with request code 13, and both successful paths fetch the detail again.
 */
package com.fenroro.loyalty.ui.entity.detail

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.ExpandableTextView
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.extension.addOnOffsetListener
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.openGoogleMaps
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.extension.updateHeight
import com.fenroro.loyalty.helper.GlideImageGetter
import com.fenroro.loyalty.helper.pager.GalleryFragment
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.base.BaseDialogFragment
import com.fenroro.loyalty.ui.benefit.EntityMemberPointAdapter
import com.fenroro.loyalty.ui.benefit.MemberEntitlementAdapter
import com.fenroro.loyalty.ui.benefit.MemberVoucherAdapter
import com.fenroro.loyalty.ui.entitlement.detail.EntitlementDetailActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.ProgramAdapter
import com.fenroro.loyalty.ui.program.detail.ProgramDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.PointDetailActivity
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.fenroro.loyalty.utils.DrawableUtil
import com.fenroro.loyalty.utils.StyleUtil

/**
 * This Activity is used to show all the information of given entity id
 */

class EntityDetailActivity : BaseActivity(), EntityDetailView {

    /**
     * Created in onCreate through a custom factory; the observers and every fetch go through it,
     * so it must be set before any of them run.
     */
    private lateinit var mViewModel: EntityDetailVM

    /**
     * Read from the intent extras; a value of zero or below closes the screen before any view
     * lookup, so the lateinit views below stay unset on that path.
     */
    private var entityId: Int = 0
    /**
     * Most recent bound response, null until the first bind; the photo click listener reads its
     * name for the gallery title.
     */
    var detail: EntityDetailResponse.Data? = null
    private var mNestedScrollView: NestedScrollView? = null

    private lateinit var progressBar: ProgressBar
    lateinit var rvPhotos: RecyclerView
        private set
    private lateinit var rvVouchers: RecyclerView
    private lateinit var rvPoints: RecyclerView
    private lateinit var rvEntitlements: RecyclerView
    private lateinit var rvPrograms: RecyclerView
    private lateinit var rvRelatedEntity: RecyclerView
    lateinit var rvTags: RecyclerView
        private set

    lateinit var imgDirection: ImageView
        private set

    private lateinit var memVoucherAdapter: MemberVoucherAdapter
    private lateinit var memPointAdapter: EntityMemberPointAdapter
    private lateinit var memEntitlementAdapter: MemberEntitlementAdapter
    private lateinit var programAdapter: ProgramAdapter
    private lateinit var relatedEntityAdapter: RelatedEntityAdapter
    /**
     * Nullable because it is only created when the response has photos; onLoadAppConfig skips it
     * while null, and the gallery takes its item list from it.
     */
    private var photoAdapter: PhotoAdapter? = null
    private lateinit var tagAdapter: EntityTagAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_entity_detail)
        setUpToolbar(findViewById(R.id.toolbar))

        // The factory ignores the requested class and always builds EntityDetailVM with this
        // activity and dataManager; get reuses an existing instance for this owner, so the factory
        // runs only when none exists yet.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T = EntityDetailVM(this@EntityDetailActivity, dataManager) as T
        }).get(EntityDetailVM::class.java)
        // A view model kept across recreation is handed this activity.
        mViewModel.baseView = this

        // A missing extras bundle and a missing key both give 0, which the check below rejects.
        entityId = intent?.extras?.getInt(ENTITY_ID, 0) ?: 0
        // The return skips all view setup, the observers and initAppConfig, so nothing is fetched
        // for a bad id.
        if (entityId <= 0) {
            toast("Invalid ID")
            finish()
            return
        }

        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)
        imgDirection = findViewById(R.id.img_direction)
        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).apply {
            setUpLinearRecyclerView(orientation = RecyclerView.HORIZONTAL)
        }

        // Only two view ids are handled, the enrol label and the program row; clicks on any other
        // view do nothing.
        programAdapter = ProgramAdapter(this, object : OnRecyclerViewClickListener<ProgramInfo> {
            override fun onItemViewClick(obj: ProgramInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                } else {
                    when (view.id) {
                        R.id.label_enroll -> {
                            // A logged-in user enrols in place only when memberSelfActivation is
                            // true; every other case opens the enrol form with request code 13,
                            // which onActivityResult checks for.
                            if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
                                if (obj.memberSelfActivation == true) {
                                    // The dialog cannot be cancelled by back or an outside touch,
                                    // so the user has to answer Yes or No.
                                    val confirDialog = AlertDialog.Builder(this@EntityDetailActivity)
                                            .setMessage(getString(R.string.msg_free_enroll_confirm, obj.name))
                                            .setPositiveButton("Yes") { dialog, which ->
                                                showProgressDialog()
                                                // The progress dialog shown here is hidden by
                                                // onEnrollByMemberSuccess or onEnrollByMemberFailure
                                                // when the view model reports back.
                                                mViewModel.enrollByMember(obj)
                                            }.setNegativeButton("No", null)
                                            .create()

                                    confirDialog.setCancelable(false)
                                    confirDialog.setCanceledOnTouchOutside(false)
                                    confirDialog.show()
                                } else {
                                    val intent = Intent(this@EntityDetailActivity, EnrollFormActivity::class.java)
                                    intent.putExtra("program_details", obj)
                                    startActivityForResult(intent, 13)
                                }
                            } else {
                                val intent = Intent(this@EntityDetailActivity, EnrollFormActivity::class.java)
                                intent.putExtra("program_details", obj)
                                startActivityForResult(intent, 13)
                            }
                        }
                        R.id.program_container -> {
                            navigateTo(ProgramDetailActivity::class.java, Bundle().apply {
                                // A program without an id is sent as 0.
                                putInt("program_id", obj.id ?: 0)
                            })
                        }
                    }

                }
            }
        })

        rvPrograms = findViewById<RecyclerView>(R.id.rv_programs).apply {
            // Scrolling is turned off in the inner lists so the surrounding NestedScrollView
            // handles all vertical scrolling.
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = programAdapter
        }

        memVoucherAdapter = MemberVoucherAdapter(this, memVoucherItemClickListener)
        rvVouchers = findViewById<RecyclerView>(R.id.rv_vouchers).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = memVoucherAdapter
        }

        memPointAdapter = EntityMemberPointAdapter(this, memPointItemClickListener)
        rvPoints = findViewById<RecyclerView>(R.id.rv_points).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = memPointAdapter
        }

        memEntitlementAdapter = MemberEntitlementAdapter(this, memEntitleItemClickListener)
        rvEntitlements = findViewById<RecyclerView>(R.id.rv_entitlements).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = memEntitlementAdapter
        }

        relatedEntityAdapter = RelatedEntityAdapter(this, relatedEntityItemClickListener)
        rvRelatedEntity = findViewById<RecyclerView>(R.id.rv_related_entity).apply {
            setUpLinearRecyclerView(orientation = RecyclerView.HORIZONTAL, isScrollEnabled = false)
            adapter = relatedEntityAdapter
        }

        // Tags get no click listener, so tapping a tag does nothing.
        tagAdapter = EntityTagAdapter(this, null)
        rvTags = findViewById<RecyclerView>(R.id.rv_tags).apply {
            // Flexbox lays the tags out in rows that wrap onto new lines, with free space spread
            // evenly between the chips.
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.SPACE_EVENLY
                alignItems = AlignItems.STRETCH
            }

            // Keeps the tag list from taking nested scroll events away from the outer scroll view.
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = tagAdapter
        }

        findViewById<AppBarLayout>(R.id.app_bar).apply {
            updateHeight()
            // Light status bar mode is on while the app bar is expanded and off once it collapses.
            addOnOffsetListener { isCollapsed ->
                StyleUtil.statusBarLightMode(this@EntityDetailActivity, !isCollapsed)
            }
        }

        // Every emission binds the screen again, which includes the refetches that follow an
        // enrolment.
        mViewModel.entity.observe(this) { data ->
            onBindDetails(data)
            progressBar.visibility = View.GONE
        }

        // Any reported error shows its message and closes the screen.
        mViewModel.error.observe(this) { exception ->
            progressBar.visibility = View.GONE
            toast(exception.errorMessage)
            finish()
        }

        // The spinner stays visible until the entity or an error is delivered.
        progressBar.visibility = View.VISIBLE
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // post queues the work on the UI thread; the fetch sits inside it, so the adapters get
        // their colours before any data can reach them.
        findViewById<CoordinatorLayout>(R.id.entity_content).post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)

            memVoucherAdapter.apply {
                setPrimaryColor(primaryColor)
                setActionColor(actionColor)
            }

            memEntitlementAdapter.apply {
                setPrimaryColor(primaryColor)
                setActionColor(actionColor)
            }

            photoAdapter?.apply {
                setPrimaryColor(primaryColor)
                setActionColor(actionColor)
            }

            tagAdapter.apply {
                setPrimaryColor(primaryColor)
                setActionColor(actionColor)
            }

            // The directions button gets an oval background filled with the primary colour.
            imgDirection.background = DrawableUtil.getOvalShapeDrawable(primaryColor)

            // This is the only place the first fetch starts, so without app config no detail is
            // ever requested.
            mViewModel.fetchEntityDetail(entityId)
        }
    }

    /**
     * The response is stored straight away, but the views are filled in a posted runnable on the
     * scroll view.
     */
    private fun onBindDetails(data: EntityDetailResponse.Data) {
        detail = data
        mNestedScrollView?.post {

            //Title holder
            findViewById<AppCompatTextView>(R.id.text_title).apply {
                // The title is the name, then the primary tag's icon and name, then the venue's
                // icon and name, each padded with spaces; for example name "Cafe" with an
                // icon-less tag "Food" and no venue gives "Cafe  Food ".
                val spannableTitle = SpannableStringBuilder().append(data.name + " ")
                data.entityPrimaryTag?.also { entityTag ->
                    entityTag.icon?.takeIf { it.isNotEmpty() }?.also {
                        // An inline img tag makes Html.fromHtml ask the GlideImageGetter for a
                        // drawable, which places the tag icon inside the title text.
                        val source = "<img src = \"${entityTag.icon}\" />"
                        val getter = GlideImageGetter(this@EntityDetailActivity, this)
                        // API 24 and up use the overload that takes flags; older versions use the
                        // two-argument form.
                        spannableTitle.append(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, getter, null) else Html.fromHtml(source, getter, null))
                    }
                    spannableTitle.append(" ${entityTag.name} ")
                }
                data.venue?.also { venue ->
                    venue.icon_image?.takeIf { it.isNotEmpty() }?.also {
                        val source = "<img src = \"${venue.icon_image}\" />"
                        val getter = GlideImageGetter(this@EntityDetailActivity, this, true)
                        spannableTitle.append(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, getter, null) else Html.fromHtml(source, getter, null))
                    }
                    spannableTitle.append(" ${venue.name} ")
                }
                // The SPANNABLE buffer type keeps the image spans from the parsed HTML.
                setText(spannableTitle, TextView.BufferType.SPANNABLE)
            }

            //Address holder
            findViewById<AppCompatTextView>(R.id.text_address).apply {
                text = data.location

            }
            imgDirection.setOnClickListener {
                // Builds a geo URI from the coordinates with the encoded address as query; for
                // example latitude 1.3, longitude 103.8 and address "1 Main St" give
                // "geo:1.3,103.8?q=1%20Main%20St".
                val uri = Uri.parse("geo:${data.mapLatitude},${data.mapLongitude}?q=${Uri.encode(data.address)}")
                openGoogleMaps(uri)
            }

            // Description holder
            data.description?.takeIf { it.isNotEmpty() }?.also { description ->
                findViewById<ExpandableTextView>(R.id.text_description).apply {
                    visibility = View.VISIBLE
                    formatHtmlText(description)
                }
                findViewById<Group>(R.id.group_desc).visibility = View.VISIBLE
            }

            // Logo holder
            findViewById<AppCompatImageView>(R.id.img_header_logo).apply {
                // The logo is shown on every bind, even when data.logo is missing.
                onBindThumbnailImage(data.logo, RequestOptions().centerCrop())
                visibility = View.VISIBLE
            }

            //Photo holder
            var photos: ArrayList<PhotoDetail>? = arrayListOf()
            data.entityImages?.also {
                photos?.addAll(it.map { res -> PhotoDetail(res.id, null, res.image) })
            }
            data.entityMenuServices?.also {
                photos?.addAll(it.map { res -> PhotoDetail(res.id, res.attachmentName, res.attachment) })
            }
            // An empty list becomes null, so no adapter is created and the photo group stays
            // hidden.
            if (photos?.isEmpty() == true) photos = null

            photos?.also {
                // A new adapter is built on each bind and exists only after onLoadAppConfig has
                // run, so it is coloured here as well.
                photoAdapter = PhotoAdapter(this@EntityDetailActivity, photoItemClickListener).apply {
                    setPrimaryColor(primaryColor)
                    setActionColor(actionColor)
                    addItems(it)
                }
                rvPhotos.adapter = photoAdapter
                findViewById<Group>(R.id.group_photo).visibility = View.VISIBLE
            }

            // Members see vouchers, points and entitlements, each group shown only when its list
            // is not empty; non-members see the flag message and the program list instead.
            if (data.relatedToMember == true) {
                // A refetch after enrolment can turn a non-member view into a member one.
                findViewById<AppCompatTextView>(R.id.text_flag_msg).visibility = View.GONE
                findViewById<Group>(R.id.group_program).visibility = View.GONE
                // Section labels come from the response's own config and are changed only when
                // that config is present.
                data.appConfig?.apply {
                    findViewById<AppCompatTextView>(R.id.label_vouchers).text = voucherLabel
                    findViewById<AppCompatTextView>(R.id.label_points).text = pointsLabel
                    findViewById<AppCompatTextView>(R.id.label_entitlements).text = entitlementLabel
                }

                data.vouchers?.takeIf { it.isNotEmpty() }?.also {
                    memVoucherAdapter.addItems(it)
                    findViewById<Group>(R.id.group_vouchers).visibility = View.VISIBLE
                }

                data.points?.takeIf { it.isNotEmpty() }?.also {
                    memPointAdapter.addItems(it)
                    findViewById<Group>(R.id.group_points).visibility = View.VISIBLE
                }

                data.entitilements?.takeIf { it.isNotEmpty() }?.also {
                    memEntitlementAdapter.addItems(it)
                    findViewById<Group>(R.id.group_entitlements).visibility = View.VISIBLE
                }
            } else {
                findViewById<AppCompatTextView>(R.id.text_flag_msg).visibility = View.VISIBLE
                data.programs?.takeIf { it.isNotEmpty() }?.also {
                    programAdapter.addItems(it)
                    // The label is plural only for more than one program; 1 program gives
                    // "Available in program" and 3 give "Available in programs".
                    findViewById<AppCompatTextView>(R.id.label_programs).text = String.format("Available in program%s", if (it.size > 1) "s" else "")
                    findViewById<Group>(R.id.group_program).visibility = View.VISIBLE
                }
            }

            // Tags and related entities are shown whatever the membership state.
            data.entityTags?.takeIf { it.isNotEmpty() }?.also {
                tagAdapter.addItems(it)
                rvTags.visibility = View.VISIBLE
            }

            data.relatedEntities?.takeIf { it.isNotEmpty() }?.also {
                relatedEntityAdapter.addItems(it)
                findViewById<Group>(R.id.group_related_entity).visibility = View.VISIBLE
            }

            // The whole entity layout becomes visible only after every section has been bound.
            findViewById<ConstraintLayout>(R.id.layout_entity).visibility = View.VISIBLE
        }
    }

    /**
     * Each list listener checks the network before it navigates and shows the no-connection alert
     * when offline.
     */
    private val memVoucherItemClickListener = object : OnRecyclerViewClickListener<MemberVoucher> {
        override fun onItemViewClick(obj: MemberVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showAlertDialog(message = getString(R.string.msg_no_connection))
            } else {
                Intent(view.context, VoucherDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putInt("member_voucher_id", obj.id ?: 0)
                        // The flag is always 1 because these lists are only filled in the member
                        // branch of onBindDetails.
                        putInt("is_related_to_member", 1)
                        // The type is fixed to "Value" for every voucher in this list; the points
                        // listener below does not send a type.
                        putString("voucher_type", "Value")
                    })
                    startActivity(this)
                }
            }
        }

    }

    /**
     * Points items are MemberVoucher objects like the vouchers, but they open PointDetailActivity
     * instead.
     */
    private val memPointItemClickListener = object : OnRecyclerViewClickListener<MemberVoucher> {
        override fun onItemViewClick(obj: MemberVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showAlertDialog(message = getString(R.string.msg_no_connection))
            } else {
                Intent(view.context, PointDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putInt("member_voucher_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                    })
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Sends the entitlement id under its own key, with 0 when the item has no id.
     */
    private val memEntitleItemClickListener = object : OnRecyclerViewClickListener<MemberEntitlement> {
        override fun onItemViewClick(obj: MemberEntitlement, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showAlertDialog(message = getString(R.string.msg_no_connection))
            } else {
                Intent(view.context, EntitlementDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putInt("member_entitlement_id", obj.id ?: 0)
                        putInt("is_related_to_member", 1)
                    })
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Opens another copy of this activity for the related entity; an item without an id sends 0,
     * which that copy rejects and then closes.
     */
    private val relatedEntityItemClickListener = object : OnRecyclerViewClickListener<EntityInfo> {
        override fun onItemViewClick(obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showAlertDialog(message = getString(R.string.msg_no_connection))
            } else {
                navigateTo(EntityDetailActivity::class.java, Bundle().apply {
                    putInt("entity_id", obj.id ?: 0)
                })
            }
        }
    }

    /**
     * Does not check the network; any gallery dialog already open under the same tag is dismissed
     * first, so only one is shown at a time.
     */
    internal val photoItemClickListener = object : OnRecyclerViewClickListener<PhotoDetail> {
        override fun onItemViewClick(obj: PhotoDetail, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            supportFragmentManager.findFragmentByTag("gallery-tag")?.let {
                if (it is BaseDialogFragment) it.dismiss()
            }
            GalleryFragment.newInstance(Bundle().apply {
                putString("gallery_title", detail?.name)
                // The tapped position sets the first image shown, and the full adapter list is
                // passed as the gallery contents.
                putInt("selected_position", position)
                putParcelableArrayList("gallery_images", photoAdapter?.items as? ArrayList<PhotoDetail>)
            }).show(supportFragmentManager, "gallery-tag")
        }
    }

    /**
     * The refetch runs first so the screen can switch to the member view, then the progress dialog
     * closes and the message is chosen by memberSelfActivation.
     */
    override fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse) {
        mViewModel.fetchEntityDetail(entityId)
        hideProgressDialog()
        when {
            programInfo.memberSelfActivation == true -> showAlertDialog(message = getString(R.string.msg_member_enroll_success, programInfo.name ?: ""), positiveButton = DialogInterface.OnClickListener { _, _ -> })
            else -> showAlertDialog(message = getString(R.string.msg_enroll_success, programInfo.name ?: ""), positiveButton = DialogInterface.OnClickListener { _, _ -> })
        }
    }

    /**
     * A failed enrolment shows the server's message, leaves the screen as it is and triggers no
     * refetch.
     */
    override fun onEnrollByMemberFailure(exception: ApiServiceException) {
        hideProgressDialog()
        showAlertDialog(message = exception.errorMessage, positiveButton = DialogInterface.OnClickListener { _, _ ->

        })
    }

    override fun serviceError(apiException: ApiServiceException) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An enrolment made in the enrol form changes what this entity shows.
        if (requestCode == 13 && resultCode == RESULT_OK) mViewModel.fetchEntityDetail(entityId)
    }

    companion object {
        /**
         * onCreate reads this key, and the related-entity listener writes the same "entity_id"
         * string literally.
         */
        const val ENTITY_ID = "entity_id"
    }

}
