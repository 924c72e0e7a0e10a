/*
 * Collects a support enquiry, made of a type chosen from a radio group and a free-text message,
 * and posts it to the server. onCreate binds the views, preselects the feedback option and calls
 * initAppConfig. onLoadAppConfig then recolors the toolbar, the radio buttons and the send button.
 * A send click runs its checks in order: network, selected type, mapped type, then a non-blank
 * message. Only when all pass does it build the request for postSupport, which shows a progress
 * dialog and hides it on either outcome.
 */
package com.fenroro.loyalty.ui.support

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.support.EFeedbackType
import com.fenroro.loyalty.dao.model.support.PostAppSupportRequest
import com.fenroro.loyalty.dao.model.support.PostAppSupportResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.network.ApiRetrofit
import com.fenroro.loyalty.network.ApiService
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.StyleUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SupportActivity : BaseActivity() {

    companion object {
        private const val TAG = "SupportActivity"
    }

    private lateinit var rgType: RadioGroup
    private lateinit var tilMessage: TextInputLayout
    private lateinit var editMessage: TextInputEditText
    private lateinit var btnSend: CardButton

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.card_background_color
            )
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        StyleUtil.statusBarLightMode(this, true)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        rgType = findViewById(R.id.rg_support)
        tilMessage = findViewById(R.id.til_message)
        editMessage = findViewById(R.id.edit_message)

        btnSend = findViewById(R.id.btn_send)
        btnSend.setOnClickListener {
            onSendClick(it)
        }

        // Preselecting rb_feedback makes checkedRadioButtonId non-negative from the start, so the
        // "Select an enquiry Type" branch in onSendClick runs only if the group's check is later
        // cleared.
        rgType.check(R.id.rb_feedback)
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        val container: CoordinatorLayout = findViewById(R.id.support_content)
        // The styling is queued on the container's message queue, so it runs on the main thread
        // after work already pending for that view.
        container.post(Runnable {
            colorizeToolbar(findViewById(R.id.toolbar), primaryColor)
            for (index in 0 until rgType.childCount) {
                val child = rgType.getChildAt(index)
                // buttonTintList needs API 21, so on older devices the radio buttons keep their
                // default tint.
                if (child is AppCompatRadioButton && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    child.buttonTintList = ColorStateList.valueOf(actionColor)
                }
            }
            btnSend.updateCardBackgroundColor(actionColor)
        })
    }

    private fun onSendClick(view: View) {
        hideSoftInput(view)
        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_network)
            return
        }

        // A message error left from an earlier click is cleared before the checks run again.
        tilMessage.error = null
        val idType = rgType.checkedRadioButtonId
        // RadioGroup reports -1 when no button is checked.
        if (idType < 0) {
            showToastMessage("Select an enquiry Type")
            return
        }
        // Maps the checked view id back to an EFeedbackType by itemId. An id with no matching
        // entry, or an entry whose type is null or empty, shows the second toast and nothing is
        // sent.
        val type = EFeedbackType.values().firstOrNull { it.itemId == idType }?.type
        if (type.isNullOrEmpty()) {
            toast("Select feedback type")
            return
        }
        // Trimming characters up to ' ' strips spaces, tabs and newlines at both ends, so "  hi
        // \n" is sent as "hi". A message of only whitespace becomes empty and gets the field error
        // instead.
        val message = editMessage.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(message)) {
            tilMessage.error = getString(R.string.err_msg_field_required)
            return
        }

        val request = PostAppSupportRequest()
        request.supportType = type
        request.message = message
        postSupport(request)
    }

    private fun postSupport(request: PostAppSupportRequest) {
        showProgressDialog(R.string.sending)
        val service: ApiService =
            ApiRetrofit.createService(ApiService::class.java, dataManager)
        // The request runs on the io scheduler and its callbacks run on the main thread, which
        // they need because they touch dialogs and views.
        service.postAppSupport(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallbackWrapper<PostAppSupportResponse>(this, compositeDisposable) {
                // The screen closes only when the success alert's positive button is pressed.
                override fun onSuccess(t: PostAppSupportResponse) {
                    hideProgressDialog()
                    this@SupportActivity.showAlertDialog(
                        message = getString(R.string.support_success_response),
                        positiveButton = DialogInterface.OnClickListener { _, _ ->
                            finish()
                        })
                }

                // On error the form keeps its contents, so the user can send again after reading
                // the toast.
                override fun onApiError(t: ApiServiceException) {
                    hideProgressDialog()
                    showToastMessage(t.errorMessage)
                }
            })
    }
}
