/*
 * Robolectric tests that open the app's turbine screen through the phone and tablet main
 * activities and check what it shows against fixed server data, and that check a demo mode whose
 * values move with a timer. Each test opens the screen with PhoneMainTest or TabletMainTest
 * helpers. It then uses Host.waitForText until a late-filled field holds its expected text, and
 * only then runs the shared assertion helpers. The tablet test reuses both helpers on one view
 * because both panels sit in it. The Host lives for one test and is stopped after it.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.pelrevan.tasm2m.wind.fragments.WeatherStationFragment;
import com.pelrevan.tasm2m.wind.fragments.WeatherTurbineFragment;
import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;
import com.pelrevan.tasm2m.wind.utility.GaugeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TurbineTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own Host, and stop() ends
     * it after that test.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        // @After runs even when the test fails, so the Host is stopped after a failing test as
        // well.
        host.stop();
    }

    private static float gauge(View root, int id) {
        // The cast throws ClassCastException if the id names a view that is not a GaugeView.
        return ((GaugeView) root.findViewById(id)).getTargetValue();
    }

    /** The turbine values of stubs/server/data.json's WT1 at Satara. */
    static void assertTurbinePanel(View view) {
        // energy is the cumulative energy, power the active power, as the live values set them
        assertEquals(48211.7f, gauge(view, R.id.wt_energyGaugeView), 0.01f);
        // The 0.01 delta lets float rounding of these values pass, while a wrongly read field
        // still fails.
        assertEquals(1520.4f, gauge(view, R.id.wt_powerGaugeView), 0.01f);
        assertEquals("48211.7", Host.text(view, R.id.wt_energyValueTextView));
        assertEquals("(MWh)", Host.text(view, R.id.wt_energyUnitTextView));
        assertEquals("(kW)", Host.text(view, R.id.wt_powerUnitTextView));
        // Status is checked by both its text and its text colour, so the right word in the wrong
        // colour still fails.
        TextView status = view.findViewById(R.id.wt_turbineStatusValueTextView);
        assertEquals("ON", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        assertEquals("310.2 (KVA)", Host.text(view, R.id.wt_reactivePowerValueTextView));
        assertEquals("14.6 (rpm)", Host.text(view, R.id.wt_rotorRpmValueTextView));
        assertEquals("688 (V)", Host.text(view, R.id.wt_voltagel2rValueTextView));
        assertEquals("50.02 (Hz)", Host.text(view, R.id.wt_freqValueTextView));
        assertEquals("WT1", Host.text(view, R.id.wt_locNameValueTextView));
        assertEquals("GE", Host.text(view, R.id.wt_venderValueTextView));
        assertEquals("Ridge, north row", Host.text(view, R.id.wt_yearValueTextView));
        assertEquals("1.7-103", Host.text(view, R.id.wt_modelValueTextView));
    }

    /** The station values of Satara in stubs/server/data.json, and its last month's summary on the chart. */
    static void assertStationPanel(View view) {
        assertEquals("29.5 \u2103", Host.text(view, R.id.temperatureValueTextView));
        assertEquals("31 %", Host.text(view, R.id.humidityValueTextView));
        assertEquals("93.4 (kPa)", Host.text(view, R.id.airPressureValueTextView));
        assertEquals("14.2 (m/s)", Host.text(view, R.id.windSpeedValueTextView));
        assertEquals("110 \u00b0", Host.text(view, R.id.windDirectionValueTextView));
        assertEquals("5 \u00b0", Host.text(view, R.id.windRelativeDirectionValueTextView));
        assertEquals("1.21 (kg/m3)", Host.text(view, R.id.windAirDensityValueTextView));
        RadarData data = ((RadarChart) view.findViewById(R.id.chart1)).getData();
        List<Entry> entries = data.getDataSets().get(0).getYVals();
        // Labels and entries must both number 11, one value for each spoke, so an extra or missing
        // point fails here before the single values are compared.
        assertEquals(11, entries.size());
        assertEquals(11, data.getXVals().size());
        assertEquals("300", data.getXVals().get(10));
        assertEquals(12.1f, entries.get(0).getVal(), 0.001f);
        assertEquals(15.5f, entries.get(10).getVal(), 0.001f);
    }

    @Test
    public void phoneTurbineScreenShowsTheServersValuesAndOpensTheStation() throws Exception {
        MainActivity main = PhoneMainTest.openTurbine(host, 1);
        View view = PhoneMainTest.shown(main).getView();
        // The panel is asserted only once the model field holds its expected text, since the
        // values arrive after the fragment is shown.
        Host.waitForText(view, R.id.wt_modelValueTextView, "1.7-103");
        assertTurbinePanel(view);
        // The title joins the station name with the turbine name in brackets.
        assertEquals("Satara (WT1)", main.getTitle().toString());
        // Running the main looper's pending tasks first lets the toolbar menu be built before the
        // cloud item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.cloud));

        // Clicking the cloud item must switch the shown fragment to WeatherStationFragment, which
        // is awaited before its view is read.
        shadowOf(main).clickMenuItem(R.id.cloud);
        PhoneMainTest.waitForFragment(main, WeatherStationFragment.class);
        View station = PhoneMainTest.shown(main).getView();
        // Air density is the field awaited here; once it is filled the whole station panel is
        // checked.
        Host.waitForText(station, R.id.windAirDensityValueTextView, "1.21 (kg/m3)");
        assertStationPanel(station);
    }

    @Test
    public void demoTurbineValuesChangeAsTheTimerTicks() throws Exception {
        // commit() writes synchronously, so demo_access is already stored when the activity below
        // is built.
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putBoolean("demo_access", true).commit();
        MainActivity main = (MainActivity) org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects entry 1 as the other phone test does, then clicks the first row of the location
        // list to open a turbine.
        PhoneMainTest.select(main, 1);
        ((android.widget.ListView) PhoneMainTest.shown(main).getView().findViewById(R.id.locaitonListView)).performItemClick(null, 0, 0);
        PhoneMainTest.waitForFragment(main, WeatherTurbineFragment.class);
        View view = PhoneMainTest.shown(main).getView();
        // Demo data differs from the server data: turbine WT0 with model 1.7-77.
        assertEquals("WT0", Host.text(view, R.id.wt_locNameValueTextView));
        assertEquals("1.7-77", Host.text(view, R.id.wt_modelValueTextView));
        // Values are read before the clock moves so that they can be compared after it.
        String energy = Host.text(view, R.id.wt_energyValueTextView);
        String frequency = Host.text(view, R.id.wt_freqValueTextView);
        float needle = gauge(view, R.id.wt_powerGaugeView);

        // The main looper's clock advances by 1.5 s and every task due in that span runs, so at
        // least one demo tick must fall inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotEquals(energy, Host.text(view, R.id.wt_energyValueTextView));
        assertNotEquals(frequency, Host.text(view, R.id.wt_freqValueTextView));
        // A zero delta makes any change of the gauge's target value pass.
        assertNotEquals(needle, gauge(view, R.id.wt_powerGaugeView), 0f);
    }

    @Test
    public void tabletTurbineScreenShowsBothPanels() throws Exception {
        // On the tablet both panels share one view, so both waits use it, one for turbine data and
        // one for station data, before either helper runs.
        TabMainActivity main = TabletMainTest.openTurbine(host, 1);
        View view = TabletMainTest.shown(main).getView();
        Host.waitForText(view, R.id.wt_modelValueTextView, "1.7-103");
        Host.waitForText(view, R.id.windAirDensityValueTextView, "1.21 (kg/m3)");
        assertTurbinePanel(view);
        assertStationPanel(view);
    }
}
