/*
 * Opens MemberProgramActivity when the view is clicked, using the clicked view's context for the
 * intent and starting it through the owning runnable's fragment.
 */
package com.fenroro.loyalty.ui.member

import android.content.Intent
import android.view.View
import com.fenroro.loyalty.ui.member.program.list.MemberProgramActivity

internal class MemberProgramClickListener(private val owner: OnBindViewRunnable) : View.OnClickListener{
    override fun onClick(v: View) {
        v.context.let { Intent(it, MemberProgramActivity::class.java) }.let(owner.fragment::startActivity)
    }
}
