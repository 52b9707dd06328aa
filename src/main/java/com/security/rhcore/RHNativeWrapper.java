/*
 * Bridges an Activity to the native rhcore library. Start gathers an environment bit mask, the
 * locale and a random session id, starts a gyroscope listener, then calls the native Start; Resume
 * recomputes the same mask. Touch events given to STE(MotionEvent) are sent on with a cached
 * battery level, the latest gyroscope reading and the real screen size. The native side reports
 * back through AlertCallBack, which goes to a registered AlertUserCallBack or else shows a toast.
 * Start must run first, because the activity it stores gates STE and makeValue.
 */
package com.security.rhcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenvozo.security.RHContinuousSensorListener;
import com.fenvozo.security.RHSensorDataCallback;

import java.util.Locale;
import java.util.UUID;

public class RHNativeWrapper {
    private static final long BATTERY_CACHE_INTERVAL_MS = 1000;
    private static final long DISPLAY_METRICS_CACHE_INTERVAL_MS = 5000;
    /**
     * Static, so one Start call sets the activity for every instance; STE returns at once and
     * makeValue returns 0 while it is null.
     */
    private static Activity m_Activity = null;
    /**
     * Written by the gyroscope callback and read by STE; static so every instance sends the latest
     * reading.
     */
    private static float m_fGyro_X = 0.0f;
    private static float m_fGyro_Y = 0.0f;
    private static float m_fGyro_Z = 0.0f;

    private AlertUserCallBack m_AlertUserCallBack = null;
    private RHContinuousSensorListener sensorListener = null;
    private float m_fBatteryPct = 0.0f;
    /**
     * Uptime in milliseconds of the last battery refresh; at zero, the first call refreshes once
     * uptime has passed one second.
     */
    private long m_lBatteryCacheTime = 0;
    /**
     * A zero width or height forces a refresh whatever the cache time.
     */
    private int m_nDisplayWidth = 0;
    private int m_nDisplayHeight = 0;
    private long m_lDisplayMetricsCacheTime = 0;

    public class RHCheckUpdateState {
        public static final int UPDATE_INIT    = -1;
        public static final int UPDATE_COMPLETE = 500;
        public static final int UPDATE_WORKING  = 300;
        public static final int UPDATE_FAIL     = -100;
    }

    /**
     * Bit flags OR-ed together by makeValue; for example ADB debugging plus a VPN gives 1 | 4 = 5.
     */
    private class RHValue {
        protected static final int ADB_DEBUGGING        = 1;       // 0000 0001
        protected static final int ADB_WIFI_DEBUGGING   = 1 << 1;  // 0000 0010
        protected static final int VPN                  = 1 << 2;  // 0000 0100
        protected static final int PROXY                = 1 << 3;  // 0000 1000
    }

