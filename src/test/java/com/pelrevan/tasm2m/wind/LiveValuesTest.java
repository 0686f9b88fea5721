/*
 * Robolectric tests that start a real mosquitto broker, open a turbine screen on the phone and on
 * the tablet, publish that turbine's topics and check that each value reaches its view. JUnit
 * builds a new test instance for each test, so every test gets its own Host, and stop() tears it
 * down afterwards. On the tablet the test also leaves the screen and checks that its broadcast
 * receiver has gone.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;
import com.pelrevan.tasm2m.wind.utility.GaugeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LiveValuesTest {

    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** Publishes each topic of Supa's WT3 to the broker, as the plant does, and waits for the screen to show it. */
    private static void assertLive(String broker, final View view) throws Exception {
        // "S111" is a field from the screen's own server data, so once it shows, that data has
        // arrived.
        Host.waitForText(view, R.id.wt_modelValueTextView, "S111");
        // the screen subscribes once its data has come: until then the broker keeps the retained switch state for it
        Host.publish(broker, "TAS/WA/SUPA/WT3-SWITCH", "OFF", true);
        // Once the retained OFF shows, the screen is subscribed, so the non-retained messages
        // below, which the broker does not keep, reach it.
        Host.waitForText(view, R.id.wt_turbineStatusValueTextView, "OFF");
        // The OFF state is also shown in red.
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.wt_turbineStatusValueTextView)).getCurrentTextColor());

        Host.publish(broker, "TAS/WA/SUPA/WT3-RSpd", "17.3", false);
        Host.waitForText(view, R.id.wt_rotorRpmValueTextView, "17.3 (rpm)");
        Host.publish(broker, "TAS/WA/SUPA/WS-AP", "1333.5", false);
        Host.waitForText(view, R.id.wt_powerValueTextView, "1333.5");
        // One WS-AP message fills both views, so once the first shows the second is checked
        // without waiting.
        assertEquals("1333.5 (kWh)", Host.text(view, R.id.wt_activePowerValueTextView));
        Host.publish(broker, "TAS/WA/SUPA/WT3-CUME", "48300.2", false);
        Host.waitFor("the energy gauge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact float comparison, so the gauge must hold exactly the float parsed from
                // the payload "48300.2".
                return ((GaugeView) view.findViewById(R.id.wt_energyGaugeView)).getTargetValue() == 48300.2f;
            }
        });
        // another turbine's topic changes nothing
        Host.publish(broker, "TAS/WA/SUPA/WT1-SWITCH", "ON", false);
        Host.publish(broker, "TAS/WA/SUPA/WT3-TS", "1499.9", false);
        Host.waitForText(view, R.id.wt_generatorRpmValueTextView, "1499.9 (rpm)");
        // Checked after the later WT3-TS value has shown, which gives the earlier WT1 message time
        // to be handled; the status must still be the WT3 value.
        assertEquals("OFF", Host.text(view, R.id.wt_turbineStatusValueTextView));
    }

    @Test
    public void phoneTurbineScreenShowsLiveValues() throws Exception {
        String broker = host.broker();
        assertLive(broker, PhoneMainTest.shown(PhoneMainTest.openTurbine(host, 2)).getView());
    }

    /** Both of the screen's answers come before it is left: none of its receivers outlives it. */
    @Test
    public void tabletTurbineScreenShowsLiveValues() throws Exception {
        String broker = host.broker();
        TabMainActivity main = TabletMainTest.openTurbine(host, 2);
        View view = TabletMainTest.shown(main).getView();
        // The air density value is shown on the tablet screen; it is checked before the live
        // values are published.
        Host.waitForText(view, R.id.windAirDensityValueTextView, "1.18 (kg/m3)");
        assertLive(broker, view);
        main.onBackPressed();
        TabletMainTest.waitForDashboard(main);
        // No receiver is left for the action the screen registered, so it unregistered when the
        // screen was left.
        assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent("com.pelrevan.tasm2m.wind.fragments.PushReceived")));
    }
}
