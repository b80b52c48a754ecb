/*
 * Checks for step-counting hardware in two ways. The constructor runs the instance check, which
 * asks PackageManager for the step-counter feature flag, and stores the answer in hasSensor. The
 * static check asks SensorManager for default sensors.
 */
package com.fenvavia.batougongyi.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepCountModeDispatcher {
    private boolean hasSensor;
    private Context context;
    public StepCountModeDispatcher(Context context){
        this.context = context;
        hasSensor = isSupportStepCountSensor();
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupportStepCountSensor(){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager)  context.getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // True if either sensor exists, so a device with only a step detector passes this check
        // but not the feature-flag check.
        return countSensor != null || detectorSensor != null;
    }
}
