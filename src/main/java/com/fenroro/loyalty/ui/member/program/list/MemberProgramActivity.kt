/*
 * Shows two lists: the programs the member already belongs to and other programs the member can
 * join, both from one MemberProgramViewModel response. onCreate wires the lists, the
 * pull-to-refresh and the LiveData observers, then starts the app config load; the first fetch
 * runs only in onLoadAppConfig. Every fetch result goes through loadPrograms, which fills both
 * adapters and shows or hides each section. Joining a program takes one of two paths: a confirm
 * dialog followed by enrollByMember, whose result arrives in the MemberProgramView callbacks, or
 * the enroll form opened for a result that triggers a refetch.
 */
package com.fenroro.loyalty.ui.member.program.list

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.ProgramAdapter
import com.fenroro.loyalty.ui.member.program.detail.MemProgramDetailActivity
import com.fenroro.loyalty.ui.program.detail.ProgramDetailActivity
import com.fenroro.loyalty.utils.ControlUtil
import com.fenroro.loyalty.utils.StyleUtil

/**
 * Asynchronous screen presents [ProgramInfo] and [MemberProgramInfo] in two categories list.
 */
class MemberProgramActivity : BaseActivity(), MemberProgramView {

    /**
     * Assigned in onCreate through a custom factory before any observer, listener or callback can
     * use it.
     */
    private lateinit var mViewModel: MemberProgramViewModel

    /**
     * Each group toggles one whole section (label and list) together, so an empty section
     * disappears entirely.
     */
    private lateinit var groupProgram: Group
    private lateinit var groupMember: Group

