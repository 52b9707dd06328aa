/*
 * Hosts the Unity player and, before the engine starts, picks Vulkan or OpenGL ES 3.0 by appending
 * one force flag to Unity's command line. The choice combines a VkQuality probe run at the start
 * of onCreate with a device config. That config comes from the bundled vulkan_config.json, or from
 * a newer copy that setVulkanTargetList saved in SharedPreferences, chosen by comparing version
 * numbers. Models are matched by name prefix against a deny list that wins over everything and
 * against an allow list. The activity also forwards intents to push and view handlers, passes each
 * touch to rhNativeWrapper, and offers static picture-in-picture helpers that keep the Unity
 * player resumed in PiP.
 */
package com.fenvozo.unity

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.MotionEvent
import com.google.android.games.vkquality.VKQuality
import com.security.rhcore.RHNativeWrapper
import com.singular.unitybridge.SingularUnityBridge
import com.fenvozo.push.Push
import com.fenvozo.view.ViewUI
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject

class StoveUnityPlayerActivity : UnityPlayerActivity() {
    private val TAG = "StoveUnity"
    /**
     * Set only by checkVkQuality. It stays false after a start failure or an exception, so Vulkan
     * then depends on the allow list alone.
     */
    private var vkQualityRecommendsVulkan = false
    private val PREF_NAME = "StoveConfig"
    private val PREF_KEY_VULKAN_LIST = "VulkanAllowList"
    /**
     * Version of the lists saved in preferences; reads as -1 when nothing has been saved.
     */
    private val PREF_KEY_VERSION = "VulkanListVersion"
    private val PREF_KEY_GLES_DENY = "GlesDenyList"
    private val PREF_KEY_USE_VKQUALITY = "UseVkQuality"

    private var rhNativeWrapper = RHNativeWrapper()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate because Unity's player activity builds its command line
        // through updateUnityCommandLineArguments inside its own onCreate, and that method reads
        // vkQualityRecommendsVulkan.
        checkVkQuality()
        super.onCreate(savedInstanceState)
        Push.handleIntent(applicationContext, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Push.handleIntent(applicationContext, intent)
        SingularUnityBridge.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 7585 are handed to ViewUI; all other results stop at the
        // base class.
        if (requestCode == 7585) {
            ViewUI.handleIntent(requestCode, resultCode, data)
        }
    }

    private fun checkVkQuality() {
        try {
            val vkQuality = VKQuality(this)
            val vkStart = vkQuality.StartVkQuality("")
            // A start code of 0 is the only case where a result is read; any other code is treated
            // as failure.
            if (vkStart == 0) {
                val q = vkQuality.GetVkQuality()
                // Results 0, 1 and 2 count as a Vulkan recommendation; any other value leaves
                // Vulkan to the allow list.
                vkQualityRecommendsVulkan = (q == 0 || q == 1 || q == 2)
                Log.w(
                    TAG,
                    "[Vulkan] VkQuality result=$q -> recommendVulkan=$vkQualityRecommendsVulkan"
                )
                // Stopped after the single read, since the result is kept in the field and the
                // check runs only from onCreate.
                vkQuality.StopVkQuality()
            } else {
                Log.e(TAG, "[Vulkan] VkQuality start failed. Fallback to list/GLES.")
                vkQualityRecommendsVulkan = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "[Vulkan] VkQuality exception. Fallback to list/GLES.", e)
            vkQualityRecommendsVulkan = false
        }
    }

    // 현재 사용할 설정 가져오기 (SharedPref vs Assets 비교)
    private fun getActiveVkConfig(): VkConfig {
        val assetVersion = getVersionFromAssets()
        val prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Preferences win when a version is saved and it is at least the asset version, ties
        // included. With assets at 3, a saved 3 or 5 is used, while a saved 2 or nothing falls
        // back to the assets. Missing keys read as empty lists with VkQuality on.
        val prefVersion = prefs.getInt(PREF_KEY_VERSION, -1)

        // [버전 비교]
        if (prefVersion >= assetVersion && prefVersion != -1) {
            // 서버 데이터가 더 최신이면 서버 데이터 반환
            return VkConfig(
                splitList(prefs.getString(PREF_KEY_VULKAN_LIST, "")),
                splitList(prefs.getString(PREF_KEY_GLES_DENY, "")),
                prefs.getBoolean(PREF_KEY_USE_VKQUALITY, true)
            )
        } else {
            // Re-reads the asset file; any read or parse error yields empty lists with VkQuality
            // on.
            return loadConfigFromAssets()
        }

    }

