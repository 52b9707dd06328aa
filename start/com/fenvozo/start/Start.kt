/*
 * Runs the whole flow once as a single Robolectric test that prints results instead of asserting.
 * It starts the security wrapper with a printing callback, feeds it a touch and a pause/resume
 * cycle, then changes the Vulkan target list and relaunches to see the new command line. It also
 * queries picture-in-picture and shows three web fragments, printing the URL each one loaded.
 */
package com.fenvozo.start

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.fenvozo.auth.ui.R
import com.fenvozo.auth.ui.captcha.CaptchaWebFragment
import com.fenvozo.auth.ui.email.WebViewFragment
import com.fenvozo.auth.ui.termsofservice.TermsOfServiceFragment
import com.fenvozo.unity.StoveUnityPlayerActivity
import com.security.rhcore.RHNativeWrapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric plays Android and launches the launcher activity; this class then plays the
 * game's scripts and a player, and prints what each entry point gave back.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private fun launch() = Robolectric.buildActivity(StoveUnityPlayerActivity::class.java).setup().get()

    @Test
    fun run() {
        val activity = launch()
        println("engine command line: ${activity.intent.getStringExtra("unity")}")

        val security = RHNativeWrapper()
        val started = security.Start(activity, activity.assets, "game-key") { value, message ->
            println("security alert: $value $message")
        }
        println("security started: $started, update state: ${security.GUS()}")
        security.SUI("https://update.example/rh")
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        security.Pause()
        security.Resume()
        println("security core state: ${security.GCS()}")

        activity.setVulkanTargetList("""{"version":9,"useVkQuality":true,"devices":[{"model":"${android.os.Build.MODEL}"}],"glesDeny":[]}""")
        // A second launch is needed because the command line is rewritten only in onCreate,
        // through updateUnityCommandLineArguments.
        println("engine command line after the Vulkan list update: ${launch().intent.getStringExtra("unity")}")

        println("PiP supported: ${StoveUnityPlayerActivity.isPipModeSupported()}, available: ${StoveUnityPlayerActivity.isPipModeAvailable()}, entered: ${StoveUnityPlayerActivity.enterPictureInPictureModeManually()}")

        CaptchaWebFragment.show(activity, "site-key") { result, token -> println("captcha: $result $token") }
        // Draining the main looper lets pending work from show run, after which the last fragment
        // in the manager is taken to be the captcha.
        shadowOf(Looper.getMainLooper()).idle()
        println("captcha loaded: ${loadedUrl(activity.supportFragmentManager.fragments.last())}")

        println("web view loaded: " + loadedUrl(show(activity, WebViewFragment().apply {
            url = "https://web.example/account"
            headers = mapOf("Accept-Language" to "en")
            listener = { result, values -> println("web view: $result $values") }
        })))
        println("terms of service loaded: " + loadedUrl(show(activity, TermsOfServiceFragment().apply {
            url = "https://terms.example/agree?type=join"
            listener = { result, terms -> println("terms of service: $result $terms") }
        })))
    }

    /**
     * Puts the fragment over the content root and on the back stack, then drains the main looper
     * so the commit has run and the fragment's view exists before loadedUrl reads it.
     */
    private fun show(activity: StoveUnityPlayerActivity, fragment: Fragment): Fragment {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Reads, through the Robolectric shadow, the URL last loaded into the fragment's web_view;
     * requireView throws if the fragment has no view yet.
     */
    private fun loadedUrl(fragment: Fragment) =
        shadowOf(fragment.requireView().findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl
}
