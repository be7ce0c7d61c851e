/*
 * Reports whether the device has both a gyroscope and a gravity sensor, and caches the answer in
 * static fields for the rest of the process.
 */
package com.caldelix.ucontrol.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class PointerCapabilityChecker {

    private static boolean initialized = false;
    private static boolean pointerSupportedFlag;

    public static boolean isPointerSupported(Context context) {
        // Only the first call queries SensorManager; later calls return the cached flag whatever
        // Context they pass.
        if (!initialized) {
            pointerSupportedFlag = false;
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null && sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                pointerSupportedFlag = true;
            }
            initialized = true;
        }
        return pointerSupportedFlag;
    }

}
