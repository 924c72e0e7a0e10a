/*
 * Base class for the app's activities: it gives subclasses the shared IBaseView screen behaviour,
 * app config loading and location handling. onCreate must run first, because it fixes the font
 * scale and sets mContext and dataManager, which initAppConfig, showInfoDialog and forceLogOut
 * rely on. initAppConfig reads the AppConfig on an IO thread, caches it, and hands it to
 * onLoadAppConfig on the main thread, where the theme colours are stored. One LocationHelper is
 * created lazily and shared by every location method, and permission and activity results are
 * forwarded to it. Rx subscriptions are collected in compositeDisposable, which is disposed in
 * onDestroy.
 */
package com.fenroro.loyalty.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.google.firebase.iid.FirebaseInstanceId
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.dao.repository.DataRepository
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.location.ILocationListener
import com.fenroro.loyalty.helper.location.LocationHelper
import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper
import com.fenroro.loyalty.ui.OfflineActivity
import com.fenroro.loyalty.ui.splash.SplashActivity
import com.fenroro.loyalty.utils.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BaseActivity : AppCompatActivity(), IBaseView, ILocationListener {

    /**
     * Set to this activity in onCreate; it stays null before then, and showInfoDialog returns
     * early while it is null.
     */
    private var mContext: Context? = null
    /**
     * Assigned in onCreate, so reading it earlier (for example from a field initializer) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataManager: IDataManager
        protected set
    /**
     * The single progress dialog this activity shows; it is null whenever no dialog has been
     * created or after hideProgressDialog.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Disposed for good in onDestroy, so any subscription added after that is disposed at once.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Cache filled by the first successful initAppConfig; later calls reuse it without another
     * repository read.
     */
    private var appConfig: AppConfig? = null
    /**
     * Stays BLACK until onLoadAppConfig runs, so screens that read it before the config has loaded
     * get black.
     */
    var primaryColor = Color.BLACK
        private set
    var actionColor = Color.BLACK
        private set

    protected var locationHelper: LocationHelper? = null

    /**
     * Creates the shared helper on first use if it doesn't exist yet, so reading this property can
     * also construct the LocationHelper that permission and activity results are later forwarded
     * to.
     */
    val lastKnownLocation: MyLocation?
        get() {
            if (locationHelper == null) {
                locationHelper = LocationHelper(this, this)
            }

            return locationHelper!!.getLastKnownLocation()
        }

    init {
        // Vector drawables loaded from resources need this compat flag only on API levels below
        // 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before dataManager is set, and uses only this activity's own resources and window
        // service.
        adjustFontScale(resources.configuration)
        mContext = this
        dataManager = DataManager.getInstance(applicationContext)
    }

    /**
     * If the config is cached, onLoadAppConfig runs synchronously within this call; otherwise it
     * runs later on the main thread. On failure the activity finishes, so a screen that needs the
     * config is never left without it.
     */
    fun initAppConfig() {
        if (appConfig != null) {
            onLoadAppConfig(appConfig!!)
        } else {
            DataRepository.getInstance(dataManager).localAppConfig
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleCallbackWrapper<AppConfig>(this, compositeDisposable) {
                        override fun onSuccess(appConfigs: AppConfig) {
                            // The value is cached before the callback, so a second initAppConfig
                            // call takes the synchronous branch.
                            this@BaseActivity.appConfig = appConfigs
                            onLoadAppConfig(appConfig!!)
                        }

                        override fun onApiError(ex: ApiServiceException) {
                            Log.e(TAG, ex.errorMessage)
                            finish()
                        }
                    })
        }
    }

    /**
     * Subclasses that override this must call super, or primaryColor and actionColor keep their
     * BLACK default.
     */
    open fun onLoadAppConfig(appConfigs: AppConfig) {
        primaryColor = appConfigs.primaryColorInt
        actionColor = appConfigs.actionColorInt

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results are passed to the helper only if it already exists; if no location method has
        // run, the results are dropped.
        locationHelper?.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Pins text to the default size whatever font size the user has set in system settings. With
     * fontScale forced to 1.0 and a density of 2.0, scaledDensity becomes 1.0 × 2.0 = 2.0, so sp
     * units map to dp units.
     */
    private fun adjustFontScale(configuration: Configuration?) {
        if (configuration == null) {
            return
        }
        val resources = resources
        val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        if (resources != null) {
            @Suppress("DEPRECATION")
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            // Refreshes the metrics from the real display before they are written back with the
            // changed configuration.
            wm.defaultDisplay.getMetrics(metrics)
            @Suppress("DEPRECATION")
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Writes to the base context's resources, so later resource lookups in this activity
            // see the fixed scale.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Enables the up arrow; onOptionsItemSelected turns taps on it into a back press.
     */
    protected fun setUpToolbar(mToolbar: Toolbar) {
        setSupportActionBar(mToolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showToastMessage(messageId: Int, duration: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                // getString throws for an id that isn't a string resource; the error is printed
                // and no toast is shown.
                try {
                    Toast.makeText(this@BaseActivity, getString(messageId), duration).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })
    }

    override fun showToastMessage(message: String, duration: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                Toast.makeText(this@BaseActivity, message, duration).show()
            }
        })
    }

    /**
     * Only one progress dialog exists at a time: if it is already showing, only its text changes.
     * A null or empty message falls back to "Loading...". The dialog can't be cancelled by back or
     * by tapping outside, so only hideProgressDialog closes it.
     */
    override fun showProgressDialog(message: String?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                var message = message
                if (message == null || message.isEmpty()) {
                    message = "Loading..."
                }
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.setMessage(message)
                        return
                    }
                }

                dialog = ProgressDialog(this@BaseActivity)
                dialog!!.setMessage(message)
                dialog!!.setCancelable(false)
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.show()
            }
        })
    }

    override fun showProgressDialog(messageId: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                var message: String?
                try {
                    // getString throws if messageId is not a valid string resource
                    message = getString(messageId)
                } catch (ex: Exception) {
                    message = "Some error occurred"
                    Log.e(TAG, "####showProgressDialog " + ex.message)
                    ex.printStackTrace()
                }

                // The !! can't fail, because both the try and the catch assign message. The string
                // overload posts again, but runOnUiThread runs it at once when already on the UI
                // thread.
                showProgressDialog(message!!)
            }
        })
    }

    override fun getStringRes(resId: Int): String {
        return getString(resId)
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any?): String {
        return getString(resId, *formatArgs)
    }


    override fun showInfoDialog(message: String) {
        if (mContext == null)
            return

        // Doesn't show the dialog once the activity is finishing, because a dialog can't be
        // attached to a window that is going away.
        if ((mContext as Activity).isFinishing)
            return

        val dialog = AlertDialog.Builder(this)
                .setTitle("Info")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun hideProgressDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        // Reset even when the dialog wasn't showing, so the next showProgressDialog builds a fresh
        // dialog.
        dialog = null
    }

    override fun isNetworkConnected(): Boolean {
        return NetworkUtil.isInternetConnected(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }


    /**
     * Logout the user
     */
    override fun forceLogOut(message: String) {
        // The progress dialog is never cancelable; it stays up until the UI step below hides it.
        showProgressDialog(R.string.signing_out)
        // The storage, database and Firebase steps block, so they run on a plain background
        // thread.
        object : Thread() {
            override fun run() {
                // The steps run in this order, and the first one that throws skips the rest. The
                // catch still lets navigation to the splash screen go ahead, so the user always
                // leaves the current screen.
                try {
                    val sharedPreferenceManager = dataManager.sharedPreferenceManager
                    sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.LOGGED_OUT)
                    dataManager.appDatabase.userDao().clearRecords()
                    sharedPreferenceManager.logOut()
                    sharedPreferenceManager.isNotificationRegistered = false
                    // deleteInstanceId blocks while it does network I/O, which is another reason
                    // this runs off the main thread.
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                runOnUiThread(object : Runnable {
                    override fun run() {
                        hideProgressDialog()
                        val bundle = Bundle()
                        val intent = Intent(this@BaseActivity, SplashActivity::class.java)
                        intent.putExtras(bundle)
                        // These flags clear the whole task, so back can't return to any screen
                        // from the logged-in session.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                })
            }
        }.start()
    }

    /**
     * change offline mode
     */
    override fun offlineMode(message: String) {
        val bundle = Bundle()
        // OfflineActivity receives the message under the "err_message" key, and the task is
        // cleared as on logout.
        bundle.putString("err_message", message)
        val intent = Intent(this, OfflineActivity::class.java)
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onLocationFailed(message: String) {
        // The incoming message is ignored; the user always sees the same fixed text.
        showToastMessage("Location not found")
    }

    /**
     * Empty by default; subclasses override these callbacks to react to results from
     * locationHelper.
     */
    override fun onLocationUpdate(location: MyLocation) {

    }

    override fun onLocationFound(location: MyLocation) {

    }

    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request codes used by LocationHelper
        if (requestCode == LocationHelper.REQUEST_CHECK_SETTINGS || requestCode == LocationHelper.PLAY_SERVICES_RESOLUTION_REQUEST) {
            locationHelper?.onActivityResult(requestCode, resultCode)
        }
    }

    /**
     * The helper is built with this activity as its listener, so results come back through the
     * ILocationListener overrides above.
     */
    fun fetchHomeLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper(this, this)
        }

        locationHelper!!.getHomeLocation()
    }

    open fun getCurrentLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper(this, this)
        }

        locationHelper!!.getCurrentLocation()
    }

    companion object {
        private val TAG = BaseActivity::class.java.simpleName
    }

}
