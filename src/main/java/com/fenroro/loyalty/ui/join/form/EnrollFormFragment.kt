/*
 * Collects a guest's enrollment details into a JSON form, validates them and passes them to the
 * hosting EnrollFormActivity for submission. The arguments bundle supplies a prefilled email and a
 * self-activation flag, both read in onViewCreated; the flag decides which fields show and how the
 * button is labelled. Salutation and nationality pickers each show a progress dialog and ask the
 * view model for choices. The LiveData observers then hide the dialog and open a popup menu or
 * list dialog, and the chosen id is stored in the field's tag. On submit, all errors are cleared
 * and validateFields checks the fields top to bottom, stopping at the first failure.
 */
package com.fenroro.loyalty.ui.join.form

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.user.Salutation
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.dialog.ListDialogFragment
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.helper.dialog.MasterListAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.utils.ValidationUtil

/**
 * Needs a BaseFragment host with a non-null baseActivity, because onCreate and both pickers
 * dereference it with !!.
 */
class EnrollFormFragment : BaseFragment() {


    companion object {

        /**
         * Keys for the arguments bundle passed to newInstance.
         */
        const val EMAIL = "email"
        const val PROGRAM_ID = "program_id"
        const val PROGRAM_FREE = "program_free"
        const val SELF_ACTIVATION_FLAG = "self_activation_flag"

        /**
         * With the default empty bundle, onViewCreated reads a null email, a programId of 0 and
         * selfActivation false.
         */
        fun newInstance(bundle: Bundle = Bundle()): EnrollFormFragment {
            val fragment = EnrollFormFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set only when the host is an EnrollFormActivity. Otherwise it stays null, and a successful
     * submit calls nothing because of the safe call.
     */
    private var enrollFormActivity: EnrollFormActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EnrollFormActivity) {
            enrollFormActivity = context
        }
    }

    private lateinit var mViewModel: EnrollFormFragmentVM

    private lateinit var tilSalutation: TextInputLayout
    private lateinit var editSalutation: TextInputEditText

    private lateinit var tilFirstName: TextInputLayout
    private lateinit var editFirstName: TextInputEditText

    private lateinit var tilLastName: TextInputLayout
    private lateinit var editLastName: TextInputEditText

    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var editMobileNumber: TextInputEditText

    private lateinit var editJobTitle: TextInputEditText

    private lateinit var tilEmail: TextInputLayout
    private lateinit var editEmail: TextInputEditText

    private lateinit var tilConfirmEmail: TextInputLayout
    private lateinit var editConfirmEmail: TextInputEditText

    private lateinit var tilPassword: TextInputLayout
    private lateinit var editPassword: TextInputEditText

    private lateinit var tilConfirmPassword: TextInputLayout
    private lateinit var editConfirmPassword: TextInputEditText
    private lateinit var btnSubmit: CardButton

    private lateinit var tilNationality: TextInputLayout
    private lateinit var editNationality: TextInputEditText

