/*
 * Receives the three axis values of each gyroscope sample.
 */
package com.fenvozo.security;

public interface RHSensorDataCallback {
    void onGyroscopeData(float x, float y, float z);
}
