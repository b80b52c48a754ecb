// Start runner, not a test of the app: starts the backend stand-in, launches base.MainActivity under Robolectric,
// prints the texts on screen and writes target/screen.png.
package com.fenvavia.batougongyi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.services.StepService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the backend stand-in and launches base.MainActivity the way the phone does. */
    public static Activity launchMain() throws Exception {
        Backend.start();
        // Robolectric binds no service by itself: give it the binder StepService returns, as Android would
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                Robolectric.buildService(StepService.class).create().get().onBind(new Intent(app, StepService.class)));
        return home(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until MainActivity shows its home tab, which it does once the token has come. */
    public static Activity home(final Activity main) throws Exception {
        Idle.until("the home tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount() > 0;
            }
        });
        return main;
    }

    @Test
    public void start() throws Exception {
        View screen = launchMain().getWindow().getDecorView();

        // the first loads are done when the texts on screen stop changing for 3 s (at most 20 s)
        String texts = "";
        long end = System.currentTimeMillis() + 20000;
        for (int same = 0; same < 15 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            StringBuilder now = new StringBuilder();
            texts(screen, now);
            same = now.toString().equals(texts) ? same + 1 : 0;
            texts = now.toString();
        }
        System.out.println("Texts on screen:\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