    /**
     * These three values are filled from the arguments in onViewCreated, so they are only
     * meaningful after the view exists.
     */
    private var email: String? = null
    private var programId: Int? = null
    private var selfActivation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model needs the hosting activity and the data manager, so it is built by a custom factory
        mViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    EnrollFormFragmentVM(baseActivity!!, dataManager) as T
            }).get(EnrollFormFragmentVM::class.java)
        // A view model kept across recreation is handed the new activity.
        mViewModel.baseView = baseActivity!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_enroll_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt and getBoolean return 0 and false for missing keys, so an absent program
        // id becomes 0 rather than null.
        arguments?.apply {
            email = getString(EMAIL)
            programId = getInt(PROGRAM_ID)
            selfActivation = getBoolean(SELF_ACTIVATION_FLAG)
        }

        tilSalutation = requireView().findViewById(R.id.til_salutation)
        editSalutation = requireView().findViewById<TextInputEditText>(R.id.edit_salutation).apply {
            setOnClickListener { onClickSalutation(it) }
        }

        tilFirstName = requireView().findViewById(R.id.til_first_name)
        editFirstName = requireView().findViewById(R.id.edit_first_name)

        tilLastName = requireView().findViewById(R.id.til_last_name)
        editLastName = requireView().findViewById(R.id.edit_last_name)

        tilMobileNumber = requireView().findViewById(R.id.til_mobile_number)
        editMobileNumber = requireView().findViewById(R.id.edit_mobile_number)

        editJobTitle = requireView().findViewById(R.id.edit_job_title)

        tilEmail = requireView().findViewById(R.id.til_email)
        // The email comes from the arguments and the field is disabled, so the email sent on
        // submit is the one passed in.
        editEmail = requireView().findViewById<TextInputEditText>(R.id.edit_email).apply {
            setText(email)
            isEnabled = false
        }

        tilConfirmEmail = requireView().findViewById(R.id.til_confirm_email)
        editConfirmEmail = requireView().findViewById(R.id.edit_confirm_email)

        tilPassword = requireView().findViewById(R.id.til_password)
        editPassword = requireView().findViewById(R.id.edit_password)

        tilConfirmPassword = requireView().findViewById(R.id.til_confirm_password)
        editConfirmPassword = requireView().findViewById(R.id.edit_confirm_password)

        tilNationality = requireView().findViewById(R.id.til_nationality)
        editNationality = requireView().findViewById<TextInputEditText>(R.id.edit_nationality).apply {
            setOnClickListener { onClickNationality(it) }
        }

        // Self-activation mode shows the account fields group and hides the notes field. The
        // password checks in validateFields also run only in this mode.
        requireView().findViewById<Group>(R.id.group_self_activation).apply {
            isVisible = selfActivation
        }
        requireView().findViewById<TextInputLayout>(R.id.til_notes).apply {
            isGone = selfActivation
        }

        btnSubmit = requireView().findViewById(R.id.btn_submit)
        btnSubmit.apply {
            if (selfActivation)
                setText("Enroll")
            else
                setText("Submit")
        }

        // Colors the button with the activity's action color, falling back to black.
        requireView().findViewById<CardButton>(R.id.btn_submit).apply {
            updateCardBackgroundColor(baseActivity?.actionColor ?: Color.BLACK)
            setOnClickListener {
                onClickSubmit(it)
            }
        }

        // Observers are tied to viewLifecycleOwner so they stop with the view. Each one hides the
        // progress dialog that the matching click handler showed.
        mViewModel.salutations.observe(viewLifecycleOwner) {
            baseActivity?.hideProgressDialog()
            popupSalutation(it)
        }

        mViewModel.nationality.observe(viewLifecycleOwner) {
            baseActivity?.hideProgressDialog()
            populateDialogList("Nationality", it)
        }

        // A failed fetch also hides the progress dialog, so it never stays on screen after an
        // error.
        mViewModel.error.observe(viewLifecycleOwner) {
            baseActivity?.hideProgressDialog()
            baseActivity?.toast(it.errorMessage)
        }

    }

    /**
     * Builds one menu item per salutation, using its id as the item id. A null id becomes 0, which
     * validateFields treats as no selection.
     */
    private fun popupSalutation(list: List<Salutation>) {
        PopupMenu(baseActivity!!, editSalutation).also { popup ->
            list.forEach {
                popup.menu.add(0, it.id ?: 0, 0, it.name)
            }
            popup.setOnMenuItemClickListener {
                editSalutation.setText(it.title.toString())
                // The numeric item id is kept in the tag; validateFields reads it back as
                // salutation_id.
                editSalutation.tag = it.itemId
                true
            }
        }.show()
    }

    /**
     * dialogFragment is declared before the adapter so the item click listener can dismiss it, and
     * it is assigned once the dialog is created below.
     */
    private fun populateDialogList(title: String, list: List<MasterData>) {

        var dialogFragment: DialogFragment? = null

        val adapter = MasterListAdapter(
            baseActivity!!,
            object : OnRecyclerViewClickListener<MasterData> {
                override fun onItemViewClick(
                    obj: MasterData,
                    holder: RecyclerView.ViewHolder,
                    view: View,
                    position: Int
                ) {
                    dialogFragment?.dismiss()
                    // validateFields reads this tag with as? Int, so an id of any other type
                    // counts as no nationality selected.
                    editNationality.tag = obj.id
                    editNationality.setText(obj.value)
                }
            }
        )
        adapter.addItems(list)

        dialogFragment = ListDialogFragment.newInstance().also {
            it.setTitle(title)
            it.setRecyclerAdapter(adapter)
        }

        // The dialog is shown only when the activity and its fragment manager are available.
        baseActivity?.supportFragmentManager?.let {
            dialogFragment.show(it, "master-dialog")
        }
    }

    private fun onClickSalutation(view: View) {
        baseActivity?.showProgressDialog()
        view.context.hideSoftInput(view)
        mViewModel.fetchSalutation()
    }

    private fun onClickNationality(view: View) {
        baseActivity?.showProgressDialog()
        view.context.hideSoftInput(view)
        mViewModel.fetchNationality()
    }

    /**
     * Every field error is cleared first, so after validation only the first failing field shows a
     * message.
     */
    private fun onClickSubmit(view: View) {
        view.context.hideSoftInput(view)
        tilSalutation.error = null
        tilFirstName.error = null
        tilLastName.error = null
        tilMobileNumber.error = null
        tilEmail.error = null
        tilConfirmEmail.error = null
        tilPassword.error = null
        tilConfirmPassword.error = null
        tilNationality.error = null
        validateFields(success = { email, form ->
            enrollFormActivity?.submitByGuest(email, form)
        }, failure = {
            baseActivity?.hideProgressDialog()
        })
    }

    /**
     * Builds the JSON in field order, adding each property before checking it. On the first
     * failure it sets that field's error, invokes failure and returns. For example, with
     * salutation tag 2, both names filled, a valid mobile, self-activation off and nationality tag
     * 5, success receives an object holding salutation_id 2, first_name, last_name, mobile,
     * job_title, email and nationality 5, but no password.
     */
    private fun validateFields(success: (email: String, form: JsonObject) -> Unit, failure: () -> Unit) {
        val jsonObject = JsonObject()
        // A tag that is null or not an Int becomes 0, which fails the check below.
        val salutationId = editSalutation.tag as? Int ?: 0
        jsonObject.addProperty("salutation_id", salutationId)
        if (salutationId <= 0) {
            tilSalutation.error = "Select Salutation"
            failure.invoke()
            return
        }
        val firstName = editFirstName.text.toString()
        jsonObject.addProperty("first_name", firstName)
        if (firstName.isEmpty()) {
            tilFirstName.error = getString(R.string.err_first_name_empty)
            failure.invoke()
            return
        }
        val lastName = editLastName.text.toString()
        jsonObject.addProperty("last_name", lastName)
        if (lastName.isEmpty()) {
            tilLastName.error = getString(R.string.err_last_name_empty)
            failure.invoke()
            return
        }
        val mobileNumber = editMobileNumber.text.toString()
        jsonObject.addProperty("mobile", mobileNumber)
        if (!ValidationUtil.validateMobileNumber(mobileNumber)) {
            tilMobileNumber.error = getString(R.string.err_valid_mobile_number)
            failure.invoke()
            return
        }
        // The job title is optional and is sent even when empty.
        val jobTitle = editJobTitle.text.toString()
        jsonObject.addProperty("job_title", jobTitle)
        val email = editEmail.text.toString()
        jsonObject.addProperty("email", email)
        // In self-activation mode, the confirm email must match exactly, since contentEquals is
        // case-sensitive. The password must be non-empty and at least 6 characters, so a
        // 5-character password like "abc12" fails. The password is added to the form only after
        // every check passes.
        if (selfActivation) {
            val confirmEmail = editConfirmEmail.text.toString()
            if (!email.contentEquals(confirmEmail)) {
                tilConfirmEmail.error = getString(R.string.err_email_empty)
                failure.invoke()
                return
            }
            val password = editPassword.text.toString()
            if (password.isEmpty()) {
                tilPassword.error = getString(R.string.err_password_empty)
                failure.invoke()
                return
            } else if (password.length < 6) {
                tilPassword.error = getString(R.string.err_pass_validation)
                failure.invoke()
                return
            }
            val confirmPassword = editConfirmPassword.text.toString()
            if (confirmPassword.isEmpty()) {
                tilConfirmPassword.error = getString(R.string.err_confirm_pass_empty)
                failure.invoke()
                return
            }
            if (!password.contentEquals(confirmPassword)) {
                tilConfirmPassword.error = getString(R.string.err_password_mismatch)
                failure.invoke()
                return
            }

            jsonObject.addProperty("password", password)
        }
        // Nationality is checked last, so its error appears only once all earlier fields are
        // valid.
        val nationalityId = editNationality.tag as? Int ?: 0
        jsonObject.addProperty("nationality", nationalityId)
        if (nationalityId <= 0) {
            tilNationality.error = getString(R.string.err_msg_field_required)
            failure.invoke()
            return
        }
        // Passes the email separately along with the full form; onClickSubmit forwards both to
        // EnrollFormActivity.submitByGuest.
        success.invoke(email, jsonObject)
    }

}
