/*
 * Counts today's steps in a bound, sticky service and pushes each new total to one registered UI
 * callback. With a step counter sensor, the count is the cumulative sensor value minus a per-day
 * base stored in the "step" preferences. With only a step detector, each detected step adds one in
 * memory. Clients bind, take the service from StepBinder, then call registerCallback or
 * getStepCount.
 */
package com.fenvavia.batougongyi.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.fenvavia.batougongyi.config.UpdateUiCallBack;
import com.fenvavia.batougongyi.pedometer.StepListener;
import com.fenvavia.batougongyi.utils.StepCountModeDispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计步服务：有计步传感器时按当天基数计算今日步数，否则用步行检测传感器逐步累加
 */
public class StepService extends Service implements SensorEventListener, StepListener {

    private SensorManager sensorManager;
    private SharedPreferences sp;
    private int stepCount;
    private UpdateUiCallBack callBack;
    private StepBinder binder = new StepBinder();

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("step", MODE_PRIVATE);
        // Sensors are registered only when StepCountModeDispatcher reports support; otherwise
        // stepCount changes only through onStep calls.
        if (StepCountModeDispatcher.isSupportStepCountSensor(this)) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int total = (int) event.values[0];
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int base = sp.getInt("base", -1);
            //新的一天或手机重启后重新记录基数
            if (!today.equals(sp.getString("date", "")) || base < 0 || total < base) {
                // Example: the first event of the day reads 5200, so base becomes 5200 and the
                // count is 0; a later 5350 gives 150. After a reboot the sensor restarts low, e.g.
                // 30 < 5200, so base resets and the count starts from 0 again.
                base = total;
                sp.edit().putString("date", today).putInt("base", base).commit();
            }
            stepCount = total - base;
            updateUi();
        } else if (event.values[0] == 1.0f) {
            // A detector event carries 1.0 for each step, so other values are ignored.
            onStep();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onStep() {
        stepCount++;
        updateUi();
    }

    private void updateUi() {
        if (callBack != null) {
            callBack.updateUi(stepCount);
        }
    }

    public void registerCallback(UpdateUiCallBack callBack) {
        // Only one callback is kept; a new registration replaces the old one.
        this.callBack = callBack;
    }

    public int getStepCount() {
        return stepCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
