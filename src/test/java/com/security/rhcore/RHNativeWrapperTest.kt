/*
 * Drives RHNativeWrapper against a launched StoveUnityPlayerActivity and reads its state back by
 * parsing the JSON text that GCS returns. The global ADB_ENABLED setting drives the flags value
 * and the alert, which goes to the caller's callback or, without one, to a toast. Touches are
 * recorded only after Start, together with battery, gyroscope and view size.
 */
package com.security.rhcore

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import com.fenvozo.unity.StoveUnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RHNativeWrapperTest {
    private fun launch(): StoveUnityPlayerActivity =
        Robolectric.buildActivity(StoveUnityPlayerActivity::class.java).setup().get()

    /**
     * Parses GCS afresh on each call, so every read reflects the state at that moment.
     */
    private fun RHNativeWrapper.state() = JSONObject(GCS())

    /**
     * Writes 1 or 0 into the global ADB_ENABLED setting, which the tests expect to show up as
     * flags 1 or 0.
     */
    private fun setAdb(activity: StoveUnityPlayerActivity, on: Int) =
        Settings.Global.putInt(activity.contentResolver, Settings.Global.ADB_ENABLED, on)

    @Test
    fun startAndResumeSendFlagsLocaleAndIdAndAlertTheCaller() {
        // The qualifiers must be set before launch so the activity's configuration carries the
        // French locale, expected back as country FR and language fr.
        RuntimeEnvironment.setQualifiers("fr-rFR")
        val activity = launch()
        setAdb(activity, 1)
        val alerts = mutableListOf<String>()
        val wrapper = RHNativeWrapper()

        assertTrue(wrapper.Start(activity, activity.assets, "game-key") { value, message -> alerts += "$value $message" })
        val state = wrapper.state()
        assertEquals(1, state.getInt("flags"))
        assertEquals("FR", state.getString("country"))
        assertEquals("fr", state.getString("language"))
        assertEquals(36, state.getString("id").length)
        assertEquals(RHNativeWrapper.RHCheckUpdateState.UPDATE_COMPLETE, wrapper.GUS())
        assertEquals(listOf("1 Detected: ADB"), alerts)

        setAdb(activity, 0)
        // After ADB is cleared, Resume must refresh flags to 0 without a second alert, so the list
        // stays at one entry.
        wrapper.Resume()
        assertEquals(0, wrapper.state().getInt("flags"))
        assertEquals(1, alerts.size)
    }

    @Test
    fun alertWithoutCallbackShowsToast() {
        val activity = launch()
        setAdb(activity, 1)
        RHNativeWrapper().Start(activity, activity.assets, "game-key", null)
        // Draining the main looper runs pending work so the toast exists before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Detected: ADB", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun touchReachesCoreOnlyAfterStart() {
        val activity = launch()
        val wrapper = RHNativeWrapper()
        // Clears the static m_Activity field by reflection, so a Start from an earlier test cannot
        // make this first touch count.
        RHNativeWrapper::class.java.getDeclaredField("m_Activity").apply { isAccessible = true }.set(null, null)
        val before = wrapper.state().getInt("touches")
        val touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 120f, 340f, 0)
        activity.dispatchTouchEvent(touch)
        assertEquals(before, wrapper.state().getInt("touches"))

        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        // A sticky battery broadcast of level 45 on scale 50 gives 45 / 50 = 90 percent, the
        // battery value expected in the touch record.
        activity.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
        )
        wrapper.Start(activity, activity.assets, "game-key", null)
        val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, floatArrayOf(0.5f, -1f, 2f)).build())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))

        activity.dispatchTouchEvent(touch)
        val state = wrapper.state()
        // The count rises by exactly one: the touch before Start was not recorded, and this one
        // is.
        assertEquals(before + 1, state.getInt("touches"))
        val last = state.getJSONObject("touch")
        assertEquals(120.0, last.getDouble("x"), 0.01)
        assertEquals(90.0, last.getDouble("battery"), 0.01)
        assertEquals("[0.5,-1,2]", last.getJSONArray("gyro").toString())
        assertTrue(last.getInt("width") > 0 && last.getInt("height") > 0)
    }
}
