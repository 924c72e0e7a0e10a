/*
 * Handles a tap on a member program list item by building an intent for MemProgramDetailActivity
 * and starting it through the owning runnable's fragment.
 */
package com.fenroro.loyalty.ui.member

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.ui.member.program.detail.MemProgramDetailActivity

internal class MemberProgramItemClickListener(private val owner: OnBindViewRunnable) : OnRecyclerViewClickListener<MemberProgramInfo>{
    override fun onItemViewClick(obj: MemberProgramInfo, viewHolder: RecyclerView.ViewHolder, v: View, position: Int) {
        val programIntent = v.context.let { Intent(it, MemProgramDetailActivity::class.java) }.apply {
            // Only the clicked item's id is put in the intent, under the key member_program_id.
            putExtra("member_program_id", obj.id)
        }
        owner.fragment.startActivity(programIntent)
    }
}
