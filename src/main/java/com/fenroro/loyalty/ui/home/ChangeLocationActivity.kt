/*
 * Lets the user pick a location and returns it to the calling screen as an activity result. A
 * typed keyword becomes a Places autocomplete request whose predictions fill the recycler adapter.
 * Tapping the current-location row runs a fixed chain. First it checks the runtime permission,
 * then the location settings (with a possible system resolution dialog), then it starts fused
 * location updates through a shared callback. Results come back through onLocationFound or
 * onLocationFailed. buildLocationSettingRequest must run before checkLocationSetting, and
 * mRequestingLocationUpdates tracks whether updates are active so onDestroy can remove them.
 */
package com.fenroro.loyalty.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.location.LocationHelper
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.ControlUtil
import com.fenroro.loyalty.utils.DrawableUtil
import com.fenroro.loyalty.utils.PermissionUtil
import com.fenroro.loyalty.utils.StyleUtil

/**
 * Hosts two ways to choose a location, search and device position, and finishes with RESULT_OK
 * plus the location, or RESULT_CANCELED on back.
 */
class ChangeLocationActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which onLocationFound puts the chosen location in the result intent;
         * callers must read it with this same key.
         */
        const val MY_LOCATION_DATA = "my_location"
        private const val TAG = "ChangeLocationActivity"
        internal val PLACE_FIELDS = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
        /**
         * Matched in onRequestPermissionsResult to tell this screen's permission request apart
         * from others.
         */
        private const val REQ_LOCATION_PERMISSION = 101
    }

    /**
     * Created in onCreate; nullable, so searchLocation uses safe calls on it.
     */
    internal var mPlacesClient: PlacesClient? = null

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutCurrentLocation: ViewGroup
    private lateinit var rvLocation: RecyclerView
    private lateinit var editSearch: EditText

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var mSettingsClient: SettingsClient
    private lateinit var mLocationRequest: LocationRequest
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    /**
     * Set true only when requestLocationUpdates completes, and false after removal or an unfixable
     * settings failure; stopLocationUpdates reads it to skip removal.
     */
    private var mRequestingLocationUpdates: Boolean = false

    private var mAdapter: AutoCompletePlaceAdapter? = null
    private val onRecyclerViewClickListener = RecyclerViewClickListener(this)

    /**
     * One instance is kept so removeLocationUpdates receives the very callback that was passed to
     * requestLocationUpdates; a new instance would not be removed.
     */
    private val mLocationCallback = LocationCallbackImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_location)
        StyleUtil.statusBarLightMode(this, true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // The Places SDK must be initialized with the key before createClient is called.
        Places.initialize(applicationContext, getString(R.string.place_api_key))
        mPlacesClient = Places.createClient(this)

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mSettingsClient = LocationServices.getSettingsClient(this)
        // Must run before any checkLocationSetting call, which dereferences
        // mLocationSettingsRequest with !!.
        buildLocationSettingRequest()

        coordinatorLayout = findViewById(R.id.change_location_content)
        progressBar = findViewById(R.id.progress_bar)

        layoutCurrentLocation = findViewById(R.id.layout_current_location)
        layoutCurrentLocation.setOnClickListener { onClickCurrentLocation() }

        // Built before the recycler is configured, so the adapter already holds the click listener
        // when it is attached.
        mAdapter = AutoCompletePlaceAdapter(this, onRecyclerViewClickListener)
        rvLocation = findViewById(R.id.rv_location)
        ControlUtil.setUpLinearRecyclerView(rvLocation, true)
        rvLocation.adapter = mAdapter

        val imgSearch = findViewById<AppCompatImageView>(R.id.img_search)
        imgSearch.background = DrawableUtil.getShapeDrawable(
            floatArrayOf(0f, 0f, 14f, 14f, 14f, 14f, 0f, 0f),
            ColorUtil.getAttributeColor(this, R.attr.colorAccent)
        )
        // Unlike the keyboard action below, this button passes the trimmed text on without
        // checking that it is empty.
        imgSearch.setOnClickListener {
            hideSoftInput(it)
            val name = editSearch.text.toString().trim()
            searchLocation(name)
        }

        // Assigned after the button listener above is set; that is fine because the listener only
        // reads editSearch on a click, after onCreate has finished.
        editSearch = findViewById(R.id.edit_search)
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            val name = editSearch.text.toString().trim()
            // Any other action or empty text returns false, so the default editor handling still
            // runs.
            if (name.isNotEmpty() && actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput(v)
                searchLocation(name)
                return@setOnEditorActionListener true
            }
            false
        }
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        val primaryColorInt = appConfig.getPrimaryColorInt()

        // post queues the runnable on the view's message queue, so the colour is applied on the UI
        // thread after the current layout pass.
        coordinatorLayout.post(OnLoadAppConfigRunnable(this, primaryColorInt))
    }

    fun searchLocation(keyword: String) {
        // A fresh session token on every search makes each search its own autocomplete session.
        val token = AutocompleteSessionToken.newInstance()
        // Predictions are restricted to the single country code "AE".
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountry("AE")
            .setSessionToken(token).setQuery(keyword)
            .build()

        setProgressVisibility(true)
        mPlacesClient?.findAutocompletePredictions(request)
            ?.addOnSuccessListener { response ->
                setProgressVisibility(false)
                // Predictions are handed straight to the adapter; the progress bar is hidden first
                // on both success and failure.
                mAdapter?.addItems(response.autocompletePredictions)
            }
            ?.addOnFailureListener { exception ->
                setProgressVisibility(false)
                // An ApiException's status code is mapped through getErrorMessage, so 9013 shows
                // "No result was found for the given request."; any other exception shows the
                // plain default text.
                if (exception is ApiException) {
                    Log.e(TAG, "####Place not found: ${exception.statusCode}")

                    val message =
                        getErrorMessage(exception.statusCode, "place not found")
                    showSnackBarMessage(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)

                } else {
                    showSnackBarMessage(coordinatorLayout, "place not found", Snackbar.LENGTH_INDEFINITE)
                }
            }
    }

    private fun setProgressVisibility(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Before Android M, location permission is granted at install, so only M and later are
     * checked. This is also the re-entry point after a permission grant and after the settings
     * dialog is accepted.
     */
    private fun onClickCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            requestPermission()
        } else {
            checkLocationSetting()
        }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQ_LOCATION_PERMISSION
        )
    }

    private fun provideRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    private fun checkLocationSetting() {
        // On success a progress dialog opens and updates start. On failure the exception is
        // recorded to Crashlytics and then dispatched on its status code.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest!!)
            .addOnSuccessListener(this) {
                Log.i(TAG, "####All location settings are satisfied. - $it")
                showProgressDialog("Fetching Current Location")
                startLocationUpdates()
            }
            .addOnFailureListener(this) {
                FirebaseCrashlytics.getInstance().recordException(it)
                val errorCode = (it as ApiException).statusCode

                when (errorCode) {
                    // The system dialog's outcome returns through onActivityResult with
                    // REQUEST_CHECK_SETTINGS, which restarts the flow from onClickCurrentLocation.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i(TAG, "####Location settings are not satisfied. Attempting to upgrade location settings ")
                        try {
                            val rae = it as ResolvableApiException
                            // The request code must match the branch in onActivityResult that
                            // retries after the user accepts.
                            rae.startResolutionForResult(this, LocationHelper.REQUEST_CHECK_SETTINGS)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.i(TAG, "####PendingIntent unable to execute request.")
                        }

                    }
                    // Only a log and a flag reset happen here; the user sees nothing. Status codes
                    // other than these two fall through with no action.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings."
                        Log.e(TAG, "####errorMessage -> $errorMessage")

                        mRequestingLocationUpdates = false
                    }
                }
            }
    }

    private fun buildLocationSettingRequest() {
        // 1000 * 10 gives a 10 000 ms update interval, and the fastest interval is half of that, 5
        // 000 ms.
        val interval: Long = 1000 * 10
        val fastestInterval: Long = 1000 * 10 / 2

        mLocationRequest = LocationRequest().apply {
            this.interval = interval
            this.fastestInterval = fastestInterval
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder()
        // The settings request holds only this high-accuracy request, so the settings check asks
        // for whatever that accuracy needs.
        mLocationSettingsRequest = builder.addLocationRequest(mLocationRequest).build()
    }

    private fun startLocationUpdates() {
        // This is called from the settings success listener on the main thread, so
        // Looper.myLooper() delivers callbacks on the main looper.
        mFusedLocationProviderClient?.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback,
            Looper.myLooper()
        )?.addOnCompleteListener {
            // The complete listener runs whether the request task succeeded or failed, so the flag
            // becomes true in both cases.
            mRequestingLocationUpdates = true
        }
    }

    /**
     * Public, and called from onDestroy; the guard avoids a removal call when updates were never
     * started.
     */
    fun stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            return
        }

        mFusedLocationProviderClient?.removeLocationUpdates(
            mLocationCallback
        )?.addOnCompleteListener(
            this
        ) {
            // The flag is cleared only when the removal task completes, on a listener scoped to
            // this activity.
            mRequestingLocationUpdates = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_LOCATION_PERMISSION -> {
                // The platform delivers empty result arrays when the permission interaction is
                // cancelled, so nothing happens then.
                if (grantResults.isNotEmpty()) {

                    // Check if the only required permission has been granted
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Re-entering after the grant moves the flow on to the settings check.
                        onClickCurrentLocation()
                    } else {

                        // The rationale call returns true after an earlier plain denial and false
                        // once the user has chosen not to be asked again. That false case takes
                        // the snackbar branch instead.
                        if (provideRationale()) {
                            // Explain why the permission is needed and offer to ask again
                            AlertDialog.Builder(this)
                                .setTitle("Location Permission Required")
                                .setMessage(R.string.permission_rationale)
                                .setPositiveButton(R.string.retry) { _, _ ->
                                    requestPermission()
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .create().apply {
                                    // Cancelling is disabled, so the dialog only closes through
                                    // Retry or Cancel.
                                    setCancelable(false)
                                    setCanceledOnTouchOutside(false)
                                    show()
                                }
                        } else {

                            showSnackBarMessage(
                                coordinatorLayout,
                                "Permission Denied, You cannot access location data.",
                                Snackbar.LENGTH_INDEFINITE,
                                PermissionDeniedAction(this)
                            )

                        }
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The duration defaults to LENGTH_LONG. When an action lambda is given, the action text colour
     * is set first and the lambda then receives the snackbar to attach its own action before it is
     * shown.
     */
    private fun showSnackBarMessage(
        view: View, message: String, duration: Int = Snackbar.LENGTH_LONG,
        action: ((bar: Snackbar) -> Unit)? = null
    ) {
        val snackBar = Snackbar.make(view, message, duration)
        // snackbar_text is the Material snackbar's message view; its text is forced to white.
        val txtView = snackBar.view.findViewById<TextView>(R.id.snackbar_text)
        txtView.setTextColor(Color.WHITE)
        if (action != null) {
            snackBar.setActionTextColor(
                ColorUtil.getAttributeColor(
                    this,
                    R.attr.colorAccent
                )
            )
            action.invoke(snackBar)
        }
        snackBar.show()
    }

    override fun onLocationFound(location: MyLocation) {
        // The progress dialog opened in checkLocationSetting is closed before the result is
        // returned.
        hideProgressDialog()
        val intent = Intent()
        intent.putExtra(MY_LOCATION_DATA, location)
        // RESULT_OK with the location extra is set before finish so the caller receives it.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onLocationFailed(message: String) {
        hideProgressDialog()
        // The screen stays open, and the indefinite snackbar keeps the message visible until
        // dismissed.
        showSnackBarMessage(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
    }

    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        hideProgressDialog()
        showSnackBarMessage(
            coordinatorLayout,
            message,
            Snackbar.LENGTH_INDEFINITE,
            LocationPermissionDeniedAction(this)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button goes through onBackPressed, so RESULT_CANCELED is set as well.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The lint check is suppressed because the REQUEST_CHECK_SETTINGS branch does not call super.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            LocationHelper.REQUEST_CHECK_SETTINGS -> {
                // Only RESULT_OK and RESULT_CANCELED are handled; other result codes do nothing.
                when (resultCode) {
                    Activity.RESULT_OK -> {

                        Log.i(TAG, "User agreed to make required location settings changes.")

                        // The flow restarts from the permission check rather than calling
                        // startLocationUpdates directly, so the permission and settings are
                        // verified again.
                        onClickCurrentLocation()
                    }
                    Activity.RESULT_CANCELED -> {

                        // Nothing further happens; the screen stays open for search or another
                        // tap.
                        Log.i(TAG, "####User chose not to make required location settings changes.")
                    }

                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroy() {
        // Updates still running when the screen closes before a fix arrives are removed here.
        stopLocationUpdates()
        // Updates are stopped before the superclass tears down the activity.
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Codes 9010 to 9013 get fixed texts; any other code returns defaultMessage unchanged, e.g.
     * "place not found" from searchLocation.
     */
    fun getErrorMessage(statusCode: Int, defaultMessage: String): String {
        var errorMessage = defaultMessage
        when (statusCode) {
            9010 ->
                errorMessage = "Sorry, Cannot access search location, Try Again later"

            9011 ->
                errorMessage = "The Places API has not been enabled in the Cloud console."

            9012 ->
                errorMessage = "The request is invalid due to a missing or invalid argument."

            9013 ->
                errorMessage = "No result was found for the given request."

        }

        return errorMessage
    }

}
