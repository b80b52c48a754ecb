/*
 * Tests that counts from the step-counter sensor reach the donate-steps screen. A StepService
 * created under Robolectric receives three simulated counter readings. Its binder is then
 * registered as the answer to binds for StepService, and the main screen's axjb button must open
 * DonateStepsActivity with the day's steps in the extra and on screen. Without a login, the same
 * button must open LoginActivity instead.
 */
package com.fenvavia.batougongyi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.start.StartApp;
import com.fenvavia.batougongyi.view.activity.DonateStepsActivity;
import com.fenvavia.batougongyi.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    @Test
    public void stepsCountedBySensorGoToDonateScreen() throws Exception {
        Login.as("walker");
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The counter is added to the shadow SensorManager before the service is created, so the
        // service can find it during create.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        StepService service = Robolectric.buildService(StepService.class).create().get();
        // the counter reports steps since boot: the day's first reading is the base
        for (float total : new float[]{52000, 52800, 56321}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
        }
        // Registering this binder means a bindService for StepService is answered with the same
        // service instance that received the readings.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                service.onBind(new Intent(app, StepService.class)));
        Activity main = StartApp.home(Robolectric.buildActivity(MainActivity.class).setup().get());

        main.findViewById(R.id.axjb).performClick();
        // peek leaves the intent queued, so Screen.next can still start the donate screen from it.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(DonateStepsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4321, next.getIntExtra("steps", -1));
        Activity donate = Screen.next(main);
        assertEquals("今日步数：4321步", ((TextView) donate.findViewById(R.id.love_donate_step_count)).getText().toString());
    }

    @Test
    public void loggedOutDonateStepsOpensLogin() throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.axjb).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
