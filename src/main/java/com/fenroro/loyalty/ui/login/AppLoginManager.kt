/*
 * Runs a login request and turns its reply into a call on ISocialCallBack. A subclass supplies the
 * Retrofit call, and this class enqueues it and maps the HTTP status to either a save step or an
 * error. On 200 or 201 the body is passed to onSaveUserDetail on a new background thread. That
 * result comes back to the main looper as a Handler message whose what is 200 or 500 and whose
 * bundle holds "MESSAGE". Errors raised while handling a status become ApiServiceException, are
 * recorded to Crashlytics and are reported through onErrorResponse.
 */
package com.fenroro.loyalty.ui.login

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.fenroro.loyalty.dao.db.AppDatabase
import com.fenroro.loyalty.dao.model.ErrorResponse
import com.fenroro.loyalty.dao.model.user.MemberLoginResponse
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * S is the request given to getService and R is the response body type; the class acts as its own
 * Retrofit Callback.
 */
abstract class AppLoginManager<S : Any, R : Any> constructor(
    protected val mContext: Activity,
    protected val mAppDatabase: AppDatabase,
    protected val mSharedPreferenceManager: SharedPreferenceManager,
    private val mSocialCallBack: ISocialCallBack
) : Callback<R> {

    interface ISocialCallBack {
        fun notVerified(message: String)
        fun onSuccessResponse(successMessage: String)
        fun onErrorResponse(errorMessage: String, statusCode: Int)
    }

    protected abstract fun getTag(): String
    protected abstract fun getService(request: S): Call<R>

    /**
     * Runs on a background thread; anything it throws is reported with code 500 and the
     * exception's message as the text.
     */
    @Throws(Exception::class)
    protected abstract fun onSaveUserDetail(r: R)

    /**
     * Anything thrown by this or unProcessEntity is logged and reported as a generic message with
     * code 500.
     */
    protected abstract fun unAuthorized(response: Response<R>)

    protected abstract fun unProcessEntity(response: Response<R>)

    protected fun registerToServer(request: S) {
        // Enqueuing is asynchronous, so the result arrives later through onResponse or onFailure.
        getService(request).enqueue(this)
    }

    override fun onResponse(call: Call<R>?, response: Response<R>?) {
        try {
            if (response == null)
                // A null response is reported with code 404 by the catch at the end of this
                // method.
                throw ApiServiceException("Something went wrong, Try again", 404)

            when (response.code()) {
                200, 201 -> {

                    // A success status with no body is reported with code 500.
                    val resSuccess: R = response.body()
                        ?: throw ApiServiceException("Something went wrong, Try again", 500)

                    onSuccessResponse(resSuccess)
                }

                401 -> {
                    try {
                        unAuthorized(response)
                    } catch (e: Exception) {
                        Log.e(getTag(), "####HTTP_UNAUTHORIZED - $e")
                        throw ApiServiceException("Something went wrong, Try again", 500)
                    }
                }
                // e-mail not verified
                412 -> {
                    // This passes an empty message and does not call onErrorResponse.
                    mSocialCallBack.notVerified("")
                }
                422 -> {
                    try {
                        unProcessEntity(response)
                    } catch (e: Exception) {
                        Log.e(getTag(), "####Unprocessed_entity - $e")
                        throw ApiServiceException("Something went wrong, Try again", 500)
                    }
                }

                // app / account deactivated
                503 -> {
                    try {
                        val errorBody = response.errorBody()?.string()
                        // fails unless the error body is valid JSON
                        JSONObject(errorBody)
                        val appStatus =
                            GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(
                                    errorBody,
                                    ErrorResponse::class.java
                                ).message
                        // The catch below rethrows this unchanged, so a parsed message wins; if
                        // the parsed message is null, the default text is used, both with code
                        // 503.
                        throw ApiServiceException(appStatus ?: "App status is in-active, Contact administrator", response.code())
                    } catch (e: Exception) {
                        if (e is ApiServiceException) throw e
                        else throw ApiServiceException("App status is in-active, Contact administrator", response.code())
                    }
                }

                else -> onErrorResponse("Something went wrong, Try again", response.code())
            }
        } catch (e: ApiServiceException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onErrorResponse(e.message.toString(), e.statusCode)
        }

    }

    override fun onFailure(call: Call<R>, t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
        t.printStackTrace()
        Log.d(getTag(), "####onFailure -> $t")
        // The message comes from ApiValidationUtil's result, but the code given to the callback is
        // 0 whatever exception arrived.
        val ex = ApiValidationUtil.validateApiException(t as Exception, "Could not sign in, Try again", 500)
        onErrorResponse(ex.message ?: "Could not sign in, Try again", 0)
    }

    private fun onSuccessResponse(a: R) {

        // The Handler is bound to the main looper, so the callback methods run on the UI thread
        // even though the save runs elsewhere.
        saveUserData(a, Handler(Looper.getMainLooper()) { msg ->
            val bundle = msg.data
            when (msg.what) {
                200 -> {
                    // The non-null assertion holds because saveUserData always puts "MESSAGE"
                    // before setting what to 200.
                    mSocialCallBack.onSuccessResponse(bundle.getString("MESSAGE")!!)
                }
                else -> {
                    // If the exception had no message, the stored null makes getString return the
                    // default text.
                    mSocialCallBack.onErrorResponse(
                        bundle.getString("MESSAGE", "Failed to save user details"),
                        msg.what
                    )
                }
            }
            false
        })
    }

    protected fun onErrorResponse(message: String, code: Int) {
        mSocialCallBack.onErrorResponse(message, code)
    }

    private fun saveUserData(
        r: R,
        handler: Handler
    ) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            // The bundle is attached before it is filled, and later puts still reach the message
            // because it is the same object.
            msg.data = bundle
            try {
                onSaveUserDetail(r)
                msg.what = 200
                bundle.putString("MESSAGE", "Logged in successfully")

                // The notification-registered flag is cleared only after a successful save.
                mSharedPreferenceManager.setNotificationRegistered(false)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                bundle.putString("MESSAGE", e.message)
                msg.what = 500
            }
            handler.sendMessage(msg)
        }).start()
    }

    protected fun validateError(registerResponse: MemberLoginResponse) {
        // The response argument is ignored; the text and code 0 are fixed. validateUnAuthError
        // likewise reports a fixed text with code 401.
        onErrorResponse("Registration Failed", 0)
    }

    protected fun validateUnAuthError(registerResponse: MemberLoginResponse) {
        onErrorResponse("Credentials not found, Please try again", 401)
    }

    /**
     * Joins the entries with newlines, so ["a", "b"] gives "a\nb", while null or an empty list
     * gives "".
     */
    private fun getErrorMessage(errors: List<String>?): String {
        if (errors == null)
            return ""
        var errorText = ""
        errors.forEachIndexed { i, s ->
            errorText += if (i == 0)
                s
            else
                "\n$s"
        }
        return errorText
    }
}