    static {
        // Loads the native library when the class is initialised, before any native method can be
        // called.
        try {
            System.loadLibrary("rhcore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native boolean Start(Activity activity, AssetManager assetManager, String key, int flags, String country, String language, String id);
    public native boolean Resume(int flags);
    public native boolean Pause();
    public native int GUS();
    public native String GCS();
    public native boolean SUI(String url);
    public native void STE(int action, int pointerId, float x, float y, float pressure, long uptimeMillis, int deviceId, InputDevice device, int type,
                         float battery, float gyro_x, float gyro_y, float gyro_z, int nTouchWidth, int nTouchHeight);

    /**
     * Sends only the pointer the action refers to, after refreshing battery and display values at
     * most once per interval; any exception is logged and the event is dropped.
     */
    public void STE(MotionEvent event) {
        if (m_Activity == null)
            return;
        
        try {
            long currentTime = SystemClock.uptimeMillis();
            updateBatteryPct(currentTime);
            updateDisplayMetrics(currentTime);
            
            int actionIndex = event.getActionIndex();
            if (actionIndex >= 0) {
                int pointerId = event.getPointerId(actionIndex);
                if (pointerId >= 0) {
                    // getAction() is passed unmasked, so for multi-touch events it still carries
                    // the pointer index bits.
                    STE(event.getAction(), pointerId, event.getX(actionIndex), event.getY(actionIndex), event.getPressure(actionIndex), event.getEventTime(), event.getDeviceId(),
                            event.getDevice(), event.getToolType(actionIndex), m_fBatteryPct, m_fGyro_X, m_fGyro_Y, m_fGyro_Z, 
                            m_nDisplayWidth, m_nDisplayHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns its last intent without
     * registering anything. For example level 45 and scale 50 give 45 * 100 / 50 = 90.0; a missing
     * level or scale keeps the old value.
     */
    private void updateBatteryPct(long currentTime) {
        if (currentTime - m_lBatteryCacheTime < BATTERY_CACHE_INTERVAL_MS) {
            return;
        }
        
        // Set before the read, so a failed read is not retried until another second has passed.
        m_lBatteryCacheTime = currentTime;
        
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = m_Activity.registerReceiver(null, ifilter);
            
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                
                if (level >= 0 && scale > 0) {
                    m_fBatteryPct = (float) (level * 100) / scale;
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Keeps the cached size for five seconds once both dimensions are positive; getRealMetrics
     * includes areas taken by system bars.
     */
    private void updateDisplayMetrics(long currentTime) {
        if (m_nDisplayWidth > 0 && m_nDisplayHeight > 0 && 
            (currentTime - m_lDisplayMetricsCacheTime) < DISPLAY_METRICS_CACHE_INTERVAL_MS) {
            return;
        }
        
        m_lDisplayMetricsCacheTime = currentTime;
        
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            m_Activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            m_nDisplayWidth = displayMetrics.widthPixels;
            m_nDisplayHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
        }
    }

    /**
     * Sends freshly computed flags, so ADB, VPN or proxy changes since Start reach the native
     * side.
     */
    public boolean Resume() {
        return Resume(makeValue());
    }

    /**
     * Every failure path still calls the native Start with what was collected so far; for example
     * a locale failure sends empty country, language and id, and starts no sensor listener.
     */
    public boolean Start(Activity activity, AssetManager assetManager, String key, AlertUserCallBack userCallBack) {
        m_Activity = activity;
        m_AlertUserCallBack = userCallBack;

        int value = 0;
        String language = "";
        String country = "";
        String id = "";

        try {
            value = makeValue();
        } catch (Exception e) {
            return Start(activity, assetManager, key, value, country, language, id);
        }

        try {
            Locale locale = m_Activity.getResources().getConfiguration().getLocales().get(0);
            country = locale.getCountry();
            language = locale.getLanguage();
        } catch (Exception e) {
            return Start(activity, assetManager, key, value, country, language, id);
        }

        try {
            // Stops the previous listener so repeated Start calls leave only one running.
            if (sensorListener != null)
                sensorListener.stop();
            sensorListener = new RHContinuousSensorListener(m_Activity, new RHSensorDataCallback() {
                @Override
                public void onGyroscopeData(float x, float y, float z) {
                    m_fGyro_X = x;
                    m_fGyro_Y = y;
                    m_fGyro_Z = z;
                }
            });
            sensorListener.start();
            // The id is only set when the listener starts without an exception; otherwise it stays
            // empty.
            id = UUID.randomUUID().toString();
        } catch (Exception e) {}

        return Start(activity, assetManager, key, value, country, language, id);
    }

    /**
     * Stores the message and exit flag before dispatch; when a user callback is registered it gets
     * the alert and no toast is shown, whatever bToast says.
     */
    public void AlertCallBack(int value, String alertMessage, boolean bToast, boolean bExit) {
        m_strCallbackMsg = alertMessage;
        m_bAppExit = bExit;

        if (m_AlertUserCallBack != null) {
            m_AlertUserCallBack.onDetectNotify(value, alertMessage);
        } else {
            if (bToast)
                MyToastMsg();
        }
    }

    private String m_strCallbackMsg = null;
    private boolean m_bAppExit = false;

    private void MyToastMsg()
    {
        // Posting to the main looper lets the toast be shown when the alert arrives on another
        // thread; the message field is read when the runnable runs, so a newer alert arriving
        // first is the one displayed.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() { 
            public void run() {
                if (m_Activity != null)
                    Toast.makeText(m_Activity, m_strCallbackMsg, Toast.LENGTH_LONG).show();
            }
       }, 0);
    }

    public interface AlertUserCallBack {
        void onDetectNotify(int value, String alertMessage);
    }

    /**
     * Each check sits in its own try, so a failure in one leaves the bits set by the others;
     * without an activity the mask is 0.
     */
    private int makeValue() {
        if (m_Activity == null) {
            return 0;
        }

        int value = 0;

        try {
            int nADBStatus = Settings.Global.getInt(m_Activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            if (nADBStatus == 1)
                value |= RHValue.ADB_DEBUGGING;

            // Wireless ADB is only checked when the ADB setting could be read
            try {
                // Read by its string name, with 0 as the default when the setting is absent.
                int nWirelessADBStatus = Settings.Global.getInt(m_Activity.getContentResolver(), "adb_wifi_enabled", 0);
                if (nWirelessADBStatus == 1)
                    value |= RHValue.ADB_WIFI_DEBUGGING;
            }
            catch (Exception e) {
            }
        }
        catch (Exception e) {
        }

        try {
            ConnectivityManager cm = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            boolean bVPN = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

            if (bVPN)
                value |= RHValue.VPN;
        }
        catch (Exception e) {
        }

        try {
            ConnectivityManager connectivityManager = m_Activity.getApplicationContext().getSystemService(ConnectivityManager.class);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            // A null LinkProperties throws here and is caught, leaving the proxy bit clear.
            if ( linkProperties.getHttpProxy() != null ) {
                value |= RHValue.PROXY;
            }
        } catch (Exception e) {}

        return value;
    }
}
