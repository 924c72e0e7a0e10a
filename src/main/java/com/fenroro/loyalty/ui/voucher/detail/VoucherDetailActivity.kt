/*
 * Shows one voucher's details, either a voucher the member holds or a plain voucher, chosen by
 * intent extras. onCreate validates the extras, wires the views, attaches three ViewModel
 * observers and shows the progress bar. The fetch itself starts only from onLoadAppConfig, once
 * the app config and its primary colour are available. Whichever observer fires next hides the
 * progress bar and either binds the title, description and entity list or shows the error and
 * closes the screen. The bind methods post their work to the nested scroll view, and tapping an
 * entity opens its detail screen when online.
 */
package com.fenroro.loyalty.ui.voucher.detail

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.addOnOffsetListener
import com.fenroro.loyalty.extension.setUpLinearRecyclerView
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.extension.updateHeight
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.entity.EntityListAdapter
import com.fenroro.loyalty.ui.entity.detail.EntityDetailActivity
import com.fenroro.loyalty.utils.DrawableUtil
import com.fenroro.loyalty.utils.StyleUtil
import kotlinx.android.synthetic.main.activity_voucher_detail.*

class VoucherDetailActivity : BaseActivity() {

  private lateinit var mViewModel: VoucherDetailVM

  private lateinit var rvEntities: RecyclerView
  private var mNestedScrollView: NestedScrollView? = null
  private lateinit var progressBar: ProgressBar

