package com.fenroro.loyalty.ui.member

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.fenroro.loyalty.R
import com.fenroro.loyalty.ui.member.program.list.MemberProgramAdapter

/**Runnable to bind view accordingly and compute benefit information
 *
 * @param dataSet [MemberDataSet]
 * @param fragment [UserFragment]
 * */
internal class OnBindViewRunnable(val fragment: UserFragment, private val dataSet: MemberDataSet) :Runnable {

    /**
     * A null or empty program list leaves the program group's visibility untouched.
     */
    override fun run() {
        // The runnable can run after the fragment's view is gone, and requireView() below would
        // throw in that case.
        if (fragment.view == null) return

        fragment.labelAllPrograms.setOnClickListener(MemberProgramClickListener(this))

        val responseMemProfile = dataSet.memberProfileResponse
        //Bind Member Details
        responseMemProfile?.data?.let(fragment::onBindMemberDetails)
        //Bind Available Member Benefits
        responseMemProfile?.metadata?.let(fragment::onBindMemberBenefits)

        //For member program list items
        dataSet.memberPrograms?.takeIf(List<*>::isNotEmpty)?.let { flexMemPrograms ->
            //Bind the recycler for program list
            fragment.rvMemProgram.adapter = MemberProgramAdapter(fragment.requireContext(),MemberProgramItemClickListener(this)).apply { addItems(flexMemPrograms) }
            fragment.requireView().findViewById<Group>(R.id.group_my_program).isVisible = true
            // One program uses the singular label; two or more use the plural.
            fragment.requireView().findViewById<AppCompatTextView>(R.id.label_programs).text = fragment.getString(if (flexMemPrograms.size > 1) R.string.label_my_programs else R.string.label_my_program)
        }
    }
}
