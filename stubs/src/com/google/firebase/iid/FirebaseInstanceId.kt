// A stand-in for firebase-iid's FirebaseInstanceId, because the real one needs a configured FirebaseApp and Google's servers: the id and token are made and kept on the device.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64

class FirebaseInstanceId private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Completes with the kept id and token, making and saving both on first use.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(load())

    /**
     * Drops the id and its token, so the next request makes new ones.
     */
    fun deleteInstanceId() {
        synchronized(LOCK) { prefs.edit().remove(KEY_ID).remove(KEY_TOKEN).commit() }
    }

    private fun load(): InstanceIdResult = synchronized(LOCK) {
        var id = prefs.getString(KEY_ID, null)
        var token = prefs.getString(KEY_TOKEN, null)
        if (id == null || token == null) {
            id = randomText(8)
            token = id + ":" + randomText(96)
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit()
        }
        Result(id, token)
    }

    private data class Result(override val id: String, override val token: String) : InstanceIdResult

    companion object {
        private const val PREFS_NAME = "instance_id"
        private const val KEY_ID = "id"
        private const val KEY_TOKEN = "token"
        private val LOCK = Any()
        private val random = SecureRandom()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId {
            val application = checkNotNull(ActivityThread.currentApplication()) { "No application is running" }
            return FirebaseInstanceId(application)
        }

        private fun randomText(bytes: Int): String {
            val data = ByteArray(bytes)
            random.nextBytes(data)
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data)
        }
    }
}
