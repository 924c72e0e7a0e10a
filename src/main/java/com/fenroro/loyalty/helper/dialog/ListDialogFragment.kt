/*
 * Shows a full-screen, non-cancelable dialog listing items in a RecyclerView, with an optional
 * title and an optional search field. The caller sets recyclerAdapter, title, searchHint and
 * searchVisibility before the view is created, because onViewCreated reads them only once.
 * onCreateDialog builds the window, and onStart then stretches it to fill the screen. Typed search
 * text goes straight to the adapter's filter. The clear button first empties the search text and,
 * when it is already blank, dismisses the dialog.
 */
package com.fenroro.loyalty.helper.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter

class ListDialogFragment : DialogFragment() {

    var recyclerAdapter: BaseRecyclerViewAdapter<*, *>? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var editSearch: EditText
    var searchVisibility = true
    var searchHint: String? = null
    var title: String? = null

    /**
     * The property setters already claim setTitle-style JVM signatures, so these explicit setters
     * are renamed to avoid a platform declaration clash.
     */
    @JvmName("writeTitle") fun setTitle(title: String?) { this.title = title }
    @JvmName("writeSearchHint") fun setSearchHint(hint: String?) { searchHint = hint }
    @JvmName("writeRecyclerAdapter") fun setRecyclerAdapter(adapter: BaseRecyclerViewAdapter<*, *>?) { recyclerAdapter = adapter }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_master_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached here once, so assigning recyclerAdapter after the view exists
        // does not reach the list.
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ListDialogFragment.context)
            adapter = recyclerAdapter
        }
        editSearch = requireView().findViewById<TextInputEditText>(R.id.edit_search).apply {
            // Falls back to the literal "Search" when no hint was given.
            hint = searchHint ?: "Search"
            visibility = if (searchVisibility) View.VISIBLE else View.GONE
        }
        // The watcher is attached only when the field is shown, so a hidden field never filters
        // the list.
        if (searchVisibility) {
            editSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    recyclerAdapter?.filter(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        val textTitle = requireView().findViewById<AppCompatTextView>(R.id.text_title)
        // A null or empty title hides the title view entirely.
        textTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        textTitle.text = title

        // Clears the search text first; closes the dialog once it is already empty
        view.findViewById<View>(R.id.img_clear).setOnClickListener {
            val searchText = editSearch.text.toString()
            // Whitespace-only text counts as empty, so a field holding "  " dismisses instead of
            // clearing.
            if (searchText.trim { it <= ' ' }.isNotEmpty()) {
                editSearch.setText(null)
            } else {
                dialog?.dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        // Back presses and outside touches are both disabled, so the clear button is the exit this
        // class offers.
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // The title feature has to be removed before any content is set on the window, which
            // is why it happens while the dialog is still being built.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            val params = window.attributes
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists, so the full-screen size is applied to
        // the live window.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private const val TAG = "ListDialogFragment"

        fun newInstance(): ListDialogFragment {
            val fragment = ListDialogFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
