/*
 * Hosts an enrollment form for one loyalty program. It shows the program as a read-only card, and
 * once the app config loads it places either a member enrollment fragment (logged-in user) or an
 * email validation fragment (guest) into the form container. Fragments call validateEmail,
 * submitByMember or submitByGuest, which show a progress dialog and hand the work to EnrollFormVM.
 * The view model answers through the EnrollFormView callbacks, and each of them hides the dialog
 * before it shows a result. programInfo, read from the launch intent, decides the title, the
 * messages and the program id that is sent.
 */
package com.fenroro.loyalty.ui.join.form

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.join.program.list.ProgramAdapter
import com.fenroro.loyalty.ui.login.email.EmailLoginActivity
import com.fenroro.loyalty.utils.StyleUtil

class EnrollFormActivity : BaseActivity(), EnrollFormView {

    private lateinit var appToolbar: Toolbar
    /**
     * Stays null when the intent has no PROGRAM_DETAILS extra. Later code then falls back to id 0,
     * an empty name or a generic message.
     */
    private var programInfo: ProgramInfo? = null
    private lateinit var mViewModel: EnrollFormVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, NO_EXCLUDE_DESCENDANTS on the decor view keeps the whole window
            // and all its child views out of autofill.
            this.window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        setContentView(R.layout.activity_enroll_form)
        appToolbar = findViewById(R.id.toolbar)
        setUpToolbar(appToolbar)
        StyleUtil.statusBarLightMode(this, true)

