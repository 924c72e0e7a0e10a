package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.mvvm.DataManager
import com.fenroro.loyalty.ui.JoinInfoActivity
import com.fenroro.loyalty.ui.OfflineActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.join.program.list.AllProgramActivity
import com.fenroro.loyalty.ui.login.email.EmailLoginActivity
import com.fenroro.loyalty.ui.login.forgot.ForgotActivity
import com.fenroro.loyalty.ui.login.main.LoginActivity
import com.fenroro.loyalty.ui.login.password.ChangePasswordActivity
import com.fenroro.loyalty.ui.login.validation.EmailValidationActivity
import com.fenroro.loyalty.ui.setting.SettingActivity
import com.fenroro.loyalty.ui.splash.SplashActivity
import com.fenroro.loyalty.ui.verify.VerificationActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Helpers of the account, settings and rules tests: a clean install, dialogs, links and the stand-in's test hooks. */
internal object AccountKit {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = DataManager.getInstance(app).sharedPreferenceManager

    /** Follows the screens the app opens, also those it opens after a request comes back, to the last one. */
    fun follow(first: Activity): Activity {
        var screen = first
        while (true) {
            AppDriver.settleUntil(3000) { shadowOf(app).peekNextStartedActivity() != null }
            screen = AppDriver.next() ?: return screen
        }
    }

    /** From the launcher through the location to the e-mail check screen. */
    fun emailCheck(): Activity {
        val login = follow(AppDriver.launch())
        AppDriver.chooseLocation(login)
        AppDriver.click(login, R.id.btn_sign_in)
        return AppDriver.next()!!
    }

