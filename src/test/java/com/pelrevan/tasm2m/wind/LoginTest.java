/*
 * Drives the phone and tablet sign-in screens, the forgot-password screen and the reset-password
 * screen under Robolectric, and checks what each input leads to: a field error, a toast, stored
 * preferences or the next activity started. Each test builds its activities fresh. The helpers
 * fill, clickOn and login type into views and press them by id, and error reads a field's error
 * text. Tests that need answers from the server call host.server() first, and the @After hook
 * stops the Host however the test ended. Waits on toasts and started activities go through Host,
 * because answers arrive asynchronously and only show once the main looper runs.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrevan.tasm2m.wind.tab_activities.TabLoginActivity;
import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own Host, which stop tears
     * down afterwards.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * View ids in the order fill takes its values: LOGIN is email then password, and RESET is old,
     * new, then confirm password.
     */
    private static final int[] LOGIN = {R.id.email, R.id.password};
    private static final int[] RESET = {R.id.resetOldPasswordEditText, R.id.resetNewPasswordEditText, R.id.resetConfirmPasswordEditText};

    /**
     * Sets the text of fields[i] to values[i] for each value given and returns the same activity,
     * so a click can be chained after it. The loop runs over values, so fewer values than fields
     * leaves the remaining fields as they were, while more values than fields throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Activity fill(Activity screen, int[] fields, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextView) screen.findViewById(fields[i])).setText(values[i]);
        }
        return screen;
    }

    /**
     * Builds a new LoginActivity through its full lifecycle, types the credentials and presses
     * sign in. The activity is returned so the caller can check its errors, its toasts or the
     * activity it starts.
     */
    private static Activity login(String email, String password) {
        Activity login = fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), LOGIN, email, password);
        login.findViewById(R.id.emailSignInButton).performClick();
        return login;
    }

    /**
     * Returns the error set on the view, or null if there is none; callers wrap it in
     * String.valueOf so a missing error compares as "null" and fails with a readable message.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    @Test
    public void phoneLoginStoresTheSessionAndOpensMain() throws Exception {
        host.server();
        // Host.signIn returns the activity the login led to, so the class check proves that
        // sign-in reached the phone main screen.
        Activity main = Host.signIn(LoginActivity.class);
        assertEquals(MainActivity.class, main.getClass());
        // After a real login the session sits in the "PelreVan" preferences: the email, the first
        // name, a 32-character token, remember on and demo_access off.
        SharedPreferences pref = Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        assertEquals(Host.USER, pref.getString("email", ""));
        assertEquals("Asha", pref.getString("firstName", ""));
        assertEquals(32, pref.getString("token", "").length());
        assertTrue(pref.getBoolean("remember", false));
        assertFalse(pref.getBoolean("demo_access", true));
    }

    @Test
    public void fieldRulesStopTheRequest() throws Exception {
        // Each row holds the email, the password, the field expected to carry the error, and the
        // error's text. Rows 1 and 2 pass a good password, so only the email can fail; rows 3 and
        // 4 pass a good email, so only the password can.
        String[][] cases = {
                {"", "windpower", "email", "Enter a valid e-mail address"},
                {"operator.pelrevan.com", "windpower", "email", "Enter a valid e-mail address"},
                {Host.USER, "wind", "password", "This password is too short"},
                {Host.USER, "", "password", "This field is required"},
        };
        for (String[] c : cases) {
            Activity login = login(c[0], c[1]);
            int field = c[2].equals("email") ? R.id.email : R.id.password;
            assertEquals(c[0] + "/" + c[1], c[3], String.valueOf(error(login, field)));
            // The rejected field takes focus, so the user lands on it.
            assertTrue(login.findViewById(field).isFocused());
            // The pause lets any request that had gone out come back before the looper runs; no
            // toast afterwards shows that validation stopped the request.
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void failedLoginShowsTheServersReason() throws Exception {
        host.server();
        Activity login = login(Host.USER, "wrongpassword");
        Host.waitForToast("Invalid password");
        // A refused login starts no activity, so the user stays on the sign-in screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheErrorToast() throws Exception {
        // host.server() is not called here, so the request gets no answer and the app shows its
        // connection-error toast.
        login(Host.USER, Host.PASSWORD);
        Host.waitForToast("Not able to connect system. PLease try again later");
    }

    @Test
    public void noNetworkShowsAToast() throws Exception {
        // Clearing the active network makes the app find no connection. The toast is read at once
        // with no wait, since it comes before any request.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(Host.USER, Host.PASSWORD);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordStatusOpensResetWithTheEmail() throws Exception {
        host.server();
        // Logging in with this account's temporary password leads to ResetPasswordActivity, which
        // receives the typed email as its "email" extra.
        Activity reset = Host.follow(login("newuser@pelrevan.com", "temporary"));
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertEquals("newuser@pelrevan.com", reset.getIntent().getStringExtra("email"));
    }

    @Test
    public void forgotPasswordSendsANewPassword() throws Exception {
        host.server();
        Activity forgot = Host.follow(clickOn(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.forgotPasswordTextView));
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        TextView email = forgot.findViewById(R.id.forgotPasswordEditText);

        // An empty email is caught on the device, so the toast is there at once.
        clickOn(forgot, R.id.forgotPasswordButton);
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@pelrevan.com");
        clickOn(forgot, R.id.forgotPasswordButton);
        Host.waitForToast("E-mail not registered");
        // An unknown address keeps the screen open so the user can correct it; only a success
        // finishes it.
        assertFalse(forgot.isFinishing());

        email.setText(Host.USER);
        clickOn(forgot, R.id.forgotPasswordButton);
        Host.waitForToast("New autogenerated password successfully sent on your email id.");
        assertTrue(forgot.isFinishing());
        // the old password is gone; the server now asks for a reset
        login(Host.USER, Host.PASSWORD);
        Host.waitForToast("Invalid password");
    }

    @Test
    public void backButtonsCloseTheirScreens() {
        // Back finishes each screen instead of starting another.
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        clickOn(forgot, R.id.back_button);
        assertTrue(forgot.isFinishing());
        Activity reset = resetScreen();
        clickOn(reset, R.id.back_button);
        assertTrue(reset.isFinishing());
    }

    /**
     * Opens ResetPasswordActivity with the email extra that a forgot-status login passes, without
     * going through login.
     */
    private static Activity resetScreen() {
        Intent intent = new Intent(Host.app(), ResetPasswordActivity.class).putExtra("email", "newuser@pelrevan.com");
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    /**
     * Clicks the view and returns the activity, so a fill can be chained in front of it.
     */
    private static Activity clickOn(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    @Test
    public void resetPasswordRules() throws Exception {
        host.server();
        // An empty confirm field is caught on the device with a toast, before any request goes
        // out.
        Activity reset = clickOn(fill(resetScreen(), RESET, "temporary", "newsecret", ""), R.id.resetPasswordButton);
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());

        // The same activity is filled again, which overwrites all three fields. The confirmation
        // differs from the new password only in the case of its last letter, so the match is
        // case-sensitive and the error lands on the confirm field.
        clickOn(fill(reset, RESET, "temporary", "newsecret", "newsecreT"), R.id.resetPasswordButton);
        assertEquals("Password not matched", String.valueOf(error(reset, R.id.resetConfirmPasswordEditText)));

        // Matching new passwords with a wrong old one pass the device checks and reach the server,
        // whose reason comes back as a toast.
        clickOn(fill(reset, RESET, "notmine", "newsecret", "newsecret"), R.id.resetPasswordButton);
        Host.waitForToast("Old password is wrong");
    }

    @Test
    public void resetPasswordChangesItAndOpensLogin() throws Exception {
        host.server();
        Activity reset = clickOn(fill(resetScreen(), RESET, "temporary", "newsecret", "newsecret"), R.id.resetPasswordButton);
        // A successful reset starts LoginActivity and finishes the reset screen.
        assertEquals(LoginActivity.class, Host.follow(reset).getClass());
        assertTrue(reset.isFinishing());
        // the new password signs in, as an active user
        assertEquals(MainActivity.class, Host.follow(login("newuser@pelrevan.com", "newsecret")).getClass());
    }

    @Test
    public void tabletLoginOpensTabMain() throws Exception {
        host.server();
        Activity tabLogin = Robolectric.buildActivity(TabLoginActivity.class).setup().get();
        // The tablet login screen holds its content in a ViewFlipper with four children.
        assertEquals(4, ((ViewFlipper) tabLogin.findViewById(R.id.viewflipper)).getChildCount());
        // The tablet applies the same too-short rule as the phone screen.
        fill(tabLogin, LOGIN, Host.USER, "wind");
        clickOn(tabLogin, R.id.emailSignInButton);
        assertEquals("This password is too short", String.valueOf(error(tabLogin, R.id.password)));
        fill(tabLogin, LOGIN, Host.USER, Host.PASSWORD);
        clickOn(tabLogin, R.id.emailSignInButton);
        assertEquals(TabMainActivity.class, Host.follow(tabLogin).getClass());
        SharedPreferences pref = Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("remember", false));
        // No log line may contain the session token that sign-in stored.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(pref.getString("token", "")));
        }
    }
}
