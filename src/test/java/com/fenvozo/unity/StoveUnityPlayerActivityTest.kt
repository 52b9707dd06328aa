/*
 * Starts the Unity player activity under Robolectric to check the renderer argument it picks from
 * the device model, the VKQuality recommendation and any stored Vulkan target list, and how it
 * handles intents, activity results and picture-in-picture. Model and recommendation are
 * process-wide, so start sets both first and reads the choice back from the unity extra of the
 * activity's intent. Push opens are checked through the lines com.fenvozo.log.Log writes under the
 * tag Log, and messages to Unity through UnityPlayer.sentMessages.
 */
package com.fenvozo.unity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.ViewGroup
import com.google.android.games.vkquality.VKQuality
import com.fenvozo.view.ViewUI
import com.singular.unitybridge.SingularUnityBridge
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StoveUnityPlayerActivityTest {
    private fun start(model: String, vkQuality: Int = -1, intent: Intent? = null): StoveUnityPlayerActivity {
        ShadowBuild.setModel(model)
        VKQuality.recommendation = vkQuality
        return Robolectric.buildActivity(StoveUnityPlayerActivity::class.java, intent).setup().get()
    }

    private fun StoveUnityPlayerActivity.commandLine() = intent.getStringExtra("unity")

    @Test
    fun rendererFromDenyListVkQualityAndAllowList() {
        // SM-A105F with 0 gets GLES, Moto G gets Vulkan with 2 and GLES with 3, and Pixel 8 Pro
        // with -1 gets Vulkan; each start reads the recommendation set just before it.
        assertEquals("-force-gles30", start("SM-A105F", vkQuality = 0).commandLine())
        assertEquals("-force-vulkan", start("Moto G", vkQuality = 2).commandLine())
        assertEquals("-force-vulkan", start("Pixel 8 Pro").commandLine())
        assertEquals("-force-gles30", start("Moto G", vkQuality = 3).commandLine())
    }

    @Test
    fun newerVulkanListIsStoredAndDecidesTheNextStart() {
        val activity = start("Moto G")
        // The first list is taken; the second has the same version, and Moto G still getting
        // Vulkan shows it did not replace the first.
        activity.setVulkanTargetList("""{"version":2,"useVkQuality":false,"devices":[{"model":"Moto"}],"glesDeny":[]}""")
        activity.setVulkanTargetList("""{"version":2,"devices":[],"glesDeny":[{"model":"Moto"}]}""")
        // A list set on one activity still decides a later start, so it outlives that activity.
        assertEquals("-force-vulkan", start("Moto G").commandLine())
        // VkQuality is off in the stored list, so its recommendation no longer counts
        assertEquals("-force-gles30", start("Pixel 8", vkQuality = 0).commandLine())
    }

    @Test
    fun intentsReachPushAttributionAndViewUI() {
        val controller = Robolectric.buildActivity(
            StoveUnityPlayerActivity::class.java, Intent().putExtra("push_id", "p-1")
        ).setup()
        // The launch intent's push_id is logged as push.open.
        assertTrue(ShadowLog.getLogsForTag("Log").any { it.msg == """push.open {"push_id":"p-1"}""" })

        val newIntent = Intent().putExtra("push_id", "p-2")
        // A later intent reaches both the Singular bridge and push handling.
        controller.newIntent(newIntent)
        assertEquals("p-2", SingularUnityBridge.lastIntent.getStringExtra("push_id"))
        assertTrue(ShadowLog.getLogsForTag("Log").any { it.msg == """push.open {"push_id":"p-2"}""" })

        var delivered: Pair<Int, Intent?>? = null
        // The listener receives the result code and data of a 7585 request returned to the
        // activity.
        ViewUI.listener = { code, data -> delivered = code to data }
        val activity = controller.get()
        val request = Intent("com.fenvozo.view.OPEN")
        activity.startActivityForResult(request, 7585)
        val data = Intent().putExtra("closed", true)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        assertEquals(Activity.RESULT_OK to data, delivered)

        // the listener is used once; a later result finds none and is dropped
        activity.startActivityForResult(request, 7585)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_OK to data, delivered)
    }

    @Test
    fun pictureInPictureAnswersAndModeChanges() {
        val activity = start("Moto G")
        // Without the system feature, neither availability nor a manual entry is reported.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
        assertFalse(StoveUnityPlayerActivity.isPipModeAvailable())
        assertFalse(StoveUnityPlayerActivity.enterPictureInPictureModeManually())

        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertTrue(StoveUnityPlayerActivity.isPipModeSupported())
        assertTrue(StoveUnityPlayerActivity.isPipModeAvailable())
        assertTrue(StoveUnityPlayerActivity.enterPictureInPictureModeManually())

        // Cleared so that only the two mode changes below are compared.
        UnityPlayer.sentMessages.clear()
        // Each change sends OnPipModeChanged with the new state to Singleton_PIPModeController, in
        // order.
        activity.onPictureInPictureModeChanged(true, Configuration())
        activity.onPictureInPictureModeChanged(false, Configuration())
        assertEquals(
            listOf(
                "Singleton_PIPModeController.OnPipModeChanged(true)",
                "Singleton_PIPModeController.OnPipModeChanged(false)"
            ),
            UnityPlayer.sentMessages
        )
    }

    @Test
    fun playerKeepsRunningOnPauseInPictureInPicture() {
        val controller = Robolectric.buildActivity(StoveUnityPlayerActivity::class.java).setup()
        // The Unity player view is the content view's first child.
        val player = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as UnityPlayer
        controller.pause()
        assertTrue(player.isPaused)

        controller.resume()
        shadowOf(controller.get().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertTrue(StoveUnityPlayerActivity.enterPictureInPictureModeManually())
        controller.pause()
        // An ordinary pause pauses the player, but once in picture-in-picture a pause leaves it
        // running.
        assertFalse(player.isPaused)
    }
}
