/*
 * Signs in on the phone layout and checks MainActivity: the navigation drawer built from the
 * server's locations, the dashboard totals and station pager, the turbine list for each location,
 * log out, demo access and a stale session. The static helpers are package-visible so other tests
 * can reuse them. signedIn waits for the dashboard totals before it returns, turbines opens a
 * location and waits for its rows, and openTurbine chains the two to reach a turbine screen.
 * Fragments are read from the R.id.container slot. Each drawer or dialog click is followed by
 * idling the main looper, so the fragment change or dialog result is applied before the asserts
 * run.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevan.tasm2m.wind.fragments.AboutUsFragment;
import com.pelrevan.tasm2m.wind.fragments.DashboardFragment;
import com.pelrevan.tasm2m.wind.fragments.LocationWTListFragment;
import com.pelrevan.tasm2m.wind.fragments.WeatherTurbineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhoneMainTest {

    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * The fragment now in the container, or null before any has been added.
     */
    static Fragment shown(MainActivity main) {
        return Host.shown(main, R.id.container);
    }

    static void waitForFragment(MainActivity main, Class<?> type) throws Exception {
        Host.waitForFragment(main, R.id.container, type);
    }

    static ListView drawer(MainActivity main) {
        return (ListView) main.findViewById(R.id.fragment_drawer);
    }

    /**
     * Renders every drawer row with a fresh view, flattens its texts onto one line and ends each
     * row with '|'. A location row reads like "Satara 2": its name, then a number.
     */
    static String drawerItems(MainActivity main) {
        StringBuilder items = new StringBuilder();
        ListView list = drawer(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.append(Host.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('|');
        }
        return items.toString();
    }

    /**
     * Drawer positions follow the rows: 0 Dashboard, 1 and 2 the locations, 3 Log out, 4 About us.
     * The click passes a null view with the id equal to the position, and idling then runs the
     * fragment change it causes.
     */
    static void select(MainActivity main, int position) {
        drawer(main).performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Signs in and waits for the dashboard's totals: an answer that comes after its screen is gone goes astray. */
    static MainActivity signedIn(Host host) throws Exception {
        // The server answers both the login and the dashboard's totals.
        host.server();
        MainActivity main = (MainActivity) Host.signIn(LoginActivity.class);
        waitForDashboard(main);
        return main;
    }

    static void waitForDashboard(MainActivity main) throws Exception {
        waitForFragment(main, DashboardFragment.class);
        // Waiting for the energy reading's value, and not only for the fragment, ensures the
        // totals request has answered before the caller moves on.
        Host.waitForText(shown(main).getView(), R.id.energyReadingTextView, "124191.9");
    }

    /** Opens a location from the drawer (1 Satara, 2 Supa) and waits for its turbines. */
    static ListView turbines(MainActivity main, int location) throws Exception {
        select(main, location);
        waitForFragment(main, LocationWTListFragment.class);
        final ListView list = shown(main).getView().findViewById(R.id.locaitonListView);
        // Rows arrive after the fragment is shown, so the wait polls until the adapter exists and
        // holds at least one row.
        Host.waitFor("turbine rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** Signs in and opens the location's first turbine, as a user taps through the drawer and the list. */
    static MainActivity openTurbine(Host host, int location) throws Exception {
        MainActivity main = signedIn(host);
        // Clicks the chosen location's first row, at position 0.
        turbines(main, location).performItemClick(null, 0, 0);
        waitForFragment(main, WeatherTurbineFragment.class);
        return main;
    }

    @Test
    public void drawerListsTheLocationsFromTheServer() throws Exception {
        MainActivity main = signedIn(host);
        // The drawer is closed once sign-in lands on the dashboard.
        assertEquals("Dashboard|Satara 2|Supa 1|Log out|About us|", drawerItems(main));
        assertFalse(((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(drawer(main)));
    }

    @Test
    public void staleSessionShowsTheServersReason() throws Exception {
        host.server();
        // A remembered session with a token the server rejects: after MainActivity starts, the
        // server's reason appears as a toast and no fragment is added.
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit()
                .putString("email", Host.USER).putString("token", "stale").putBoolean("remember", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitForToast("Invalid session, please log in again");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shown(main));
    }

    @Test
    public void dashboardShowsTheTotalsAndTheStationPager() throws Exception {
        MainActivity main = signedIn(host);
        View view = shown(main).getView();
        assertEquals("Energy (MWh)", Host.text(view, R.id.energyTextView));
        // This id carries the reactive-power label.
        assertEquals("Reactive Power (kVAr)", Host.text(view, R.id.windSpeedTextView));
        assertEquals("2501", Host.text(view, R.id.powerReadingTextView));
        assertEquals("2553.66", Host.text(view, R.id.apparentReadingTextView));
        // Signing in turns the isNoti preference on.
        assertTrue(Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).getBoolean("isNoti", false));

        ViewPager pager = view.findViewById(R.id.myfivepanelpager);
        // There are two stations, one page each, and the pager starts on page 0 with the right
        // arrow hidden. The left arrow moves to page 1 and hides itself; the right arrow returns
        // to page 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Host.texts(pager).contains("Location  -- Satara"));
        View left = view.findViewById(R.id.leftArrow);
        View right = view.findViewById(R.id.rightArrow);
        assertEquals(View.INVISIBLE, right.getVisibility());
        left.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    /** About us from a location: popping the back stack brings the dashboard back, whose late totals must open nothing. */
    @Test
    public void drawerOpensLocationsAboutUsAndDashboard() throws Exception {
        MainActivity main = signedIn(host);
        turbines(main, 1);
        // Opening a location sets the activity title to the location's name.
        assertEquals("Satara", main.getTitle().toString());
        select(main, 4);
        waitForFragment(main, AboutUsFragment.class);
        // Idles the looper every 20 ms for two seconds, about 100 checks, and About us must still
        // be shown each time, so no late answer replaces it.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(shown(main) instanceof AboutUsFragment);
            Thread.sleep(20);
        }
        assertTrue(Host.texts(shown(main).getView()).startsWith("TASM2M-WIND by PelreVan monitors wind turbines"));
        // The drawer rows are unchanged after the detour through About us.
        assertEquals("Dashboard|Satara 2|Supa 1|Log out|About us|", drawerItems(main));
        select(main, 0);
        waitForDashboard(main);
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = signedIn(host);
        // Position 3 is Log out, which asks first; the negative button leaves MainActivity
        // running.
        select(main, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        select(main, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).getBoolean("remember", true));
        assertEquals(LoginActivity.class, Host.follow(main).getClass());
    }

    @Test
    public void turbineListShowsEachTurbineAndOpensIt() throws Exception {
        MainActivity main = signedIn(host);
        ListView list = turbines(main, 1);
        // Rows 0 and 1 are rendered straight from the adapter: the first turbine is running and
        // the second is stopped.
        View on = list.getAdapter().getView(0, null, list);
        View off = list.getAdapter().getView(1, null, list);
        assertEquals("WT1", Host.text(on, R.id.wtNameTextView));
        // Each value is shown with its unit in brackets.
        assertEquals("48211.7 (mWh)", Host.text(on, R.id.energyRowValueTextView));
        assertEquals("1520.4 (KVA)", Host.text(on, R.id.powerRowValueTextView));
        assertEquals("14.1 (m/s)", Host.text(on, R.id.windSpeedRowValueTextView));
        TextView onStatus = on.findViewById(R.id.turbineStatusRowValueTextView);
        TextView offStatus = off.findViewById(R.id.turbineStatusRowValueTextView);
        assertEquals("ON", onStatus.getText().toString());
        // The status text is green for ON and red for OFF.
        assertEquals(Color.GREEN, onStatus.getCurrentTextColor());
        assertEquals("OFF", offStatus.getText().toString());
        assertEquals(Color.RED, offStatus.getCurrentTextColor());

        list.performItemClick(on, 0, 0);
        waitForFragment(main, WeatherTurbineFragment.class);
        // The turbine screen receives the location and the turbine name as fragment arguments.
        assertEquals("Satara", shown(main).getArguments().getString("location"));
        assertEquals("WT1", shown(main).getArguments().getString("wt_name"));
    }

    @Test
    public void demoAccessOpensMainWithItsBuiltInData() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Demo access sets demo_access and opens MainActivity with data built into the app; no
        // server is started in this test.
        login.findViewById(R.id.demoAccessButton).performClick();
        SharedPreferences pref = Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("demo_access", false));
        MainActivity main = (MainActivity) Host.follow(login);
        waitForFragment(main, DashboardFragment.class);
        // The demo drawer lists its own numbers and labels Log out with Demo Access.
        assertEquals("Dashboard|Satara 10|Supa 10|Log out Demo Access|About us|", drawerItems(main));
        View view = shown(main).getView();
        assertEquals("12422.56", Host.text(view, R.id.energyReadingTextView));
        assertEquals(20, ((ViewPager) view.findViewById(R.id.myfivepanelpager)).getAdapter().getCount());
        // A toast appears on entering demo mode; its text is not checked.
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    @Test
    public void demoMainRecreatedKeepsOneDashboard() throws Exception {
        // Setting demo_access alone lets MainActivity open without a login or a server.
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putBoolean("demo_access", true).commit();
        // recreate() destroys and rebuilds the activity as a configuration change does. Afterwards
        // the fragment manager must hold exactly one fragment, so the rebuilt activity adds no
        // second dashboard beside the restored one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }
}