    private lateinit var rvProgram: RecyclerView
    private lateinit var rvMemberProgram: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var programAdapter: ProgramAdapter
    private lateinit var memberProgramAdapter: MemberProgramAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_programs)

        setUpToolbar(findViewById(R.id.toolbar))
        groupMember = findViewById(R.id.group_member)
        groupProgram = findViewById(R.id.group_program)

        StyleUtil.statusBarLightMode(this, true)

        // A factory is needed because the view model takes constructor arguments: this activity as
        // its view and dataManager. The provider calls create only when its store holds no
        // instance yet.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return MemberProgramViewModel(this@MemberProgramActivity, dataManager) as T
            }
        }).get(MemberProgramViewModel::class.java)

        rvMemberProgram = findViewById<RecyclerView>(R.id.rv_member_programs).apply {
            ControlUtil.setUpLinearRecyclerView(this, false)
        }
        rvProgram = findViewById<RecyclerView>(R.id.rv_programs).apply {
            ControlUtil.setUpLinearRecyclerView(this, false)
        }

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // A manual refresh reuses the same fetch, so its result and errors reach the same
            // observers that stop the spinner.
            setOnRefreshListener {
                mViewModel.fetchMemberPrograms()
            }
        }

        memberProgramAdapter = MemberProgramAdapter(this,
                object : OnRecyclerViewClickListener<MemberProgramInfo> {

                    override fun onItemViewClick(obj: MemberProgramInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                        navigateTo(MemProgramDetailActivity::class.java,
                                Bundle().apply {
                                    // A null id is sent as 0 rather than leaving the extra out.
                                    putInt("member_program_id", obj.id ?: 0)
                                })
                    }
                })

        rvMemberProgram.adapter = memberProgramAdapter

        programAdapter = ProgramAdapter(this, object : OnRecyclerViewClickListener<ProgramInfo> {

            override fun onItemViewClick(obj: ProgramInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The connection is checked before either view is handled, so opening the
                // program detail from its row also needs a connection.
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection))
                    return
                }
                when (view.id) {
                    R.id.label_enroll -> {
                        // A null flag counts as false, so such programs go through the enroll
                        // form.
                        if (obj.memberSelfActivation == true) {
                            // Show Confirm Alert
                            AlertDialog.Builder(this@MemberProgramActivity)
                                    .setMessage(getString(R.string.msg_free_enroll_confirm, obj.name))
                                    .setPositiveButton("Yes") { dialog, which ->
                                        showProgressDialog()
                                        // The progress dialog shown here is hidden in
                                        // onEnrollByMemberSuccess or onEnrollByMemberFailure.
                                        mViewModel.enrollByMember(obj)
                                    }
                                    .setNegativeButton("No", null)
                                    .create().apply {
                                        // Back and outside touches cannot dismiss the dialog, so
                                        // the user must answer Yes or No.
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                    }.show()
                        } else {
                            // Navigate to enroll form
                            Intent(this@MemberProgramActivity, EnrollFormActivity::class.java).apply {
                                // The form receives the whole ProgramInfo under program_details,
                                // not just its id.
                                putExtra("program_details", obj)
                                // The request code lets onActivityResult recognise this form's
                                // result and refetch on RESULT_OK.
                                startActivityForResult(this, REQ_MEMBER_PROGRAM_CODE)
                            }
                        }
                    }

                    R.id.program_container -> {
                        navigateTo(ProgramDetailActivity::class.java,
                                Bundle().apply {
                                    putInt("program_id", obj.id ?: 0)
                                })
                    }
                }
            }
        })

        rvProgram.adapter = programAdapter

        // ViewModels
        mViewModel.memberPrograms.observe(this, Observer {
            // The spinner is cleared both here and in the error observer, so it stops whether the
            // fetch succeeds or fails.
            swipeRefreshLayout.isRefreshing = false
            loadPrograms(it)
        })

        mViewModel.error.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
        })

        // The spinner is turned on before any fetch starts and stays on until one of the two
        // observers above clears it.
        swipeRefreshLayout.isRefreshing = true
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // post queues the work on the content view's message queue, so the toolbar colour and the
        // first fetch run after the current UI pass rather than inside the config callback.
        findViewById<CoordinatorLayout>(R.id.mem_program_content).post {
            findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColor)
            mViewModel.fetchMemberPrograms()
        }
    }

    private fun loadPrograms(data: MemberProgramResponse.Data) {
        // A null list leaves the count at 0. For example, 1 program gives "Other Program" with the
        // section visible, 3 give "Other Programs", and null or empty hides the section.
        var totalCount = 0
        data.programs?.let {
            programAdapter.addItems(it)
            totalCount = it.size
        }

        findViewById<AppCompatTextView>(R.id.label_programs).text = "Other Program%s".format(if (totalCount > 1) "s" else "")
        groupProgram.visibility = if (totalCount > 0) View.VISIBLE else View.GONE

        // The count is reset so the member section's label and visibility depend only on
        // memberPrograms.
        totalCount = 0
        data.memberPrograms?.let {
            memberProgramAdapter.addItems(it)
            totalCount = it.size
        }

        findViewById<AppCompatTextView>(R.id.label_member_program).text = "My Program%s".format(if (totalCount > 1) "s" else "")
        groupMember.visibility = if (totalCount > 0) View.VISIBLE else View.GONE
    }

    override fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse) {
        // A refetch is requested first so the joined program moves into the member list. The
        // progress dialog is hidden right after the request, without waiting for the new data.
        mViewModel.fetchMemberPrograms()
        hideProgressDialog()
        if (programInfo.memberSelfActivation == true) {
            // Both branches show an OK-only dialog whose button does nothing beyond closing it. A
            // null name is shown as an empty string.
            showAlertDialog(message = getString(R.string.msg_member_enroll_success, programInfo.name ?: ""),
                    positiveButton = DialogInterface.OnClickListener { _, _ -> })
        } else {
            showAlertDialog(message = getString(R.string.msg_enroll_success, programInfo.name ?: ""),
                    positiveButton = DialogInterface.OnClickListener { _, _ -> })
        }
    }

    override fun onEnrollByMemberFailure(exception: ApiServiceException) {
        hideProgressDialog()
        // The server's error message is shown as it is, and the lists are not refetched.
        showAlertDialog(message = exception.errorMessage,
                positiveButton = DialogInterface.OnClickListener { _, _ -> })
    }

    override fun serviceError(apiException: ApiServiceException) {
        // Errors only stop the refresh indicator through the view model's error observer
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled forms leave the lists unchanged.
        if (requestCode == REQ_MEMBER_PROGRAM_CODE && resultCode == Activity.RESULT_OK) {
            mViewModel.fetchMemberPrograms()
        }
    }

    companion object {
        /**
         * Used both to start EnrollFormActivity and to match its result in onActivityResult.
         */
        const val REQ_MEMBER_PROGRAM_CODE: Int = 13
    }
}
