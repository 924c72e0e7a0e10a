package com.fenroro.loyalty.ui.entity.filter

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.ui.base.BaseDialogFragment

/**
 * Dialog fragment class for displaying tag entity filters.
 * This class extends base dialog fragment class and display
 * a dialog with all tag information.
 */
class EntityFilterDialogFragment : BaseDialogFragment() {

    private lateinit var expandableListView: ExpandableListView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    var filterTitle: String? = null
    var filterSubTitle: String? = null

    /**
     * This is called only with a non-empty selection. The dialog does not dismiss itself after
     * invoking it.
     */
    var filterCallback: ((List<EntityTypeData>) -> Unit)? = null
    /**
     * This must be assigned before the dialog is created. initView reads it, and an unset value
     * throws.
     */
    lateinit var categoryDetails: List<EntityTypeData>

    // Filter adapter
    private lateinit var mFilterAdapter: FilterExpandableAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws if the fragment is not attached to a base activity.
        val mDialog = Dialog(baseActivity!!, R.style.DialogFragment)
        // Outside taps and back presses cannot dismiss the dialog, so btnClose is the only way to
        // close it here.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)

        // Decide on input mode settings for the dialog's subsidiary windows
        // in case the dialog being displayed doesn't need to interact
        // with any of them.
        val window = mDialog.window
        // requestFeature must run before setContentView below, or the platform throws.
        if (window != null) {
            // The keyboard starts hidden, and the window resizes when it appears so the buttons
            // stay reachable.
            window.setSoftInputMode(SOFT_INPUT_STATE_HIDDEN or
                    SOFT_INPUT_ADJUST_RESIZE)
            // Remove previous title bar from the top of dialog.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Setting the layout for the dialog window.
        val inflater = baseActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // This is inflated without a parent, so the root's layout params are dropped and onStart
        // sizes the window.
        val childView = inflater.inflate(R.layout.fragment_filter_dialog, null)
        initView(childView)

        // Set the layout for the window.
        mDialog.setContentView(childView)
        return mDialog
    }

    /**
     * Initializing view for the filter dialog.
     * @param view View layout object.
     */
    private fun initView(view: View) {
        // This falls back to black when there is no base activity or primary color.
        val primaryColor = baseActivity?.primaryColor ?: Color.BLACK

        expandableListView = view.findViewById(R.id.list)
        textTitle = view.findViewById(R.id.text_filter_title)
        textSubTitle = view.findViewById(R.id.text_filter_sub_title)

        val btnFilter: AppCompatButton = view.findViewById(R.id.btn_filter)
        btnFilter.setTextColor(primaryColor)
        btnFilter.setOnClickListener{ onClickFilter() }

        val btnReset: AppCompatButton = view.findViewById(R.id.btn_reset)
        btnReset.setTextColor(primaryColor)
        btnReset.setOnClickListener {
            // This clears the adapter's selection only and does not invoke filterCallback.
            mFilterAdapter.resetSelection()
        }

        val btnClose: AppCompatButton = view.findViewById(R.id.btn_close)
        btnClose.setOnClickListener { dialog?.dismiss() }

        // A null filterTitle falls back to the default tag-filter title.
        textTitle.text = filterTitle ?: resources.getString(R.string.filter_entity_by_tags)
        textSubTitle.text = filterSubTitle

        val tempList = ArrayList<EntityTypeData>(categoryDetails)
        categoryDetails.forEachIndexed { index, entityTypeData ->
            if(entityTypeData.id == 0)
                tempList.remove(entityTypeData)
        }

        // Creating adapter for the filter list.
        mFilterAdapter = FilterExpandableAdapter(baseActivity!!, tempList)
        mFilterAdapter.primaryColor = primaryColor
        expandableListView.setAdapter(mFilterAdapter)
        expandableListView.setOnGroupCollapseListener {}
        expandableListView.setOnGroupExpandListener{}
        // Returning false keeps the list's default expand and collapse behaviour on group taps.
        expandableListView.setOnGroupClickListener{parent, v, groupPosition, id ->
            false
        }
    }

    /**
     * Click listener method call which is set to filter button.
     * After button click, callback method will be called along with
     * selected tags information.
     */
    private fun onClickFilter() {
        val selectedTags = mFilterAdapter.getSelectedEntityTypes()
        // With an empty selection, the user gets a toast, the callback is skipped and the dialog
        // stays open.
        if(selectedTags.isEmpty()) {
            baseActivity?.run {
                toast("Select at-least a tag")
            }
            return
        }
        filterCallback?.invoke(selectedTags)
    }

    companion object {
        /**
         * Method to return a new instance of the filter dialog.
         * @return Instance of @EntityFilterDialogFragment
         */
        @JvmStatic
        fun newInstance() = EntityFilterDialogFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null)
        {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // The window is stretched to fill the screen in both directions once the dialog has
            // started.
            dialog.window?.setLayout(width, height)
        }
    }
}
