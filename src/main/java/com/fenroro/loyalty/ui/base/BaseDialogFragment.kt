/*
 * Base dialog fragment that, on attach, keeps the host as baseActivity when the host is a
 * BaseActivity (otherwise it stays null) and gets dataManager from the application context.
 */
package com.fenroro.loyalty.ui.base

import android.content.Context

import androidx.fragment.app.DialogFragment

import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.mvvm.IDataManager

abstract class BaseDialogFragment : DialogFragment() {

    protected var baseActivity: BaseActivity? = null
    protected var dataManager: IDataManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            this.baseActivity = context
        }
        // Uses the application context, so the data manager doesn't hold a reference to the host
        // activity.
        dataManager = DataManager.getInstance(context.applicationContext)
    }

    companion object {
        private const val TAG = "BaseDialogFragment"
    }

}
