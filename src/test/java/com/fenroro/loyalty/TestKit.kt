package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.mvvm.DataManager
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The job tests' helpers beside AppDriver: the stand-in's API and mails, alerts, what screens show, the screens opened. */
internal object TestKit {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = DataManager.getInstance(app).sharedPreferenceManager

    /** A request to the stand-in as a client of its own: a path under the API root or a whole link; POST when there is a body. */
    fun api(path: String, body: String? = null, token: String? = null, method: String = if (body == null) "GET" else "POST"): JSONObject {
        val c = URL(if (path.startsWith("http")) path else AppDriver.apiUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun outbox(email: String): JSONArray = api("_dev/outbox?email=$email").getJSONArray("data")

    /** The link of the last mail of [kind] ("verify", "reset") the stand-in sent to [email]. */
    fun lastLink(email: String, kind: String): String = outbox(email).let { mails ->
        (mails.length() - 1 downTo 0).map { mails.getJSONObject(it) }.first { it.getString("kind") == kind }.getString("link")
    }

    private fun guestToken() = api("auth/guest", "{}").getJSONObject("data").getString("token")

    /** A new member who joined through the stand-in as a guest; with [verify], the mailed link followed too. */
    fun newMember(email: String = "member${System.nanoTime()}@example.com", password: String = "secret123", verify: Boolean = false): String {
        api("enrollments/guest", JSONObject().put("first_name", "Nadia").put("last_name", "Saleh").put("email", email)
            .put("mobile", "0501112233").put("password", password).toString(), guestToken())
        if (verify) api(lastLink(email, "verify"), "{}")
        return email
    }

    /** The stand-in's answer to a member's sign-in: its data (token, member) and metadata (balances). */
    fun signInAnswer(email: String = "sara@example.com", password: String = "secret123"): JSONObject =
        api("auth/login", JSONObject().put("email", email).put("password", password).toString(), guestToken())

    fun memberToken(email: String, password: String): String = signInAnswer(email, password).getJSONObject("data").getString("token")

    /** The text of the alert now showing, once one shows. */
    fun alert(): String {
        check(AppDriver.settleUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<Button>(android.R.id.button1)?.isShown == true } == true }) { "no alert showed" }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /** Taps the positive button of the alert now showing. */
    fun press() {
        alert()
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        AppDriver.settle()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The texts [view] shows on screen, depth first. */
    fun shown(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of [list] once it has some, each scrolled into view in turn. */
    fun rows(list: RecyclerView): Sequence<View> {
        AppDriver.settleUntil { list.childCount > 0 }
        AppDriver.settle(300)
        return (0 until list.adapter!!.itemCount).asSequence().map {
            list.scrollToPosition(it)
            AppDriver.settle(50)
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    fun row(list: RecyclerView, text: String): View = rows(list).first { text in shown(it) }

    /** Taps the view [id] inside [row] (or the row itself) and settles. */
    fun tap(row: View, id: Int) {
        (row.findViewById<View>(id) ?: row).performClick()
        AppDriver.settle()
    }

    /** Picks [text] in the list dialog ("master-dialog") the screen shows. */
    fun pick(activity: FragmentActivity, text: String) {
        val fm = activity.supportFragmentManager
        AppDriver.settleUntil { (fm.findFragmentByTag("master-dialog") as? DialogFragment)?.view != null }
        tap(row(fm.findFragmentByTag("master-dialog")!!.requireView().findViewById(R.id.recycler_view), text), R.id.master_item_container)
    }

    /** The screens started since the last look, oldest first (the shadow hands them back newest first). */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** Follows the screens the app opens, also those it opens after a request comes back, to the last one. */
    fun follow(first: Activity): Activity {
        var screen = first
        while (true) {
            AppDriver.settleUntil(3000) { shadowOf(app).peekNextStartedActivity() != null }
            screen = AppDriver.next() ?: return screen
        }
    }

    /** Opens [link] as the phone does: with the activity the manifest routes it to. */
    fun open(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return AppDriver.start(intent.setClassName(info.packageName, info.name))
    }
}
