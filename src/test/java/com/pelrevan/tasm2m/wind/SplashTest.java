/*
 * Checks where SplashActivity sends the user. A phone waits about five seconds and then opens
 * login, a tablet opens TabLoginActivity at once, and a remembered session goes straight to the
 * main screen of the matching layout. The remember and tablet helpers set preferences and
 * telephony before the splash is built.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelrevan.tasm2m.wind.tab_activities.TabLoginActivity;
import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Host host = new Host();

    /**
     * demo_access is set along with remember, so the remembered route can open main with built-in
     * data and no server is started.
     */
    private static void remember() {
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putBoolean("remember", true).putBoolean("demo_access", true).commit();
    }

    /**
     * A phone type of NONE is what makes the app treat the device as a tablet in these tests.
     */
    private static void tablet() {
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Resolves the class that the started intent targets; a missing class is rethrown as an
     * AssertionError, so it reports as a test failure.
     */
    private static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void phoneShowsTheLogoThenOpensLoginAfterFiveSeconds() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(SplashActivity.tracker);
        assertNotNull(splash.findViewById(R.id.logo).getBackground());
        // After four seconds nothing has started yet; Host.follow then waits for the start that
        // comes at five.
        Thread.sleep(4000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(LoginActivity.class, Host.follow(splash).getClass());
    }

    @Test
    public void rememberedPhoneOpensMain() throws Exception {
        remember();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class, Host.follow(splash).getClass());
    }

    @Test
    public void tabletOpensTabLoginAtOnce() throws Exception {
        tablet();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The tablet route is checked without waiting, because the intent is already there right
        // after setup.
        assertEquals(TabLoginActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void rememberedTabletOpensTabMain() throws Exception {
        tablet();
        remember();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TabMainActivity.class, Host.follow(splash).getClass());
    }
}
