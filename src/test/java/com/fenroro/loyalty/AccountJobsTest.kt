/*
 * Robolectric tests that drive the app's start, sign-in, password, verification and sign-out
 * screens end to end through AppDriver and TestKit, against a backend the tests can query and
 * adjust. AppDriver.newInstall runs before and after every test. A test reads the open alert with
 * kit.alert, answers it with kit.press, and follows started screens with AppDriver.next or
 * kit.follow. Mail sent by the backend is read through kit.outbox and kit.lastLink, and backend
 * behaviour is changed through the _dev endpoints of kit.api.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import com.fenroro.loyalty.dao.model.login.LoggedInMode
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start and account jobs (1–10), each from the launcher or the link that opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    private val kit = TestKit

    /**
     * One method carries both annotations, so a new install happens at the start and at the end of
     * each test.
     */
    @Before @After
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun appStartRoutesSignedInMemberAndEndsOnFirstConfigFailure() {
        AppDriver.signIn<Activity>()
        // A signed-in member who launches the app is routed to the home page.
        assertTrue(kit.follow(AppDriver.launch()) is HomePageActivity)
        // A first start whose config request fails (a session the stand-in no longer knows): the error, and its button ends the splash.
        AppDriver.newInstall()
        kit.prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        kit.prefs.token = "revoked"
        val splash: Activity = AppDriver.launch()
        assertEquals("Session expired. Please login again.", kit.alert())
        kit.press()
        // Pressing the alert's button must end the splash rather than leave it waiting.
        assertTrue(splash is SplashActivity && splash.isFinishing)
    }

    @Test
    fun loginLandingShowsConfigAndLeadsOn() {
        val login = kit.follow(AppDriver.launch())
        assertTrue(login is LoginActivity)
        // The footer and tag line are checked only after a location has been chosen.
        AppDriver.chooseLocation(login)
        assertTrue(login.findViewById<android.view.View>(R.id.login_footer_container).isShown)
        assertEquals("Rewards wherever you go", kit.text(login, R.id.text_tag_line))
        AppDriver.click(login, R.id.img_fb)
        // The social button starts an intent whose data is the configured link, read from the last
        // started intent.
        assertEquals("https://facebook.example/fenroro", kit.started().last().dataString)
        AppDriver.click(login, R.id.btn_join)  // the config's join action 2: the programme list
        assertTrue(AppDriver.next<Activity>() is AllProgramActivity)
        AppDriver.click(login, R.id.btn_know_more)
        assertTrue(AppDriver.next<Activity>() is JoinInfoActivity)
        AppDriver.click(login, R.id.btn_sign_in)
        assertTrue(AppDriver.next<Activity>() is EmailValidationActivity)
    }

    @Test
    fun emailCheckAnswersEachAccountState() {
        val check = AppDriver.emailCheck()
        // An unknown, an unverified and an inactive address must each give their own message. The
        // email is used as the assertion message, so a failure names its case, and kit.press
        // closes each alert before the next try.
        for ((email, expected) in listOf("nobody@example.com" to app(R.string.msg_account_not_found),
                "lina@example.com" to app(R.string.msg_not_verified_account, "lina@example.com"),
                "karim@example.com" to app(R.string.msg_inactive_account))) {
            AppDriver.type(check, R.id.edit_email, email)
            AppDriver.click(check, R.id.btn_continue)
            assertEquals(email, expected, kit.alert())
            kit.press()
        }
        // An address that passes the check moves on to the password screen with the address
        // carried over.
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
        // Opens the last verify link mailed to the new address; it must land on the email check,
        // which carries the address on to the password screen.
        assertTrue(kit.open(kit.lastLink(email, "verify")) is EmailValidationActivity)
        val password: Activity = AppDriver.next()!!
        assertEquals(email, kit.text(password, R.id.edit_email))
        AppDriver.type(password, R.id.edit_password, "secret123")
        // The terms box is ticked directly on the view before signing in.
        password.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        AppDriver.click(password, R.id.btn_sign_in)  // the stand-in signs in verified members only
        assertTrue(AppDriver.next<Activity>() is HomePageActivity)
    }

    @Test
    fun signInRefusesWrongPasswordThenSignsIn() {
        val check = AppDriver.emailCheck()
        AppDriver.type(check, R.id.edit_email, "sara@example.com")
        AppDriver.click(check, R.id.btn_continue)
        val password: Activity = AppDriver.next()!!
        AppDriver.type(password, R.id.edit_password, "wrong-one")
        password.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        AppDriver.click(password, R.id.btn_sign_in)
        // A refused password shows the backend's message and leaves the member signed out.
        assertEquals("Invalid e-mail or password", kit.alert())
        kit.press()
        assertFalse(kit.prefs.isUserLoggedIn())
        AppDriver.type(password, R.id.edit_password, "secret123")
        // Enter on a hardware keyboard: its key down and key up sign in once.
        password.findViewById<View>(R.id.edit_password).apply {
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        // settle lets pending work finish before the started activities are checked.
        AppDriver.settle()
        // Exactly one home start shows that the key down and key up of Enter did not sign in
        // twice.
        assertEquals(listOf(HomePageActivity::class.java.name), kit.started().map { it.component?.className })
        assertTrue(kit.prefs.isUserLoggedIn())
    }

    @Test
    fun forgotPasswordSendsResetMail() {
        val check = AppDriver.emailCheck()
        AppDriver.type(check, R.id.edit_email, "sara@example.com")
        AppDriver.click(check, R.id.btn_continue)
        val password: Activity = AppDriver.next()!!
        AppDriver.click(password, R.id.text_forgot)
        val forgot: Activity = AppDriver.next()!!
        assertEquals("sara@example.com", kit.text(forgot, R.id.edit_email))
        // Counts the mails already sent, so the reset mail is found at the next index whatever
        // came before it.
        val sent = kit.outbox("sara@example.com").length()
        AppDriver.click(forgot, R.id.btn_reset)
        assertEquals("Password reset link has been sent to sara@example.com", kit.alert())
        assertEquals("reset", kit.outbox("sara@example.com").getJSONObject(sent).getString("kind"))
        kit.press()
        assertTrue(forgot.isFinishing)
        // A second ForgotActivity, started directly, checks the not-found answer for an unknown
        // address.
        val again: Activity = AppDriver.start(Intent(kit.app, ForgotActivity::class.java))
        AppDriver.type(again, R.id.edit_email, "nobody@example.com")
        AppDriver.click(again, R.id.btn_reset)
        assertEquals(app(R.string.msg_account_not_found), kit.alert())
    }

    @Test
    fun memberWithoutPasswordSetsOneThroughTheMailedLink() {
        val check = AppDriver.emailCheck()
        AppDriver.type(check, R.id.edit_email, "omar@example.com")
        AppDriver.click(check, R.id.btn_continue)
        kit.press()  // "Send" on the send-link dialog
        assertEquals("Password reset link has been sent to omar@example.com", kit.alert())
        // The reset link from the mail must open the change-password screen.
        val change = kit.open(kit.lastLink("omar@example.com", "reset"))
        assertTrue(change is ChangePasswordActivity)
        AppDriver.type(change, R.id.edit_password, "newpass7")
        AppDriver.type(change, R.id.edit_confirm_password, "newpass7")
        AppDriver.click(change, R.id.btn_reset)
        assertEquals(app(R.string.msg_pass_reset_success), kit.alert())
        kit.press()
        AppDriver.newInstall()  // AppDriver.signIn starts where no location is stored yet
        // Signing in with the new password shows that the reset took effect.
        assertTrue(AppDriver.signIn<Activity>("omar@example.com", "newpass7") is HomePageActivity)
    }

    @Test
    fun verifiedPageShowsVerifiedThenFailedForAUsedLink() {
        val link = kit.lastLink(kit.newMember(), "verify")
        // The same ACTION_VIEW intent, aimed at VerificationActivity, is started twice.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(kit.app, VerificationActivity::class.java)
        val page: Activity = AppDriver.start(intent)
        // Waits until the verification answer fills the title.
        AppDriver.settleUntil { kit.text(page, R.id.text_title).isNotEmpty() }
        assertEquals(app(R.string.verified_successfully), kit.text(page, R.id.text_title))
        // Starting the same link a second time must show the failure title.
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
        // After confirming, following the settings screen leads to login and the member is signed
        // out.
        assertTrue(kit.follow(settings) is LoginActivity)
        assertFalse(kit.prefs.isUserLoggedIn())
        // An expired token is refreshed and the member stays signed in.
        AppDriver.newInstall()
        AppDriver.signIn<Activity>()
        val token = kit.prefs.token
        // After this call, the launch is expected to refresh the session: the member stays signed
        // in and the stored token changes.
        kit.api("_dev/expire-tokens", "{}")
        assertTrue(kit.follow(AppDriver.launch()) is HomePageActivity)
        assertTrue(kit.prefs.isUserLoggedIn() && kit.prefs.token != token)
        // A token the stand-in no longer knows cannot be refreshed: the member is signed out.
        kit.prefs.token = "revoked"
        // A token the backend no longer knows sends the launch to login and signs the member out.
        assertTrue(kit.follow(AppDriver.launch()) is LoginActivity)
        assertFalse(kit.prefs.isUserLoggedIn())
    }

    @Test
    fun maintenanceShowsOfflineNotice() {
        AppDriver.signIn<Activity>()
        // The finally puts the config status back even when an assertion fails, so later tests do
        // not start under maintenance.
        try {
            // Status 0 makes the launch show the offline notice; status 1, set in the finally,
            // undoes it.
            kit.api("_dev/config", """{"status":0}""")
            val screen = kit.follow(AppDriver.launch())
            assertTrue(screen is OfflineActivity)
            assertEquals("The app is under maintenance. Please try again later", kit.text(screen, R.id.text_title))
        } finally {
            kit.api("_dev/config", """{"status":1}""")
        }
    }

    /**
     * Resolves string resources with format arguments, so the expected texts follow the app's own
     * strings.
     */
    private fun app(id: Int, vararg args: Any) = kit.app.getString(id, *args)
}