    /** The text of the alert now showing, once one shows. */
    fun alert(): String {
        check(AppDriver.settleUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<Button>(android.R.id.button1)?.isShown == true } == true }) { "no alert showed" }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /** Taps a button of the alert now showing (the positive one unless told). */
    fun press(button: Int = android.R.id.button1) {
        alert()
        ShadowDialog.getLatestDialog().findViewById<Button>(button).performClick()
        AppDriver.settle()
    }

    /** The last intent the app started, drained from the queue (for browser links). */
    fun lastStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    /** Opens [link] as the phone does: with the activity the manifest routes it to. */
    fun open(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return AppDriver.start(intent.setClassName(info.packageName, info.name))
    }

    /** A request to the stand-in: a path under the API root or a whole link; POST when there is a body. */
    fun stand(path: String, body: String? = null, token: String? = null): JSONObject {
        val c = URL(if (path.startsWith("http")) path else AppDriver.apiUrl + path).openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun outbox(email: String): JSONArray = stand("_dev/outbox?email=$email").getJSONArray("data")

    fun lastLink(email: String, kind: String): String =
        (outbox(email).length() - 1 downTo 0).map { outbox(email).getJSONObject(it) }.first { it.getString("kind") == kind }.getString("link")

    /** A new member who joined through the stand-in (password secret123) and has not verified the e-mail yet. */
    fun newMember(): String {
        val email = "member${System.nanoTime()}@example.com"
        val token = stand("auth/guest", "{}").getJSONObject("data").getString("token")
        stand("enrollments/guest", JSONObject(mapOf("first_name" to "Nadia", "last_name" to "Saleh", "email" to email,
            "mobile" to "0501112233", "password" to "secret123")).toString(), token)
        return email
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}

/** The start and account jobs (1–10), each from the launcher or the link that opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    private val kit = AccountKit

    @Before @After
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun appStartRoutesSignedInMemberAndEndsOnFirstConfigFailure() {
        AppDriver.signIn<Activity>()
        assertTrue(kit.follow(AppDriver.launch()) is HomePageActivity)
        // A first start whose config request fails (a session the stand-in no longer knows): the error, and its button ends the splash.
        AppDriver.newInstall()
        kit.prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        kit.prefs.token = "revoked"
        val splash: Activity = AppDriver.launch()
        assertEquals("Session expired. Please login again.", kit.alert())
        kit.press()
        assertTrue(splash is SplashActivity && splash.isFinishing)
    }

    @Test
    fun loginLandingShowsConfigAndLeadsOn() {
        val login = kit.follow(AppDriver.launch())
        assertTrue(login is LoginActivity)
        AppDriver.chooseLocation(login)
        assertTrue(login.findViewById<android.view.View>(R.id.login_footer_container).isShown)
        assertEquals("Rewards wherever you go", kit.text(login, R.id.text_tag_line))
        AppDriver.click(login, R.id.img_fb)
        assertEquals("https://facebook.example/fenroro", kit.lastStarted()?.dataString)
        AppDriver.click(login, R.id.btn_join)  // the config's join action 2: the programme list
        assertTrue(AppDriver.next<Activity>() is AllProgramActivity)
        AppDriver.click(login, R.id.btn_know_more)
        assertTrue(AppDriver.next<Activity>() is JoinInfoActivity)
        AppDriver.click(login, R.id.btn_sign_in)
        assertTrue(AppDriver.next<Activity>() is EmailValidationActivity)
    }

    @Test
    fun emailCheckAnswersEachAccountState() {
        val check = kit.emailCheck()
        for ((email, expected) in listOf("nobody@example.com" to app(R.string.msg_account_not_found),
                "lina@example.com" to app(R.string.msg_not_verified_account, "lina@example.com"),
                "karim@example.com" to app(R.string.msg_inactive_account))) {
            AppDriver.type(check, R.id.edit_email, email)
            AppDriver.click(check, R.id.btn_continue)
            assertEquals(email, expected, kit.alert())
            kit.press()
        }
        AppDriver.type(check, R.id.edit_email, "sara@example.com")
        AppDriver.click(check, R.id.btn_continue)
        val password: Activity = AppDriver.next()!!
        assertTrue(password is EmailLoginActivity)
        assertEquals("sara@example.com", kit.text(password, R.id.edit_email))
    }

    @Test
    fun verificationLinkOpensSignInWithItsEmail() {
        kit.follow(AppDriver.launch())  // the app has been opened once: it holds a guest token
        val email = kit.newMember()
        assertTrue(kit.open(kit.lastLink(email, "verify")) is EmailValidationActivity)
        val password: Activity = AppDriver.next()!!
        assertEquals(email, kit.text(password, R.id.edit_email))
        AppDriver.type(password, R.id.edit_password, "secret123")
        password.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        AppDriver.click(password, R.id.btn_sign_in)  // the stand-in signs in verified members only
        assertTrue(AppDriver.next<Activity>() is HomePageActivity)
    }

    @Test
    fun signInRefusesWrongPasswordThenSignsIn() {
        val check = kit.emailCheck()
        AppDriver.type(check, R.id.edit_email, "sara@example.com")
        AppDriver.click(check, R.id.btn_continue)
        val password: Activity = AppDriver.next()!!
        AppDriver.type(password, R.id.edit_password, "wrong-one")
        password.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        AppDriver.click(password, R.id.btn_sign_in)
        assertEquals("Invalid e-mail or password", kit.alert())
        kit.press()
        assertFalse(kit.prefs.isUserLoggedIn())
        AppDriver.type(password, R.id.edit_password, "secret123")
        AppDriver.click(password, R.id.btn_sign_in)
        assertTrue(AppDriver.next<Activity>() is HomePageActivity)
        assertTrue(kit.prefs.isUserLoggedIn())
    }

    @Test
    fun forgotPasswordSendsResetMail() {
        val check = kit.emailCheck()
        AppDriver.type(check, R.id.edit_email, "sara@example.com")
        AppDriver.click(check, R.id.btn_continue)
        val password: Activity = AppDriver.next()!!
        AppDriver.click(password, R.id.text_forgot)
        val forgot: Activity = AppDriver.next()!!
        assertEquals("sara@example.com", kit.text(forgot, R.id.edit_email))
        val sent = kit.outbox("sara@example.com").length()
        AppDriver.click(forgot, R.id.btn_reset)
        assertEquals("Password reset link has been sent to sara@example.com", kit.alert())
        assertEquals("reset", kit.outbox("sara@example.com").getJSONObject(sent).getString("kind"))
        kit.press()
        assertTrue(forgot.isFinishing)
        val again: Activity = AppDriver.start(Intent(kit.app, ForgotActivity::class.java))
        AppDriver.type(again, R.id.edit_email, "nobody@example.com")
        AppDriver.click(again, R.id.btn_reset)
        assertEquals(app(R.string.msg_account_not_found), kit.alert())
    }

    @Test
    fun memberWithoutPasswordSetsOneThroughTheMailedLink() {
        val check = kit.emailCheck()
        AppDriver.type(check, R.id.edit_email, "omar@example.com")
        AppDriver.click(check, R.id.btn_continue)
        kit.press()  // "Send" on the send-link dialog
        assertEquals("Password reset link has been sent to omar@example.com", kit.alert())
        val change = kit.open(kit.lastLink("omar@example.com", "reset"))
        assertTrue(change is ChangePasswordActivity)
        AppDriver.type(change, R.id.edit_password, "newpass7")
        AppDriver.type(change, R.id.edit_confirm_password, "newpass7")
        AppDriver.click(change, R.id.btn_reset)
        assertEquals(app(R.string.msg_pass_reset_success), kit.alert())
        kit.press()
        AppDriver.newInstall()  // AppDriver.signIn starts where no location is stored yet
        assertTrue(AppDriver.signIn<Activity>("omar@example.com", "newpass7") is HomePageActivity)
    }

    @Test
    fun verifiedPageShowsVerifiedThenFailedForAUsedLink() {
        val link = kit.lastLink(kit.newMember(), "verify")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(kit.app, VerificationActivity::class.java)
        val page: Activity = AppDriver.start(intent)
        AppDriver.settleUntil { kit.text(page, R.id.text_title).isNotEmpty() }
        assertEquals(app(R.string.verified_successfully), kit.text(page, R.id.text_title))
        val used: Activity = AppDriver.start(intent)
        AppDriver.settleUntil { kit.text(used, R.id.text_title).isNotEmpty() }
        assertEquals(app(R.string.error_verify_title), kit.text(used, R.id.text_title))
    }

    @Test
    fun logOutFromSettingsAndWhenTheSessionIsGone() {
        val home: Activity = AppDriver.signIn()
        AppDriver.click(home, R.id.nav_item_settings)
        val settings: Activity = AppDriver.next()!!
        assertTrue(settings is SettingActivity)
        AppDriver.click(settings, R.id.layout_logout)
        kit.press()  // Confirm
        assertTrue(kit.follow(settings) is LoginActivity)
        assertFalse(kit.prefs.isUserLoggedIn())
        // An expired token is refreshed and the member stays signed in.
        AppDriver.newInstall()
        AppDriver.signIn<Activity>()
        val token = kit.prefs.token
        kit.stand("_dev/expire-tokens", "{}")
        assertTrue(kit.follow(AppDriver.launch()) is HomePageActivity)
        assertTrue(kit.prefs.isUserLoggedIn() && kit.prefs.token != token)
        // A token the stand-in no longer knows cannot be refreshed: the member is signed out.
        kit.prefs.token = "revoked"
        assertTrue(kit.follow(AppDriver.launch()) is LoginActivity)
        assertFalse(kit.prefs.isUserLoggedIn())
    }

    @Test
    fun maintenanceShowsOfflineNotice() {
        AppDriver.signIn<Activity>()
        try {
            kit.stand("_dev/config", """{"status":0}""")
            val screen = kit.follow(AppDriver.launch())
            assertTrue(screen is OfflineActivity)
            assertEquals("The app is under maintenance. Please try again later", kit.text(screen, R.id.text_title))
        } finally {
            kit.stand("_dev/config", """{"status":1}""")
        }
    }

    private fun app(id: Int, vararg args: Any) = kit.app.getString(id, *args)
}
