package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.pm.PackageManager
import android.os.Looper
import com.fenroro.loyalty.dao.db.AppDatabase
import com.fenroro.loyalty.dao.preferences.AppSettingPreference
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.dao.repository.DataRepository
import com.fenroro.loyalty.helper.SingletonHolder
import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.network.CustomAuthenticator
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Starts the backend stand-in once per JVM and drives activities the way the phone does. */
object AppDriver {
    /** The stand-in's API root: started on a free port of this machine on first use. */
    val apiUrl: String by lazy {
        System.getProperty(API_PROPERTY) ?: run {
            val port = ServerSocket(0).use { it.localPort }
            val process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "$port")
                .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val deadline = System.currentTimeMillis() + 15_000
            while (runCatching { Socket("localhost", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline && process.isAlive) { "backend stand-in did not start" }
                Thread.sleep(100)
            }
            "http://localhost:$port/loyalty/v1/".also { System.setProperty(API_PROPERTY, it) }
        }
    }

    const val API_PROPERTY = "loyalty.api.url"

    /**
     * A new install: Robolectric keeps static fields from one test to the next, where a phone starts a
     * new process, so the app's singletons are dropped; then the stored preferences and members are wiped.
     */
    fun newInstall() {
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        listOf(DataManager, DataRepository, AppSettingPreference, CustomAuthenticator).forEach { holder ->
            val type = holder.javaClass.enclosingClass
            val constructor = type.declaredConstructors.single { it.parameterCount == 1 }.apply { isAccessible = true }
            instance.set(holder, null)
            creator.set(holder, { arg: Any? -> constructor.newInstance(arg) })
        }
        SharedPreferenceManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        AppDatabase.destroyInstance()
        val dm = DataManager.getInstance(RuntimeEnvironment.getApplication())
        dm.sharedPreferenceManager.removeAll()
        dm.appSettingPreference.removeAll()
        Thread { dm.appDatabase.userDao().clearRecords() }.apply { start(); join() }
    }

    /** Runs the main looper, letting background requests come back, for about [millis]. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [done] holds or [millis] pass; returns whether it held. */
    fun settleUntil(millis: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Starts the activity of [intent] as the system would, and settles. */
    fun <T : Activity> start(intent: Intent): T {
        apiUrl
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().visible().get().also { settle() }
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the phone's launcher does. */
    fun <T : Activity> launch(): T {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return start(intent)
    }

    /** Follows the last of the app's own activities that it started since the previous call, if any. */
    fun <T : Activity> next(): T? {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        while (true) {
            val started = shadowOf(context).nextStartedActivity ?: break
            if (started.component == null) context.packageManager.resolveActivity(started, 0)?.activityInfo?.let {
                started.setClassName(it.packageName, it.name)
            }
            if (started.component?.packageName == context.packageName) intent = started
        }
        return intent?.let { start(it) }
    }

    /** Taps the view [id] of [activity] and settles. */
    fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<android.view.View>(id)
        check(view.performClick() || view.hasOnClickListeners()) { "nothing listens to ${activity.resources.getResourceEntryName(id)}" }
        settle()
    }

    /** Types [text] into the text field [id] of [activity]. */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<android.widget.EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers the location permission that [activity] asked for with a refusal, and picks the place
     * matching [place] on the change-location screen it then opens; the result goes back to [activity].
     */
    fun chooseLocation(activity: Activity, place: String = "Dubai Mall") {
        shadowOf(activity).lastRequestedPermission?.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
                IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            settle(300)
        }
        val request = shadowOf(activity).nextStartedActivityForResult
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        val change: Activity = start(request.intent)
        type(change, R.id.edit_search, place)
        click(change, R.id.img_search)
        val list = change.findViewById<RecyclerView>(R.id.rv_location)
        settleUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        settleUntil { change.isFinishing }
        val result = shadowOf(change)
        shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
        settle(300)
    }

    /** From the launcher to the login landing as a guest, the location chosen. */
    fun landing(): Activity = launch<Activity>().let { next<Activity>()!! }.also { chooseLocation(it) }

    /** From the login landing's Sign in to the e-mail check screen. */
    fun emailCheck(): Activity = landing().let { click(it, R.id.btn_sign_in); next()!! }

    /** From the launcher to the main screen: location, Sign in, e-mail, password. */
    fun <T : Activity> signIn(email: String = "sara@example.com", password: String = "secret123"): T {
        val check = emailCheck()
        type(check, R.id.edit_email, email)
        click(check, R.id.btn_continue)
        val passwordScreen: Activity = next()!!
        type(passwordScreen, R.id.edit_password, password)
        passwordScreen.findViewById<android.widget.CheckBox>(R.id.check_terms).isChecked = true
        click(passwordScreen, R.id.btn_sign_in)
        return next()!!
    }

    /** Saves a picture of [activity]'s window. */
    fun snapshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