        // view model is created with this view and the shared data manager
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                EnrollFormVM(this@EnrollFormActivity, dataManager) as T
        })[EnrollFormVM::class.java]
        programInfo =
            intent?.extras?.getParcelable(PROGRAM_DETAILS)
        // The card is bound right away, before the config arrives, and only when the extra is
        // present.
        programInfo?.apply {
            onBindProgramDetails(this)
        }
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // Posting defers the toolbar tint, the title and the fragment transaction to a later pass
        // of the main thread, so they do not run inside the config callback itself.
        findViewById<CoordinatorLayout>(R.id.enroll_form_content).post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
            invalidateTitle(appConfig.formTitle)
            // After recreation the fragment manager has restored the form already.
            if (supportFragmentManager.findFragmentById(R.id.fl_programForm) != null) return@post
            // A logged-in member can only enroll in a known program, so a missing programInfo ends
            // the screen. The guest path goes on without it.
            if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
                if (programInfo != null) {
                    supportFragmentManager.beginTransaction().apply {
                        add(R.id.fl_programForm, MemberEnrollFragment.newInstance())
                    }.commit()
                } else {
                    toast(" Program Details not found")
                    finish()
                }
            } else {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.fl_programForm, EmailValidationFragment.newInstance())
                }.commit()
            }


        }

    }


    private fun invalidateTitle(formTitle: String?) {
        // With programInfo, a memberSelfActivation of true gives enrollment_form, and false or
        // null gives submit_an_inquiry. Only when programInfo is null is the config's formTitle
        // used, and that may also be null.
        appToolbar.title = programInfo?.let {
            val activationFlag = it.memberSelfActivation
            if (activationFlag == true) {
                getString(R.string.enrollment_form)
            } else {
                getString(R.string.submit_an_inquiry)
            }
        } ?: formTitle
    }

    private fun onBindProgramDetails(programInfo: ProgramInfo) {
        val programContainer = findViewById<FrameLayout>(R.id.program_container)
        // Cleared so that binding again never stacks a second card.
        programContainer.removeAllViews()
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false so its FrameLayout params can be resized before
        // addView.
        val programViewHolder = inflater.inflate(R.layout.program_item_view, programContainer, false)
        val viewParams = programViewHolder.layoutParams as FrameLayout.LayoutParams
        viewParams.height = resources.getDimensionPixelSize(R.dimen.item_member_program_h)

        // Both action groups are hidden, so the card only displays the program.
        programViewHolder.findViewById<Group>(R.id.group_enroll).visibility = View.GONE
        programViewHolder.findViewById<Group>(R.id.group_see_details).visibility = View.GONE
        // Reuses the list's view holder for a single item, which is why the position is 0.
        ProgramAdapter.ProgramViewHolder(programViewHolder, null)
            .onBindViewHolder(programInfo, 0)
        programContainer.addView(programViewHolder, viewParams)
    }


    /**
     * submit enrollment by member
     */
    fun submitByMember(message: String) {
        (programInfo?.id ?: 0).let {
            // An id of 0 marks a missing program. For example, a null programInfo gives 0, so the
            // user sees a toast and the screen finishes without calling the view model.
            if (it > 0) {
                showProgressDialog()
                mViewModel.enrollByMember(it, message)
            } else {
                toast("Something went wrong, Try again")
                finish()
            }
        }
    }

    /**
     * submit enrollment by guest
     */
    fun submitByGuest(email: String, jsonObject: JsonObject) {

        val programId = programInfo?.id ?: 0
        showProgressDialog()
        // program_id is added only when positive. With no programInfo the guest request is still
        // sent without it, and success then shows the unknown-program message.
        if (programId > 0) {
            jsonObject.addProperty("program_id", programId)
        }
        mViewModel.enrollByGuest(email, jsonObject)
    }


    /**
     * hit api to validate member email
     */
    fun validateEmail(email: String) {
        // When offline, a default ApiServiceException goes through serviceError, so the user gets
        // the same error dialog as for a failed call.
        if (isNetworkConnected()) {
            showProgressDialog()
            mViewModel.verifyMember(email)
        } else {
            serviceError(ApiServiceException())
        }
    }

    /**
     * call back for enroll by member request
     */
    override fun onEnrollByMemberSuccess(response: GenericResponse) {
        hideProgressDialog()
        // Lets a caller that started the form for a result refresh its program lists.
        setResult(RESULT_OK)
        val name = programInfo?.name ?: ""
        // Only a self-activation flag of true picks the member message. False or null gives the
        // generic one. Both dialogs finish the screen.
        if (programInfo?.memberSelfActivation == true) {
            val message = getString(R.string.msg_member_enroll_success, name)
            showAlertDialog(null, message, { _, _ ->
                finish()
            })
        } else {

            val message = getString(R.string.msg_enroll_success, name)
            showAlertDialog(null, message, { _, _ ->
                finish()
            })
        }
    }

    override fun onEnrollByMemberFailure(exception: ApiServiceException) {

        hideProgressDialog()
        // Dismissing the dialog keeps the form open so the user can submit again.
        showAlertDialog(null, exception.errorMessage, { _, _ ->

        })

    }

    /**
     * call back for enroll by guest request
     */
    override fun onEnrollByGuestSuccess(email: String, response: GenericResponse) {
        hideProgressDialog()
        // There are three outcomes: self-activation gives a message that includes the email, other
        // programs get the generic message, and a null programInfo gets the unknown-program
        // message.
        programInfo?.apply {
            val name = this.name ?: ""
            if (this.memberSelfActivation == true) {
                val message = getString(R.string.msg_guest_enroll_success, name, email)
                showAlertDialog(null, message, { _, _ ->
                    finish()
                })
            } else {

                val message = getString(R.string.msg_enroll_success, name)
                showAlertDialog(null, message, { _, _ ->
                    finish()
                })
            }
        } ?: run {
            val message = getString(R.string.msg_guest_unknown_enroll_success)
            showAlertDialog(null, message, { _, _ ->
                finish()
            })

        }
    }

    /**
     * call back for api errors
     */
    override fun serviceError(apiException: ApiServiceException) {
        hideProgressDialog()
        showAlertDialog(null, apiException.errorMessage, { _, _ ->


        })
    }

    override fun memberFound(response: MemberVerificationResponse) {
        hideProgressDialog()
        // The dialog cannot be cancelled, so the user must pick sign in or cancel. Sign in opens
        // email login with the verified email under "email", and this form stays beneath it.
        val alertDialog = AlertDialog.Builder(this)
            .setMessage("You already have an active account with us. Please sign in to continue.")
            .setPositiveButton(R.string.sign_in) { _, _ ->

                startActivity(
                    Intent(this, EmailLoginActivity::class.java).putExtras(Bundle().apply {
                        putString("email", response.data?.email)
                    })
                )
            }
            .setNegativeButton(R.string.cancel, null).create()
        alertDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        alertDialog.show()
    }

    override fun memberNotFound(email: String, apiException: ApiServiceException) {
        hideProgressDialog()
        val bundle = Bundle().apply {
            putString("email", email)
            // The id falls back to 0 and the flag to false when programInfo is null.
            putInt("program_id", programInfo?.id ?: 0)
            putBoolean("self_activation_flag", programInfo?.memberSelfActivation == true)
        }
        supportFragmentManager.beginTransaction().apply {
            // Replaces the email step in the same container. It is not added to the back stack, so
            // back still goes to the cancel confirmation.
            replace(R.id.fl_programForm, EnrollFormFragment.newInstance(bundle))
        }.commit()

    }

    override fun memberNotActivated(apiException: ApiServiceException) {
        hideProgressDialog()
        // Only informs the user. The email step stays on screen for another try.
        showAlertDialog(null, apiException.errorMessage)
    }

    override fun memberEmailNotVerified(apiException: ApiServiceException) {
        hideProgressDialog()
        showAlertDialog(null, apiException.errorMessage)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            // The toolbar's up button goes through onBackPressed so it gets the same cancel
            // confirmation.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The positive button calls super to really leave. The negative button does nothing, so
        // the form stays.
        showAlertDialog(null, getString(R.string.msg_form_cancel), { _, _ ->
            super.onBackPressed()

        }, { _, _ ->

        })

    }

    companion object {

        /**
         * Intent extra key for the Parcelable ProgramInfo that onCreate reads.
         */
        const val PROGRAM_DETAILS = "program_details"
    }
}
