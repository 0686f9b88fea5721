/*
 * A single test walks the app from SplashActivity. Each pass settles the looper, saves and prints
 * the current screen, then follows to whatever that screen starts. The walk ends when nothing
 * starts within the wait.
 */
package com.pelrevan.tasm2m.wind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.pelrevan.tasm2m.wind.utility.MQTTservice;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: runs the app under Robolectric as its users do, from SplashActivity, as a phone or a
 * tablet, against the server and broker named on the command line. It does the host's part: starts
 * each activity the app asks for and binds the services it binds; after each screen it writes
 * target/screens/N-Name.png and prints the screen's texts. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Any value of the device property other than "tablet" runs as a phone.
        boolean tablet = "tablet".equals(System.getProperty("device", "phone"));
        if (tablet) {
            // A tablet run switches resources to an extra-large landscape screen and sets phone
            // type NONE, which the app reads as a tablet; both are set before the splash is built.
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land");
            shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE))
                    .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        }
        Host host = new Host();
        // The server and broker settings are made before the first activity, so every request and
        // connection goes to the given backends; both default to the local machine.
        Host.setting(VolleyHelper.SERVER_SETTING, System.getProperty("server", "http://127.0.0.1:8888"));
        Host.setting(MQTTservice.BROKER_SETTING, System.getProperty("broker", "tcp://127.0.0.1:1883"));
        File screens = new File("target/screens");
        screens.mkdirs();

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // n numbers the screens from 1 in the order they are reached; the loop ends when next
        // returns null.
        for (int n = 1; activity != null; n++) {
            // Two seconds of looper time come first, so server answers are on screen before the
            // capture.
            settle(2000);
            View decor = activity.getWindow().getDecorView();
            // The decor view is drawn into an ARGB bitmap of its own size and written as PNG; the
            // native graphics mode makes the drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + Host.texts(decor));
            activity = next(activity);
        }
        host.stop();
    }

    /** Runs the main looper for a while, so that answers from the server reach the screen. */
    private static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        Host.waitFor("time to pass", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only once the deadline has passed, so the wait runs for the full time.
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The activity that the given one starts within 8 s, started as Android would; else null. */
    private static Activity next(Activity from) throws Exception {
        try {
            // Host.follow signals that nothing started by throwing AssertionError, which ends the
            // walk here.
            return Host.follow(from, 8000);
        } catch (AssertionError nothingStarted) {
            return null;
        }
    }
}