  // Zero means no id was passed, and -1 means the member flag is unset; only 0 or 1 passes the
  // check below.
  private var voucherId = 0
  private var voucherType : String? = null
  private var relatedToMember = -1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StyleUtil.statusBarLightMode(this, true)
    setContentView(R.layout.activity_voucher_detail)
    setUpToolbar(toolbar)
    // The ViewModel needs the activity and dataManager as constructor arguments, so an anonymous
    // factory builds it for the provider.
    mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(aClass: Class<T>): T =
        VoucherDetailVM(this@VoucherDetailActivity, dataManager) as T
    })[VoucherDetailVM::class.java]

    // With no extras at all, the values fall back to 0 and -1, and both fail the validation that
    // follows.
    intent?.extras.also { extras ->
      voucherId = extras?.getInt(MEMBER_VOUCHER_ID, 0) ?: 0
      relatedToMember = extras?.getInt(IS_RELATED_TO_MEMBER, -1) ?: -1
      voucherType = extras?.getString(VOUCHER_TYPE,null)
    }

    // Returning here skips the view lookups and observers, so no fetch is ever started. For
    // example, id 7 with a member flag of 2 is rejected.
    if (voucherId <= 0 || relatedToMember !in 0..1) {
      toast("Voucher Detail not found")
      finish()
      return
    }

    // Beyond being non-empty, the type is only compared with VOUCHER_TYPE_POINTS; any other string
    // gets value formatting.
    if (voucherType.isNullOrEmpty()) {
      toast("Voucher Detail not found")
      finish()
      return
    }

    progressBar = findViewById(R.id.progress_bar)
    mNestedScrollView = findViewById(R.id.nested_scroll_view)
    rvEntities = findViewById(R.id.rv_entities)
    // The list sits inside the nested scroll view, so its own scrolling is turned off.
    rvEntities.setUpLinearRecyclerView(isScrollEnabled = false)
    app_bar.updateHeight()
    // Light status-bar mode is set to the inverse of the flag the offset listener reports.
    app_bar.addOnOffsetListener { offset ->
      StyleUtil.statusBarLightMode(this, !offset)
    }

    mViewModel.memberVoucher.observe(this, Observer {
      onBindMemberVoucherDetails(it)
      progressBar.visibility = View.GONE
    })

    mViewModel.voucher.observe(this, Observer {
      onBindVoucherDetails(it)
      progressBar.visibility = View.GONE
    })

    // An error hides the spinner, toasts the message and closes the screen without binding
    // anything.
    mViewModel.error.observe(this, Observer {
      progressBar.visibility = View.GONE
      toast(it.errorMessage)
      finish()
    })

    // The spinner stays visible until one of the three observers above fires.
    progressBar.visibility = View.VISIBLE
    initAppConfig()
  }

  override fun onLoadAppConfig(appConfig: AppConfig) {
    super.onLoadAppConfig(appConfig)
    // Toolbar colouring and the fetch are queued on the content view, so they run after the
    // current UI work.
    voucher_content.post {
      toolbar.colorizeToolbar(primaryColor)
      text_is_used.background = DrawableUtil.getShapeDrawable(12f,primaryColor)
      // After validation only 0 reaches this branch, and it loads the plain voucher instead of the
      // member's copy.
      if(relatedToMember != 1){
        mViewModel.fetchVoucher(voucherId)
      }else{
        mViewModel.fetchMemberVoucher(voucherId)
      }
    }
  }

  private fun onBindMemberVoucherDetails(memberVoucher: MemberVoucher) {
    mNestedScrollView?.post {
      img_header_logo.onBindThumbnailImage(
        memberVoucher.image,
        RequestOptions()
          .error(R.drawable.img_error_drawable)
          .centerCrop()
      )
      // Make sure to display all information properly if voucher has been used
      val usedVoucher = memberVoucher.isUsed ?: false
      // The string stays empty for a used non-points voucher, so no value is highlighted in its
      // title.
      var valueToBeHighlighted = ""
      if (voucherType != VOUCHER_TYPE_POINTS) {
        val partialVoucher = memberVoucher.partialRedemption ?: false
        text_is_used.visibility = if (usedVoucher) View.VISIBLE else View.GONE
        // For example, a partial voucher with currency "USD" and balance 20 gives "Balance USD
        // 20", and an unpartial one gives "Worth of USD 20". A null currency leaves a double
        // space.
        if (!usedVoucher) valueToBeHighlighted =
          String.format(
            if (partialVoucher) "Balance %s %s" else "Worth of %s %s",
            memberVoucher.currency ?: "",
            memberVoucher.balance
          )
      } else {
        // Points vouchers show value rather than balance, and they leave the used badge's
        // visibility untouched.
        valueToBeHighlighted = String.format("Points %s %s", memberVoucher.currency ?: "", memberVoucher.value)
      }

      // The trailing space lets the pattern's optional trailing whitespace match after the value.
      val title = SpannableString("${memberVoucher.name}: $valueToBeHighlighted ")
      if (valueToBeHighlighted.isNotEmpty()) {
        // Escaping makes the value match literally, and find takes the first occurrence in the
        // title, including an optional space on each side.
        val valueFound = "(\\s?(${Regex.escape(valueToBeHighlighted)})\\s?)".toRegex().find(title)
        valueFound?.let {
          title.setSpan(ForegroundColorSpan(primaryColor), it.range.first, it.range.last, 0)
        }
      }
      text_title.setText(title, TextView.BufferType.SPANNABLE)
      // The date text is still filled for used vouchers even though the view is hidden.
      text_expiry_date.also { textView ->
        textView.visibility = if (usedVoucher) View.GONE else View.VISIBLE
        textView.text = String.format("Valid until: %s", memberVoucher.expiryDate)
      }
      text_description.formatHtmlText(memberVoucher.description)

      group_header.visibility = View.VISIBLE
      // A null or empty entity list leaves group_available at its layout default.
      memberVoucher.entities?.takeIf(List<EntityInfo>::isNotEmpty)?.also { entities ->
        onBindEntities(entities)
        group_available.visibility = View.VISIBLE
      }
      layout_voucher.visibility = View.VISIBLE
    }
  }

  private fun onBindVoucherDetails(voucher: Voucher) {
    mNestedScrollView?.post {
      img_header_logo.onBindThumbnailImage(
        voucher.image,
        RequestOptions().centerCrop()
      )
      val valueToBeHighlighted: String
      if(voucherType != VOUCHER_TYPE_POINTS){
        // Unlike the member variant, this always uses value, never balance, and its image has no
        // error drawable.
        valueToBeHighlighted = String.format("Worth of %s %s", voucher.currency ?: "", voucher.value)
      }else{
        valueToBeHighlighted = String.format("Points %s", voucher.value)
      }

      val title = SpannableString("${voucher.name}: $valueToBeHighlighted ")
      // No emptiness check is needed here, because both formats always contain literal text.
      val valueFound = "(\\s?(${Regex.escape(valueToBeHighlighted)})\\s?)".toRegex().find(title)
      valueFound?.let {
        title.setSpan(ForegroundColorSpan(primaryColor), it.range.first, it.range.last, 0)
      }
      text_title.setText(title, TextView.BufferType.SPANNABLE)
      // Plain vouchers never show an expiry date.
      text_expiry_date.also { textView ->
        textView.visibility = View.GONE
      }
      text_description.formatHtmlText(voucher.description)

      group_header.visibility = View.VISIBLE
      voucher.entities?.takeIf(List<EntityInfo>::isNotEmpty)?.also { entities ->
        onBindEntities(entities)
        group_available.visibility = View.VISIBLE
      }
      layout_voucher.visibility = View.VISIBLE
    }
  }

  private fun onBindEntities(entities: List<EntityInfo>) {
    // Each call builds a fresh adapter that replaces any previous one.
    val entityAdapter = EntityListAdapter(object : OnRecyclerViewClickListener<EntityInfo> {
      override fun onItemViewClick(
        obj: EntityInfo, holder: RecyclerView.ViewHolder, view: View, position: Int
      ) {
        // When offline, a tap shows an alert instead of navigating.
        if (!isNetworkConnected()) {
          val errorMessage = getString(R.string.msg_no_connection)
          showAlertDialog(message = errorMessage)
          return
        }

        navigateTo(EntityDetailActivity::class.java, Bundle().apply {
          // A null entity id is passed on as 0.
          putInt("entity_id", obj.id ?: 0)
        })
      }
    }).apply {
      // The colours are set before the items are added to the adapter.
      primaryColor = this@VoucherDetailActivity.primaryColor
      actionColor = this@VoucherDetailActivity.actionColor
      addItems(entities)
    }

    rvEntities.adapter = entityAdapter
  }

  // These constants hold the intent extra keys and the voucher type strings compared against
  // voucherType.
  companion object {
    const val VOUCHER_TYPE = "voucher_type"
    const val IS_RELATED_TO_MEMBER = "is_related_to_member"
    const val MEMBER_VOUCHER_ID = "member_voucher_id"
    const val VOUCHER_TYPE_POINTS = "Points"
    const val VOUCHER_TYPE_VALUE = "Value"
  }
}
