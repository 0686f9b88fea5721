/*
 * Test fixture built fresh for each test. The constructor grants permissions, points both settings
 * away from real hosts and makes bindService return a real MQTTservice. server() and broker()
 * start outside processes on free ports and repoint the settings, and stop() ends the service and
 * those processes. The static helpers idle the main looper themselves while waiting, so Volley
 * deliveries, broadcasts and handler messages run during a wait. signIn, follow and the waitFor
 * variants let a test walk the app from screen to screen the way Android would.
 */
package com.pelrevan.tasm2m.wind;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.utility.MQTTservice;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Does the host's part for the app under Robolectric: its server and broker, the activities and services it asks for. */
public class Host {

    public static final String USER = "operator@pelrevan.com";
    public static final String PASSWORD = "windpower";

    private final List<Process> processes = new ArrayList<>();
    /**
     * Kept so stop() can destroy the service, which runs its onDestroy and closes its MQTT client.
     */
    private ServiceController<MQTTservice> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the app's network permissions, binds its services, and points it at closed loopback ports
     * until server() or broker() run.
     */
    public Host() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The app reads the server setting on every request, so a later server() call still takes
        // effect. The broker address, by contrast, is read only when MQTTservice first creates its
        // client, so broker() must run before the app's first subscribe.
        setting(VolleyHelper.SERVER_SETTING, "http://127.0.0.1:9");
        setting(MQTTservice.BROKER_SETTING, "tcp://127.0.0.1:9");
        bindServices();
    }

    public static void setting(String key, String value) {
        // commit writes synchronously, so the app's very next read sees the value.
        app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Starts stubs/server on a free loopback port and points the app at it. */
    public Host server() throws Exception {
        int port = freePort();
        // Needs node on the PATH and stubs/server/server.js relative to the working directory; the
        // chosen port is passed as its argument.
        start(port, "node", "stubs/server/server.js", String.valueOf(port));
        setting(VolleyHelper.SERVER_SETTING, "http://127.0.0.1:" + port);
        return this;
    }

    /** Starts a mosquitto broker on a free loopback port and points the app at it; returns its address. */
    public String broker() throws Exception {
        int port = freePort();
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        try (FileWriter w = new FileWriter(conf)) {
            // The broker listens only on loopback at the chosen port and accepts clients without
            // credentials.
            w.write("listener " + port + " 127.0.0.1\nallow_anonymous true\n");
        }
        // The absolute path is preferred because /usr/sbin is often missing from PATH.
        start(port, new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto", "-c", conf.getPath());
        String address = "tcp://127.0.0.1:" + port;
        setting(MQTTservice.BROKER_SETTING, address);
        return address;
    }

    public static void publish(String broker, String topic, String message, boolean retained) throws Exception {
        MqttClient client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        // QoS 1. With retained set, the broker keeps the message and hands it to anyone who
        // subscribes later.
        client.publish(topic, message.getBytes(), 1, retained);
        client.disconnect();
        client.close();
    }

    private void start(int port, String... command) throws Exception {
        // Every child process appends its output, with stderr merged in, to the same log file
        // under target.
        new File("target").mkdirs();
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/host-processes.log"))).start();
        processes.add(process);
        // Polls the port every 50 ms for up to 10 s, and fails early if the process has already
        // exited, for instance on a bad config or a port that is taken.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException(String.join(" ", command) + " did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port. Closing the socket releases it so the child
        // process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Creates MQTTservice as Android would and hands its binder to every bindService the app makes. */
    private void bindServices() {
        // create() runs onCreate. From here on, every bindService the app makes for MQTTservice
        // receives this instance's binder, so the app and the test share one service.
        service = Robolectric.buildService(MQTTservice.class).create();
        Intent intent = new Intent(app(), MQTTservice.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MQTTservice.class), service.get().onBind(intent));
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
        for (Process process : processes) {
            process.destroy();
        }
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 15000);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs everything queued on the main looper before each check, so work posted from
            // background threads gets processed during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean holds;
            try {
                holds = condition.call();
            } catch (RuntimeException e) {
                holds = false;
            }
            // equals also treats a null result as false.
            if (Boolean.TRUE.equals(holds)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and starts it, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        return follow(from, 15000);
    }

    public static Activity follow(final Activity from, long millis) throws Exception {
        waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, millis);
        // peekNextStartedActivity left the intent in place; getNextStartedActivity now takes it.
        // The intent must name an explicit component.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in on the given login screen with the stub server's user and opens the main screen it starts. */
    public static Activity signIn(Class<? extends Activity> loginScreen) throws Exception {
        Activity login = Robolectric.buildActivity(loginScreen).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(USER);
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        // The click sends the sign-in request to whatever server setting is current, so server()
        // must run before signIn.
        login.findViewById(R.id.emailSignInButton).performClick();
        return follow(login);
    }

    public static Fragment shown(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static void waitForFragment(final FragmentActivity activity, final int container, final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null view means the fragment's onCreateView has run, not just that it was
                // added.
                return type.isInstance(shown(activity, container)) && shown(activity, container).getView() != null;
            }
        });
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast that a later one replaced before
                // this check will not match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(final View root, final int id, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
