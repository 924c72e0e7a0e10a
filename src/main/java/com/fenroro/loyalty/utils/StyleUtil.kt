/*
 * Switches status-bar icons between dark and light. It tries MIUI's hidden window flag first, then
 * Flyme's hidden layout-param flag, then the standard API 23 flag, and on API 21–22 falls back to
 * tinting the bar with colorPrimary. The first mechanism that succeeds wins, and a numeric code
 * reports which one ran. The vendor paths reach platform fields by reflection and report false
 * when those fields are absent.
 */
package com.fenroro.loyalty.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.fenroro.loyalty.R

object StyleUtil {
    /*
     * Set the status bar font and icon colors.
     * Returns 1 for MIUI, 2 for Flyme, 3 for Android M and above or Lollipop, 0 otherwise.
     */
    @JvmStatic
    fun statusBarLightMode(activity: Activity, dark: Boolean): Int {
        var result = 0
        val window = activity.window
        // Below KitKat nothing is attempted and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Order matters: a device where the MIUI call succeeds never reaches the Flyme or
            // standard paths.
            if (setMIUIStatusBarLightMode(activity, dark)) {
                result = 1
            } else if (flymeSetStatusBarLightMode(activity.window, dark)) {
                result = 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //版本大于6.0
                val decorView = window.decorView
                if (dark) {
                    setLightStatusBar(decorView)
                    result = 3
                } else {
                    clearLightStatusBar(decorView)
                    result = 3
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21–22 the dark argument is ignored; only the bar colour changes, to the
                // theme's colorPrimary.
                window.statusBarColor = ColorUtil.getAttributeColor(activity, R.attr.colorPrimary)
                result = 3
            }
        }

        return result
    }

    private fun flymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                // Any missing field throws, which is caught and leaves result false so the caller
                // tries the next mechanism.
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                // Sets or clears only the dark-icon bit, keeping the other vendor flags.
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // The modified params must be assigned back to the window before the change takes
                // effect.
                window.attributes = lp
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    private fun setMIUIStatusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {

                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val m = clazz.getMethod(
                    "setExtraFlags", Int::class.java,
                    Int::class.java
                )
                if (dark) {
                    // setExtraFlags takes (value, mask): dark passes the flag as both value and
                    // mask, light passes 0 with the same mask to clear it.
                    m.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    m.invoke(window, 0, darkModeFlag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Returning false here lets statusBarLightMode fall through to the Flyme and
                // standard paths.
                return result
            }

            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    val v = activity.window.decorView
                    if (dark) {
                        // This replaces every existing systemUiVisibility flag instead of merging
                        // with them, and the dark case also sets LAYOUT_FULLSCREEN.
                        v.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        v.systemUiVisibility = 0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reported as success once the MIUI flag is set, even if the API 23 step above threw.
            result = true
        }
        return result
    }

    private fun setLightStatusBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read-modify-write keeps the other visibility flags, unlike the MIUI path.
            var flags = view.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            view.systemUiVisibility = flags
        }
    }

    private fun clearLightStatusBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags = view.systemUiVisibility
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            view.systemUiVisibility = flags
        }
    }

}
