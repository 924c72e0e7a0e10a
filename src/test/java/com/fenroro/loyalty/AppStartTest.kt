/*
 * Starts the launcher activity on a wiped install, checks that it is the splash screen, then
 * follows each activity the app starts until none is left. The test passes only if that last
 * screen is the login screen, and a PNG of it is written to target/screen.png for a person to look
 * at.
 */
package com.fenroro.loyalty

import android.app.Activity
import com.fenroro.loyalty.ui.login.main.LoginActivity
import com.fenroro.loyalty.ui.splash.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the launcher activity with the backend stand-in running, followed to the screen it routes to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Before
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun newUserReachesLogin() {
        val splash: Activity = AppDriver.launch()
        assertTrue(splash is SplashActivity)
        var screen: Activity = splash
        // next() returns null once the current screen has started no activity of the app's own, so
        // the loop stops on the screen where routing ends.
        while (true) screen = AppDriver.next() ?: break
        val png = AppDriver.snapshot(screen, File("target/screen.png"))
        println("Reached screen: ${screen.javaClass.simpleName} (picture: ${png.absolutePath})")
        assertTrue(screen is LoginActivity)
    }
}
