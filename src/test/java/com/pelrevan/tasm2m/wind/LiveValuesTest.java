package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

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

    /** Publishes each topic's message to the broker, as the plant does, and waits for the screen to show it. */
    private static void assertLive(String broker, final View view) throws Exception {
        // the screen subscribes once its data has come: until then the broker keeps the retained switch state for it
        Host.publish(broker, "TAS/WA/SATARA/WT1-SWITCH", "OFF", true);
        Host.waitForText(view, R.id.wt_turbineStatusValueTextView, "OFF");
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.wt_turbineStatusValueTextView)).getCurrentTextColor());

        Host.publish(broker, "TAS/WA/SATARA/WT1-RSpd", "17.3", false);
        Host.waitForText(view, R.id.wt_rotorRpmValueTextView, "17.3 (rpm)");
        Host.publish(broker, "TAS/WA/SATARA/WS-AP", "1333.5", false);
        Host.waitForText(view, R.id.wt_powerValueTextView, "1333.5");
        assertEquals("1333.5 (kWh)", Host.text(view, R.id.wt_activePowerValueTextView));
        Host.publish(broker, "TAS/WA/SATARA/WT1-CUME", "48300.2", false);
        Host.waitFor("the energy gauge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GaugeView) view.findViewById(R.id.wt_energyGaugeView)).getTargetValue() == 48300.2f;
            }
        });
        // a topic that the screen does not know changes nothing
        Host.publish(broker, "TAS/WA/SATARA/WT2-SWITCH", "ON", false);
        Host.publish(broker, "TAS/WA/SATARA/WT1-TS", "1499.9", false);
        Host.waitForText(view, R.id.wt_generatorRpmValueTextView, "1499.9 (rpm)");
        assertEquals("OFF", Host.text(view, R.id.wt_turbineStatusValueTextView));
    }

    @Test
    public void phoneTurbineScreenShowsLiveValues() throws Exception {
        String broker = host.broker();
        View view = PhoneMainTest.shown(PhoneMainTest.openTurbine(host)).getView();
        Host.waitForText(view, R.id.wt_modelValueTextView, "1.7-103");
        assertLive(broker, view);
    }

    @Test
    public void tabletTurbineScreenShowsLiveValues() throws Exception {
        String broker = host.broker();
        View view = TabletMainTest.shown(TabletMainTest.openTurbine(host)).getView();
        Host.waitForText(view, R.id.wt_modelValueTextView, "1.7-103");
        assertLive(broker, view);
    }
}
