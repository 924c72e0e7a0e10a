/*
 * Loads the member's details into a form, lets the picker fields be filled from master-data lists
 * or a date picker, checks the two name fields and sends an update. onCreate binds the views and
 * wires each picker's click to a view-model load. It then subscribes to the view model's LiveData,
 * and each list result goes through populateDialogList. That method shows a dialog, and a pick in
 * it writes the item's id into the field's tag and its label into the field's text. onClickSave
 * reads those tags back into an UpdateProfileRequest; a failed member load closes the screen, and
 * a saved update returns RESULT_OK.
 */
package com.fenroro.loyalty.ui.member.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.UpdateProfileRequest
import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.helper.dialog.ListDialogFragment
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.helper.dialog.MasterListAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.StyleUtil
import java.util.Calendar
import java.util.Locale

/**
 * Edits the signed-in member's profile. Picker fields keep the chosen id in their tag; the screen
 * finishes with RESULT_OK once the update is saved.
 */
class EditProfileActivity : BaseActivity(), EditProfileContract.View {

    /**
     * Created in onCreate from this activity and dataManager; every load and the update below go
     * through it.
     */
    private lateinit var mViewModel: EditProfileVM

    private lateinit var editSalutation: TextInputEditText
    private lateinit var editFirstName: TextInputEditText
    private lateinit var editLastName: TextInputEditText
    private lateinit var editEmail: TextInputEditText
    private lateinit var editMobile: TextInputEditText
    private lateinit var editGender: TextInputEditText
    private lateinit var editDateOfBirth: TextInputEditText
    private lateinit var editMaritalStatus: TextInputEditText
    private lateinit var editNationality: TextInputEditText
    private lateinit var editCountry: TextInputEditText
    private lateinit var editAddress: TextInputEditText
    private lateinit var editJobTitle: TextInputEditText
    private lateinit var editPreferredVenue: TextInputEditText
    private lateinit var btnSave: CardButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        StyleUtil.statusBarLightMode(this, true)
        setUpToolbar(findViewById(R.id.toolbar))

        // The factory lambda runs only when the provider holds no EditProfileVM for this activity
        // yet, so a configuration change reuses the existing view model.
        mViewModel = ViewModelProvider(this, VMFactory.viewModelFactory {
            EditProfileVM(this, dataManager)
        }).get(EditProfileVM::class.java)

        editSalutation = findViewById(R.id.edit_salutation)
        editFirstName = findViewById(R.id.edit_first_name)
        editLastName = findViewById(R.id.edit_last_name)
        editEmail = findViewById(R.id.edit_email)
        editMobile = findViewById(R.id.edit_mobile_number)
        editGender = findViewById(R.id.edit_gender)
        editDateOfBirth = findViewById(R.id.edit_date_of_birth)
        editMaritalStatus = findViewById(R.id.edit_marital_status)
        editNationality = findViewById(R.id.edit_nationality)
        editCountry = findViewById(R.id.edit_country)
        editAddress = findViewById(R.id.edit_address)
        editJobTitle = findViewById(R.id.edit_job_title)
        editPreferredVenue = findViewById(R.id.edit_preferred_venue)
        // The save button is the control that sends the update; the listener passes the button
        // itself so onClickSave can hide the keyboard from it.
        btnSave = findViewById<CardButton>(R.id.btn_save).apply {
            setOnClickListener { onClickSave(it) }
        }

        // Each picker opens the list once it has loaded; the progress dialog covers the load.
        editSalutation.setOnClickListener { showProgressDialog(); mViewModel.fetchSalutations() }
        editGender.setOnClickListener { showProgressDialog(); mViewModel.fetchGenders() }
        editMaritalStatus.setOnClickListener { showProgressDialog(); mViewModel.fetchMaritalStatus() }
        editNationality.setOnClickListener { showProgressDialog(); mViewModel.loadNationality() }
        editCountry.setOnClickListener { showProgressDialog(); mViewModel.loadCountries() }
        // Opens the date picker at once, because no data has to be loaded for it.
        editDateOfBirth.setOnClickListener { onClickDateOfBirth() }
        // Unlike the other pickers, the venue list comes back through a callback with LOADING,
        // SUCCESS and ERROR states rather than through a LiveData. The progress dialog is
        // therefore shown on LOADING here, not before the call.
        editPreferredVenue.setOnClickListener {
            mViewModel.loadPreferVenues { resource ->
                when (resource.status) {
                    Status.LOADING -> showProgressDialog()
                    // A null list still opens the dialog, with no rows.
                    Status.SUCCESS -> populateDialogList(getString(R.string.lb_hint_preferred_venue), resource.data ?: listOf(), editPreferredVenue)
                    Status.ERROR -> {
                        hideProgressDialog()
                        // With no exception message, the toast is given an empty string.
                        showToastMessage(resource.exception?.errorMessage ?: "")
                    }
                }
            }
        }

