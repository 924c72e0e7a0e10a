/*
 * Collects an email address during enrollment. The continue button hides the keyboard, clears any
 * earlier error, and checks the text with ValidationUtil. A valid address goes to the host
 * EnrollFormActivity, and an invalid one shows an inline error. The host is captured in onAttach.
 * If the fragment is attached to any other activity, valid addresses go nowhere. The view fields
 * are bound in onViewCreated before the click listener can run.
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
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.ui.base.BaseFragment
import com.fenroro.loyalty.utils.ValidationUtil

class EmailValidationFragment : BaseFragment() {


    private var enrollFormActivity : EnrollFormActivity? = null
    private lateinit var tilEmail : TextInputLayout
    private lateinit var editEmail: TextInputEditText

    companion object {
        /**
         * Without an argument, the fragment gets an empty Bundle, so arguments is never null after
         * creation.
         */
        fun newInstance(bundle: Bundle = Bundle()) : EmailValidationFragment{
            return EmailValidationFragment()
                .apply { arguments = bundle }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null for other hosts, which turns the later validateEmail call into a no-op.
        if (context is EnrollFormActivity) this.enrollFormActivity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.fragment_enroll_email_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tilEmail = requireView().findViewById(R.id.til_email)
        editEmail = requireView().findViewById(R.id.edit_email)

        requireView().findViewById<CardButton>(R.id.btn_continue).apply {
            // Falls back to black when there is no base activity or it has no action color.
            updateCardBackgroundColor(baseActivity?.actionColor ?:Color.BLACK )
            setOnClickListener {
                (it.context as Activity).hideSoftInput(it)
                // Clears the previous message first, so a corrected entry does not keep the stale
                // error.
                tilEmail.error = null

                val email = editEmail.text.toString()

                if( ValidationUtil.validateEmail(email) ) {
                    enrollFormActivity?.validateEmail(email)
                }else
                    tilEmail.error = getString(R.string.err_invalid_email)
            }
        }
    }

}
