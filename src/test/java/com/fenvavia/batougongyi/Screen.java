package com.fenvavia.batougongyi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/** What a user sees on a screen, and the screen that a tap opens. */
public class Screen {
    /** Every text shown in the view and its children, a line each. */
    public static String texts(View view) {
        // Buttons and edit texts are TextViews too, so they are read as text. Views that are
        // neither text nor groups, such as images, add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Opens the screen that the activity started last, with the intent it sent, as the phone would. */
    public static Activity next(Activity from) throws Exception {
        // The started intent is consumed, so each started screen can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        // Needs an explicit intent, because the class to build is taken from its component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the picture picker that the screen opened last with as many pictures as asked, as the user would pick them. */
    public static void pickPictures(Activity screen, int count) throws Exception {
        // The picker must have been started for a result. Its request intent routes the answer
        // back.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The same file is given both as data and as every clip item. For example, count 3 gives
        // three identical Uris, and count 1 or less gives one.
        Intent data = new Intent().setData(Uri.fromFile(png));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(png));
        for (int i = 1; i < count; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(png)));
        }
        data.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
    }
}