        // populateDialogList hides the progress dialog that the click showed before the fetch,
        // then opens the list for this field.
        mViewModel.salutation.observe(this, Observer { populateDialogList(getString(R.string.lb_hint_salutation), it, editSalutation) })
        mViewModel.genders.observe(this, Observer { populateDialogList(getString(R.string.lb_hint_gender), it, editGender) })
        mViewModel.maritalStatus.observe(this, Observer { populateDialogList(getString(R.string.lb_hint_marital_status), it, editMaritalStatus) })
        mViewModel.nationality.observe(this, Observer { populateDialogList(getString(R.string.lb_hint_nationality), it, editNationality) })
        mViewModel.countries.observe(this, Observer { populateDialogList(getString(R.string.lb_hint_country), it, editCountry) })
        // An error here only hides the progress dialog and shows a toast; unlike memberError, the
        // screen stays open.
        mViewModel.error.observe(this, Observer {
            hideProgressDialog()
            showToastMessage(it.errorMessage)
        })
        // Answers the fetchMemberDetails call at the end of onCreate and closes the loading dialog
        // shown there.
        mViewModel.memberDetails.observe(this, Observer {
            hideProgressDialog()
            onBindMemberDetails(it)
        })
        // A failed member load shows its message and then finishes the activity, so no form is
        // left without data.
        mViewModel.memberError.observe(this, Observer {
            hideProgressDialog()
            showToastMessage(it.errorMessage)
            finish()
        })

