/*
 * Base fragment that links itself to its host BaseActivity and gets the data manager when
 * attached. It then loads the AppConfig once, caches it and passes it to onLoadAppConfig, which
 * subclasses override. Its subscriptions are cleared, not disposed, when the view is destroyed, so
 * they can start again when the view is recreated. dataManager is set only in onAttach, so
 * initAppConfig must be called after attach.
 */
package com.fenroro.loyalty.ui.base

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.repository.DataRepository
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BaseFragment : Fragment() {

    /**
     * Stays null when the host activity is not a BaseActivity, and that null is then passed to
     * SingleCallbackWrapper in initAppConfig.
     */
    var baseActivity: BaseActivity? = null
        protected set
    protected lateinit var dataManager: IDataManager

    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Lives as long as the fragment instance, so after the view is recreated the cached config is
     * delivered synchronously.
     */
    private var appConfig: AppConfig? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            this.baseActivity = context
        }

        dataManager = DataManager.getInstance(context.applicationContext)
    }

    fun initAppConfig() {
        if (appConfig != null) {
            onLoadAppConfig(appConfig!!)
        } else {
            DataRepository.getInstance(dataManager).localAppConfig
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleCallbackWrapper<AppConfig>(baseActivity, compositeDisposable) {
                        override fun onSuccess(appConfigs: AppConfig) {
                            this@BaseFragment.appConfig = appConfigs
                            onLoadAppConfig(appConfig!!)
                        }

                        // Unlike BaseActivity, an error here is only logged; onLoadAppConfig is
                        // not called and the host stays open.
                        override fun onApiError(ex: ApiServiceException) {
                            Log.d(TAG, "####ApiServiceException - " + ex.errorMessage)
                        }
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() keeps the composite usable, so initAppConfig and other subscriptions work again
        // after the view is recreated.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    /**
     * Empty by default; subclasses override it to apply the loaded config.
     */
    open fun onLoadAppConfig(appConfigs: AppConfig){

    }

    /**
     * Empty by default; subclasses override it to react to a location they are given.
     */
    open fun updateLocation(location: MyLocation) {

    }

    companion object {

        private const val TAG = "BaseFragment"
    }

}
