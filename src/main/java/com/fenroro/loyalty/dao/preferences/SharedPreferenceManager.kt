/*
 * Keeps the signed-in session, user, venue, theme colours, location and notification settings in
 * one private preference file, each as a property over the base helper's typed get and put calls.
 * The token and FCM token properties throw on a missing or empty value instead of returning a
 * default, so callers must handle ApiServiceException. Login state is one int holding a
 * LoggedInMode type, written by setUserLoggedInMode and logOut and read by the isUserLoggedIn and
 * isGuestUser checks. Instances come from getInstance, which builds one lazily and returns the
 * same one afterwards.
 */
package com.fenroro.loyalty.dao.preferences

import android.content.Context
import android.graphics.Color

import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.network.ApiServiceException

class SharedPreferenceManager private constructor(context: Context) :
    BasePreferenceDataHelper(context, PREF_NAME) {

    // Token
    var token: String
        /**
         * A null and an empty stored value both count as no session; the 401 code marks it as an
         * expired login for the caller.
         */
        @Throws(Exception::class) get() {
            val token = getString(TOKEN, null)
            return when {
                !token.isNullOrEmpty() -> token
                else -> throw ApiServiceException("Session expired. Please login again.", 401)
            }
        }
        /**
         * An empty token is rejected with a plain Exception rather than stored, so this setter
         * never saves an empty token.
         */
        @Throws(Exception::class) set(token) {
            if (token.isNotEmpty())
                putString(TOKEN, token)
            else throw Exception("Invalid Token")
        }

    /**
     * Named for Java so it does not clash with the property setter; it goes through the same empty
     * check.
     */
    @JvmName("writeToken") fun setToken(token: String) { this.token = token }

    var appUserId: Int
        /**
         * Returns 0 when no id was saved.
         */
        @Throws(Exception::class) get() = getInt(PREF_APP_USER_ID, 0)
        @Throws(Exception::class) set(id) {
            putInt(PREF_APP_USER_ID, id)
        }

    /**
     * Falls back to Color.BLACK until a theme colour is saved; actionColor below does the same.
     */
    var primaryColor: Int
        get() = getInt(PREF_PRIMARY_COLOR, Color.BLACK)
        set(value) {
            putInt(PREF_PRIMARY_COLOR, value)
        }

    var actionColor: Int
        get() = getInt(PREF_ACTION_COLOR, Color.BLACK)
        set(value) {
            putInt(PREF_ACTION_COLOR, value)
        }

    @JvmName("readPrimaryColor") fun getPrimaryColor() = primaryColor
    @JvmName("readActionColor") fun getActionColor() = actionColor

    var preferredVenueId: Int
        get() = getInt(PREF_VENUE_ID, 0)
        set(id) {
            putInt(PREF_VENUE_ID, id)
        }

    @JvmName("readPreferredVenueId") fun getPreferredVenueId() = preferredVenueId
    @JvmName("writePreferredVenueId") fun setPreferredVenueId(id: Int) { preferredVenueId = id }


    var preferredVenueLogo: String?
        get() = getString(PREF_VENUE_LOGO, null)
        set(logo) {
            putString(PREF_VENUE_LOGO, logo)
        }

    @JvmName("writePreferredVenueLogo") fun setPreferredVenueLogo(logo: String?) { preferredVenueLogo = logo }


    /**
     * Defaults to LOGGED_OUT's type, so a fresh install reads as logged out.
     */
    val userLoggedInMode: Int
        get() = getInt(PREF_USER_LOGGED_IN_MODE, LoggedInMode.LOGGED_OUT.type)

    @JvmName("readUserLoggedInMode") fun getUserLoggedInMode() = userLoggedInMode

    /**
     * Only the mode is reset; the token, user id and all other keys stay in the file.
     */
    fun logOut() {
        putInt(PREF_USER_LOGGED_IN_MODE, LoggedInMode.LOGGED_OUT.type)
    }

    fun isUserLoggedIn(): Boolean {
        // The -1 default makes an unset mode match neither EMAIL nor GUEST; only EMAIL counts as
        // logged in, so a guest gets false here.
        val ordinal = getInt(PREF_USER_LOGGED_IN_MODE, -1)
        return ordinal == LoggedInMode.EMAIL.type
    }

    /**
     * Property form exposed to Java as userLoggedIn, delegating to the function above.
     */
    @get:JvmName("userLoggedIn") val isUserLoggedIn: Boolean get() = isUserLoggedIn()

    fun isGuestUser(): Boolean {
        return getInt(PREF_USER_LOGGED_IN_MODE, -1) == LoggedInMode.GUEST.type
    }


    var latitude: Float
        get() = getFloat(PREF_LATITUDE, 0.0f)
        set(value) {
            putFloat(PREF_LATITUDE, value)
        }

    var longitude: Float
        get() = getFloat(PREF_LONGITUDE, 0.0f)
        set(value) {
            putFloat(PREF_LONGITUDE, value)
        }

    // Location Address
    var locationAddress: String
        get() = getString(PREF_ADDRESS, null) ?: ""
        set(address) {
            // An empty string is stored as is, and the getter turns a missing key into an empty
            // string, so empty and unset read the same.
            putString(PREF_ADDRESS, address)
        }

    /**
     * Stores the enum's type value, which is what the read checks compare against.
     */
    @Throws(Exception::class)
    fun setUserLoggedInMode(userLoggedInMode: LoggedInMode) {
        putInt(PREF_USER_LOGGED_IN_MODE, userLoggedInMode.type)
    }

    // FCM Token
    var fcmToken: String
        /**
         * Null and empty read alike and throw with code 4; the setter rejects empty values with
         * the same error, so it never stores an empty FCM token.
         */
        @Throws(ApiServiceException::class, Throwable::class)
        get() = getString(PREF_FCM_TOKEN).takeUnless { it.isNullOrEmpty() }
            ?: throw ApiServiceException("Sync failed - Invalid Token", 4)
        set(value) = when {
            value.isNotEmpty() -> putString(PREF_FCM_TOKEN, value)
            else -> throw ApiServiceException("Sync failed - Invalid Token", 4)
        }

    // Is notification registered
    var isNotificationRegistered: Boolean
        get() = getBoolean(PREF_IS_NOTIFY_REGISTERED, false)
        set(isRegistered) {
            putBoolean(PREF_IS_NOTIFY_REGISTERED, isRegistered)
        }

    @JvmName("writeNotificationRegistered") fun setNotificationRegistered(isRegistered: Boolean) { isNotificationRegistered = isRegistered }

    var isTermChecked: Boolean
        get() = getBoolean(PREF_IS_TERM_CHECKED, false)
        set(isChecked) {
            putBoolean(PREF_IS_TERM_CHECKED, isChecked)
        }

    /**
     * Defaults to true, unlike the other flags, so notifications count as on until turned off.
     */
    var isNotificationEnabled: Boolean
        get() = getBoolean(PREF_IS_NOTIFICATION_ENABLED, true)
        set(isEnabled) {
            putBoolean(PREF_IS_NOTIFICATION_ENABLED, isEnabled)
        }

    @JvmName("readNotificationEnabled") fun isNotificationEnabled() = isNotificationEnabled
    @JvmName("writeNotificationEnabled") fun setNotificationEnabled(isEnabled: Boolean) { isNotificationEnabled = isEnabled }

    companion object {

        const val TOKEN = "token"
        private const val PREF_NAME = "com.fenroro.loyalty.app_preference"
        const val PREF_IS_NOTIFY_REGISTERED = "pref_is_notify_registered"
        const val PREF_USER_LOGGED_IN_MODE = "pref_user_logged_in_mode"
        const val PREF_LATITUDE = "pref_latitude"
        const val PREF_LONGITUDE = "pref_longitude"
        const val PREF_NOTIFY_FROM_DATE = "pref_notify_from_date"
        const val PREF_ADDRESS = "pref_loc_address"
        const val PREF_APP_USER_ID = "app_user_id"
        const val PREF_VENUE_ID = "pref_venue_id"
        const val PREF_VENUE_LOGO = "pref_venue_logo"
        const val PREF_UNIQUE_ID = "pref_unique_id"

        const val PREF_IS_TERM_CHECKED = "pref_is_term_checked"
        const val PREF_IS_NOTIFICATION_ENABLED = "pref_is_notification_enabled"
        const val PREF_FCM_TOKEN = "fcm_token"
        const val PREF_PRIMARY_COLOR = "pref_primary_color"
        const val PREF_ACTION_COLOR = "pref_action_color"
        const val PREF_SCREEN_IMAGE = "pref_screen_image"

        const val PREF_UNIQUE_FILE_NAME = "com.fenroro.loyalty.unique"


        /**
         * Volatile, so a thread that sees a non-null INSTANCE outside the lock also sees a fully
         * built object.
         */
        @Volatile
        private var INSTANCE: SharedPreferenceManager? = null

        @JvmStatic
        fun getInstance(context: Context): SharedPreferenceManager {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both passed the first check from each
            // building one. Only the first caller's context is used; later contexts are ignored.
            if (INSTANCE == null) {
                synchronized(SharedPreferenceManager::class) {
                    if (INSTANCE == null) INSTANCE = SharedPreferenceManager(context)
                }
            }
            return INSTANCE as SharedPreferenceManager
        }
    }
}