        // This dialog stays up until either the memberDetails observer or the memberError observer
        // hides it.
        showProgressDialog(R.string.loading)
        mViewModel.fetchMemberDetails()
        initAppConfig()
    }

    /**
     * primaryColor and actionColor come from the base activity once the config has loaded. The
     * recolouring is posted to the content layout's queue, so it runs on the main thread after the
     * work already queued there.
     */
    override fun onLoadAppConfig(appConfigs: AppConfig) {
        super.onLoadAppConfig(appConfigs)
        findViewById<CoordinatorLayout>(R.id.edit_profile_content).post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
            btnSave.updateCardBackgroundColor(actionColor)
        }
    }

    /**
     * Picker fields get both an id tag and display text through bindChoice, while free-text fields
     * get text only. The preferred venue takes the nested venue's id and falls back to
     * preferredVenueId, but its label comes only from the nested venue. So with only
     * preferredVenueId present, the field shows no text yet still holds the id that save will
     * send.
     */
    override fun onBindMemberDetails(detail: MemberDetail) {
        bindChoice(editSalutation, detail.salutationId, detail.salutationText)
        editFirstName.setText(detail.firstName)
        editLastName.setText(detail.lastName)
        editEmail.setText(detail.email)
        editMobile.setText(detail.mobile)
        bindChoice(editGender, detail.gender, detail.genderText)
        // The date is shown as the service sends it; onClickDateOfBirth can preselect it only when
        // it splits into three numbers on dashes.
        editDateOfBirth.setText(detail.dateOfBirth)
        bindChoice(editMaritalStatus, detail.maritalStatus, detail.maritalStatusText)
        bindChoice(editNationality, detail.nationality, detail.nationalityText)
        bindChoice(editCountry, detail.countryId, detail.countryText)
        editAddress.setText(detail.address)
        editJobTitle.setText(detail.jobTitle)
        bindChoice(editPreferredVenue, detail.preferredVenue?.id ?: detail.preferredVenueId, detail.preferredVenue?.name)
    }

    /**
     * RESULT_OK tells the caller the profile changed; nothing from the response body is read.
     */
    override fun onUpdateSuccess(response: UpdateProfileResponse) {
        showToastMessage(R.string.msg_profile_updated)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Tag and text are set together, so the id sent on save matches the label shown. A null id
     * leaves the tag null, and onClickSave then sends null for that field.
     */
    private fun bindChoice(edit: TextInputEditText, id: Int?, text: String?) {
        edit.tag = id
        edit.setText(text)
    }

    /**
     * Hides the progress dialog first, because each picker reaches this method after a load. The
     * item listener needs the dialog to dismiss it, but the dialog is built after the adapter. It
     * is therefore held in a nullable var, which the listener reads only when an item is clicked.
     */
    private fun populateDialogList(title: String, list: List<MasterData>, edit: TextInputEditText) {
        hideProgressDialog()
        var dialogFragment: DialogFragment? = null
        val adapter = MasterListAdapter(this, object : OnRecyclerViewClickListener<MasterData> {
            override fun onItemViewClick(obj: MasterData, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // By the time a row can be clicked, show() has run, so dialogFragment is already
                // assigned.
                dialogFragment?.dismiss()
                bindChoice(edit, obj.id, obj.value)
            }
        })
        adapter.addItems(list)
        dialogFragment = ListDialogFragment.newInstance().also {
            it.title = title
            it.recyclerAdapter = adapter
        }
        // Every picker shows its list under this same fragment tag.
        dialogFragment.show(supportFragmentManager, "master-dialog")
    }

    private fun onClickDateOfBirth() {
        // The stored date reads as yyyy-MM-dd; without one the picker starts at today.
        val calendar = Calendar.getInstance()
        // The parts are used as year, month and day; a month part of 7 becomes Calendar month
        // index 6. Text that does not yield exactly three numbers is ignored, and the calendar
        // keeps today.
        editDateOfBirth.text?.toString()?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }?.let {
            calendar.set(it[0], it[1] - 1, it[2])
        }
        // The picker's month is zero-based, so it is written back plus one. Locale.US keeps ASCII
        // digits in the stored text whatever the device locale is.
        DatePickerDialog(this, { _, year, month, day ->
            editDateOfBirth.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Old errors on both name layouts are cleared first, so a corrected field loses its message.
     * Checking stops at the first empty name, so while the first name is missing, an empty last
     * name is not flagged.
     */
    private fun onClickSave(view: View) {
        hideSoftInput(view)
        val tilFirstName = findViewById<TextInputLayout>(R.id.til_first_name)
        val tilLastName = findViewById<TextInputLayout>(R.id.til_last_name)
        tilFirstName.error = null
        tilLastName.error = null
        if (editFirstName.text.isNullOrBlank()) {
            tilFirstName.error = getString(R.string.err_first_name_empty)
            return
        }
        if (editLastName.text.isNullOrBlank()) {
            tilLastName.error = getString(R.string.err_last_name_empty)
            return
        }
        // Picker ids are read back from the tags, and a tag that is null or not an Int becomes
        // null. Text fields are sent as typed, empty strings included, while an empty date of
        // birth is sent as null.
        val request = UpdateProfileRequest().apply {
            salutationId = editSalutation.tag as? Int
            firstName = editFirstName.text.toString()
            lastName = editLastName.text.toString()
            mobile = editMobile.text.toString()
            gender = editGender.tag as? Int
            dateOfBirth = editDateOfBirth.text?.toString()?.ifEmpty { null }
            maritalStatus = editMaritalStatus.tag as? Int
            nationality = editNationality.tag as? Int
            countryId = editCountry.tag as? Int
            address = editAddress.text.toString()
            jobTitle = editJobTitle.text.toString()
            preferredVenueId = editPreferredVenue.tag as? Int
        }
        // The update reports its progress through this callback. Only SUCCESS closes the screen;
        // ERROR shows an alert and leaves the form as filled, ready for another try.
        mViewModel.updateProfile(request) { resource ->
            when (resource.status) {
                Status.LOADING -> showProgressDialog(R.string.updating)
                Status.SUCCESS -> {
                    hideProgressDialog()
                    // A SUCCESS state must carry the response data here, or the !! throws.
                    onUpdateSuccess(resource.data!!)
                }
                Status.ERROR -> {
                    hideProgressDialog()
                    showAlertDialog(message = resource.exception?.errorMessage)
                }
            }
        }
    }
}
