/*
 * Checks the rules beneath the account screens without driving those screens. It covers how
 * ApiValidationUtil turns HTTP statuses and thrown errors into ApiServiceException, what
 * ValidationUtil accepts, which feedback types the support endpoint takes, and how session
 * preferences move between signed-out, guest and e-mail modes. A local ICredentialCallback records
 * each callback in order, so one list checks both which statuses log out or go offline and their
 * sequence. newInstall resets the app before and after each test, and the preference test's first
 * assertion depends on that reset.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.mvvm.ICredentialCallback
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.ui.support.SupportActivity
import com.fenroro.loyalty.utils.ValidationUtil
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException

/** The rules under the account jobs: error status mapping, input rules, feedback types, session preferences. */
@RunWith(RobolectricTestRunner::class)
class RulesAccountTest {
    private val kit = TestKit

    @Before @After
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun errorStatusesMapToMessagesLogOutAndOffline() {
        // Each callback appends one entry, so the final list shows which statuses called back and
        // in what order.
        val calls = mutableListOf<String>()
        val screen = object : ICredentialCallback {
            override fun forceLogOut(message: String) { calls += "log-out: $message" }
            override fun offlineMode(message: String) { calls += "offline: $message" }
        }
        // map yields "none" only when validateApiErrorResponse returns without throwing; no case
        // expects "none", so every status listed is expected to throw.
        fun map(code: Int, body: String?) = try {
            ApiValidationUtil.validateApiErrorResponse(code, body, credential = screen); "none"
        } catch (e: ApiServiceException) { "${e.statusCode} ${e.errorMessage}" }
        // 401 logs out with the server's message, 403 logs out with a fixed session text, and 503
        // switches to offline mode. The calls list at the end requires that no other status calls
        // back.
        assertEquals("401 Token expired", map(401, """{"message":"Token expired"}"""))
        assertEquals("403 Inactive", map(403, """{"message":"Inactive"}"""))
        assertEquals("503 Down for maintenance", map(503, """{"message":"Down for maintenance"}"""))
        // For 422 the message under error.email replaces the top-level "x"; with an empty error
        // object the top-level message is kept.
        assertEquals("422 Invalid e-mail or password", map(422, """{"message":"x","error":{"email":["Invalid e-mail or password"]}}"""))
        assertEquals("422 x", map(422, """{"message":"x","error":{}}"""))
        assertEquals("404 Not found", map(404, """{"message":"Not found"}"""))
        // With a null body the 404 falls back to a generic text; with an empty JSON body the 405
        // gets a separate fixed text.
        assertEquals("404 Something went wrong, Try again", map(404, null))
        assertEquals("405 Invalid Request", map(405, "{}"))
        assertEquals(listOf("log-out: Token expired", "log-out: Session expired. Please login again.", "offline: Down for maintenance"), calls)
        // Thrown errors, as the sign-in screens receive them.
        val notVerified = HttpException(Response.error<Any>(412, ResponseBody.create(MediaType.parse("application/json"), """{"message":"Not verified"}""")))
        // An HttpException is read like a status response: its code plus the message field of its
        // error body.
        assertEquals("412 Not verified", ApiValidationUtil.validateApiException(notVerified).let { "${it.statusCode} ${it.errorMessage}" })
        // Network failures are told apart by exception type alone, and each type gets its own
        // message.
        assertEquals("Could not connect to the internet. Please check your network.", ApiValidationUtil.validateApiException(ConnectException()).errorMessage)
        assertEquals("Connection Timeout, Try Again", ApiValidationUtil.validateApiException(SocketTimeoutException()).errorMessage)
    }

    @Test
    fun inputRules() {
        // Spaces around an address are accepted; an empty or blank address, one with no domain, or
        // one with a space inside fails.
        assertTrue(ValidationUtil.validateEmail(" sara@example.com "))
        listOf("", "  ", "sara@", "sara example.com").forEach { assertFalse(it, ValidationUtil.validateEmail(it)) }
        // The rule the error text (err_pass_validation), the enrol form and the stand-in share: six characters at least.
        assertTrue(ValidationUtil.isPasswordValid("secret"))
        assertFalse(ValidationUtil.isPasswordValid("short"))
        // A leading plus followed by digits passes; too few digits, a letter or spaces inside
        // fail.
        assertTrue(ValidationUtil.validateMobileNumber("+971501234567"))
        listOf("05012", "0501x34567", "0501 234 567").forEach { assertFalse(it, ValidationUtil.validateMobileNumber(it)) }
    }

    @Test
    fun eachFeedbackChoiceSendsATypeTheServerTakes() {
        kit.follow(AppDriver.launch())  // a guest token
        for (choice in listOf(R.id.rb_feedback, R.id.rb_suggestion, R.id.rb_report_issue)) {
            // A new support screen is started for each choice, because pressing the success alert
            // is expected to close the screen, as OtherJobsTest asserts.
            val support: Activity = AppDriver.start(Intent(kit.app, SupportActivity::class.java))
            support.findViewById<android.view.View>(choice).performClick()  // a radio button: checked, no listener
            // The message names the radio button's resource entry, so each sent feedback can be
            // told apart.
            AppDriver.type(support, R.id.edit_message, "Choice ${support.resources.getResourceEntryName(choice)}")
            AppDriver.click(support, R.id.btn_send)
            assertEquals(support.getString(R.string.support_success_response), kit.alert())
            kit.press()
        }
    }

    @Test
    fun sessionPreferencesTheStartRoutesBy() {
        val prefs = kit.prefs
        assertFalse(prefs.isUserLoggedIn() || prefs.isGuestUser())
        assertTrue(prefs.isNotificationEnabled())
        // Without a token the getter refuses as a lapsed session, so requests go without one.
        assertEquals(401, runCatching { prefs.token }.exceptionOrNull().let { (it as ApiServiceException).statusCode })
        prefs.setUserLoggedInMode(LoggedInMode.GUEST)
        assertTrue(prefs.isGuestUser() && !prefs.isUserLoggedIn())
        // The logged-in check is expected to hold once e-mail mode and a token are both set;
        // logOut then clears guest and e-mail modes alike.
        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        prefs.token = "abc"
        assertTrue(prefs.isUserLoggedIn() && !prefs.isGuestUser() && prefs.token == "abc")
        prefs.logOut()
        assertFalse(prefs.isUserLoggedIn() || prefs.isGuestUser())
    }
}
