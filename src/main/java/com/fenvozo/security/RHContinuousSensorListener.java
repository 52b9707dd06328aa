/*
 * Streams gyroscope readings to a callback between start and stop: start registers this listener
 * at the game delay rate, each event's three values are passed straight on, and stop unregisters
 * it from every sensor.
 */
package com.fenvozo.security;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Passes every gyroscope reading on to the callback. On a device without a gyroscope nothing is
 * registered.
 */
public class RHContinuousSensorListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private final RHSensorDataCallback callback;

    public RHContinuousSensorListener(Activity activity, RHSensorDataCallback callback) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    public void start() {
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the gyroscope is registered, so values 0 to 2 are passed as its x, y and z without
        // checking the event's sensor.
        callback.onGyroscopeData(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