    private fun splitList(s: String?): List<String> {
        if (s.isNullOrEmpty()) return emptyList()
        // Trims each comma-separated piece and drops blanks, so " A, ,B" gives [A, B].
        return s.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Saves a new config only when its version beats both the asset version and any saved version.
     * Lists are stored comma-joined so that splitList can read them back. Errors, including
     * malformed JSON, are logged and leave stored values untouched.
     */
    fun setVulkanTargetList(jsonString: String) {
        try {
            val root = JSONObject(jsonString)
            // A missing version reads as 0, which cannot beat an asset version of 0 or more, so
            // such JSON is skipped.
            val newVersion = root.optInt("version", 0)

            val currentAssetVersion = getVersionFromAssets()
            val sharedPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val currentPrefVersion = sharedPrefs.getInt(PREF_KEY_VERSION, -1)

            // 둘 중 더 높은 버전을 '비교 기준'으로 삼습니다.
            val compareVersion = maxOf(currentAssetVersion, currentPrefVersion)

            // Example: assets 3 and nothing saved (-1) give compareVersion 3, so a new version 4
            // is stored and a new version 3 is skipped.
            if (newVersion > compareVersion) {
                val whiteList = parseModels(root, "devices")
                val denyList = parseModels(root, "glesDeny")
                val useVkQuality = root.optBoolean("useVkQuality", true)

                // All four values go into one editor commit, so the version and the lists change
                // together; apply() writes to disk asynchronously.
                sharedPrefs.edit()
                    .putString(PREF_KEY_VULKAN_LIST, whiteList.joinToString(","))
                    .putString(PREF_KEY_GLES_DENY, denyList.joinToString(","))
                    .putBoolean(PREF_KEY_USE_VKQUALITY, useVkQuality)
                    .putInt(PREF_KEY_VERSION, newVersion)
                    .apply()

                Log.w(
                    TAG,
                    "[Vulkan] List Updated! Ver: $compareVersion -> $newVersion (white:${whiteList.size}, deny:${denyList.size}, useVk:$useVkQuality)"
                )
            } else {
                Log.d(TAG, "[Vulkan] Update skipped. New($newVersion) <= Current($compareVersion)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "[Vulkan] Failed to update list", e)
        }
    }

    private fun getVersionFromAssets(): Int {
        return try {
            val json = assets.open("vulkan_config.json").bufferedReader().use { it.readText() }
            JSONObject(json).optInt("version", 0)
        } catch (e: Exception) {
            // Any failure to open or parse the asset counts as version 0.
            0
        }
    }

    private fun loadConfigFromAssets(): VkConfig {
        return try {
            val jsonString = assets.open("vulkan_config.json").bufferedReader().use { it.readText() }
            val root = JSONObject(jsonString)
            VkConfig(
                parseModels(root, "devices"),
                parseModels(root, "glesDeny"),
                root.optBoolean("useVkQuality", true)
            )
        } catch (e: Exception) {
            VkConfig(emptyList(), emptyList(), true)
        }
    }

    /**
     * Lists hold model-name prefixes; useVkQuality decides whether the probe result counts at all.
     */
    private data class VkConfig(val whitelist: List<String>, val denylist: List<String>, val useVkQuality: Boolean)

    /**
     * Collects trimmed, non-empty "model" strings from the array of objects under key, skipping
     * entries without "model". An exception silently stops parsing and keeps whatever was already
     * added, so a missing or malformed array yields an empty or partial list.
     */
    private fun parseModels(root: JSONObject, key: String): List<String> {
        val list = ArrayList<String>()
        try {
            if (root.has(key)) {
                val array = root.getJSONArray(key)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    if (obj.has("model")) {
                        val m = obj.getString("model").trim()
                        if (m.isNotEmpty()) list.add(m)
                    }
                }
            }
        } catch (e: Exception) { }
        return list
    }

    private fun checkModelInList(model: String, prefixList: List<String>): Boolean {
        for (target in prefixList) {
            // Prefix match: target "SM-G99" matches model "SM-G991N". Empty targets are skipped so
            // they cannot match every model.
            if (target.isNotEmpty() && model.startsWith(target)) return true
        }
        return false
    }

    private fun appendCommandLineArgument(
        unityCommandLineArguments0: String?,
        argument: String?
    ): String? {
        var unityCommandLineArguments = unityCommandLineArguments0
        // A null or empty argument leaves the input unchanged. Otherwise a null or empty input
        // becomes the argument, and any other input gets the argument after a space, e.g. "-a"
        // plus "-force-vulkan" gives "-a -force-vulkan".
        if (argument != null && !argument.isEmpty()) if (unityCommandLineArguments != null && !unityCommandLineArguments.isEmpty()) unityCommandLineArguments =
            "$unityCommandLineArguments $argument"
        else unityCommandLineArguments = argument
        return unityCommandLineArguments
    }

    /**
     * Appends exactly one of -force-vulkan or -force-gles30. With VkQuality disabled only the
     * allow list decides; with it enabled, either the probe or the allow list is enough for
     * Vulkan.
     */
    override fun updateUnityCommandLineArguments(unityCommandLineArguments0: String?): String? {
        var unityCommandLineArguments = unityCommandLineArguments0
        // Trimmed so stray whitespace in the reported model does not break the prefix match.
        val currentModel = Build.MODEL.trim()

        // 1. 현재 설정 가져오기
        val config = getActiveVkConfig()

        // ---------------------------------------------------------
        // 🚫 1단계: DenyList 체크 (최우선 적용)
        // ---------------------------------------------------------
        // '거부 목록'에 있다면, 다른 모든 조건(VkQuality, 화이트리스트)을 무시하고 무조건 GLES!
        val isDenyListed = checkModelInList(currentModel, config.denylist)

        var shouldForceVulkan: Boolean

        if (isDenyListed) {
            shouldForceVulkan = false
             Log.w(TAG, "[Vulkan] DenyList match -> force GLES. ($currentModel)")
        }
        // ---------------------------------------------------------
        // ✅ 2단계: DenyList가 아닐 경우 -> VkQuality/White 로직 수행
        // ---------------------------------------------------------
        else {
            // VkQuality 선택 여부가 꺼져있다면?
            if (!config.useVkQuality) {
                // A positive probe result is ignored on this path.
                shouldForceVulkan = checkModelInList(currentModel, config.whitelist)
                Log.w(TAG, "[Vulkan] VkQuality DISABLED -> whitelist only = " + shouldForceVulkan + " (" + currentModel + ")")
            } else {
                // VkQuality 켜짐
                val isWhiteListed = checkModelInList(currentModel, config.whitelist)
                shouldForceVulkan = vkQualityRecommendsVulkan || isWhiteListed
                Log.w(
                    TAG,
                    "[Vulkan] vkQuality=$vkQualityRecommendsVulkan, whitelist=$isWhiteListed -> vulkan=$shouldForceVulkan ($currentModel)"
                )
            }
        }
        // ---------------------------------------------------------

        if (shouldForceVulkan) {
            Log.w(TAG, "Updating command line arguments to force Vulkan.")
            unityCommandLineArguments =
                appendCommandLineArgument(unityCommandLineArguments, "-force-vulkan")
        } else {
            Log.w(TAG, "Updating command line arguments to force OpenGL ES 3.0.")
            unityCommandLineArguments =
                appendCommandLineArgument(unityCommandLineArguments, "-force-gles30")
        }

        return unityCommandLineArguments
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Each touch goes to rhNativeWrapper first; any exception it throws is swallowed so
            // the event still reaches Unity through super.
            rhNativeWrapper.STE(ev)
        } catch (e: Exception) {
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isSupportedPip(): Boolean {
        // PictureInPictureParams and its builder need API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    private fun isAvailablePip(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    private fun isInPipMode(): Boolean {
        // The SDK check runs first, so isInPictureInPictureMode is read only on API 26 or later
        // and only where the device reports the PiP feature.
        return isSupportedPip() && isAvailablePip() && isInPictureInPictureMode
    }

    override fun onPictureInPictureModeChanged(
        inPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        if (inPictureInPictureMode) {
            // Unity receives the state as the string "true" or "false" on the object
            // Singleton_PIPModeController.
            UnityPlayer.UnitySendMessage("Singleton_PIPModeController", "OnPipModeChanged", "true")
        } else {
            UnityPlayer.UnitySendMessage("Singleton_PIPModeController", "OnPipModeChanged", "false")
        }
    }

    override fun onPause() {
        super.onPause()

        if (isInPipMode()) {
            // The activity is paused while it is shown in a PiP window, so the player is resumed
            // to keep running there.
            mUnityPlayer?.resume()
        }
    }

    companion object {
        @JvmStatic
        fun enterPictureInPictureModeManually(): Boolean {
            // Returns false when no current Unity activity exists or it is not this class.
            val unityActivity = UnityPlayer.currentActivity as? StoveUnityPlayerActivity
                ?: return false
            var result = false
            if (unityActivity.isSupportedPip() && unityActivity.isAvailablePip() && UnityPlayer.currentActivity != null) {
                // The PiP window is fixed at a 16:9 ratio.
                val aspectRatio = Rational(16, 9)
                val params = PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .build()
                result = unityActivity.enterPictureInPictureMode(params)
                // The player is resumed after the request whether or not entering PiP succeeded,
                // matching what onPause does.
                unityActivity.mUnityPlayer?.resume()
            }

            return result
        }

        /**
         * Both checks below return false when no StoveUnityPlayerActivity is current. This one
         * tests only the device feature, and isPipModeSupported tests only the API level.
         */
        @JvmStatic
        fun isPipModeAvailable(): Boolean {
            val unityActivity = UnityPlayer.currentActivity as? StoveUnityPlayerActivity
                ?: return false
            return unityActivity.isAvailablePip() && UnityPlayer.currentActivity != null
        }

        @JvmStatic
        fun isPipModeSupported(): Boolean {
            val unityActivity = UnityPlayer.currentActivity as? StoveUnityPlayerActivity ?: return false
            return unityActivity.isSupportedPip() && UnityPlayer.currentActivity != null
        }
    }
}
