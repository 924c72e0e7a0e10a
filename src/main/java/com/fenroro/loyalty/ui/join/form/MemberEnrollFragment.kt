/*
 * Shows the message form for an existing member who is enrolling. Tapping submit hides the
 * keyboard and passes the typed message to submitByMember on the host EnrollFormActivity.
 */
package com.fenroro.loyalty.ui.join.form

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.textfield.TextInputEditText
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.ui.base.BaseFragment

class MemberEnrollFragment : BaseFragment() {
    /**
     * Set only when the host is an EnrollFormActivity; otherwise it stays null, and a submit tap
     * does nothing beyond hiding the keyboard.
     */
    private var enrollFormActivity: EnrollFormActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EnrollFormActivity)
            enrollFormActivity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enroll_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button = requireView().findViewById<CardButton>(R.id.btn_submit)
        // Tints the button with the host's actionColor, falling back to black when baseActivity is
        // null.
        button.updateCardBackgroundColor(baseActivity?.actionColor ?: Color.BLACK)
        button.setOnClickListener {
            hideSoftInput(it.context as Activity, it)
            enrollFormActivity?.run {
                val editMessages = requireView().findViewById<TextInputEditText>(R.id.edit_messages)
                // Reads the message field only at tap time, so whatever is typed at that moment is
                // what gets submitted.
                submitByMember(editMessages.text.toString())
            }

        }
    }

    companion object {
        /**
         * Defaults to an empty Bundle, so a fragment made here always has non-null arguments.
         */
        fun newInstance(bundle: Bundle = Bundle()): MemberEnrollFragment {
            val fragment = MemberEnrollFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
