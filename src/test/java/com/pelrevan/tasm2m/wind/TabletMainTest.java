/*
 * Signs in on the tablet layout and checks TabMainActivity: the expandable navigation list of
 * locations and their turbines, log out, the dashboard's totals, station pager and map markers, a
 * stale session, and demo access. Fragments are read from R.id.tabcontainer. The map is fetched
 * from the shown fragment's child fragment manager, so map only works while the dashboard is
 * shown. signedIn waits for the totals before it returns, and openTurbine builds on it by
 * expanding one group and clicking that group's first child. Item clicks on the ExpandableListView
 * use flat positions, so they depend on which groups are expanded at that moment.
 */
package com.pelrevan.tasm2m.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.pelrevan.tasm2m.wind.fragments.AboutUsFragment;
import com.pelrevan.tasm2m.wind.tab_activities.TabDashboardFragment;
import com.pelrevan.tasm2m.wind.tab_activities.TabLoginActivity;
import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;
import com.pelrevan.tasm2m.wind.tab_activities.WeatherTurbineStationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabletMainTest {

    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    static Fragment shown(TabMainActivity main) {
        return Host.shown(main, R.id.tabcontainer);
    }

    static void waitForFragment(TabMainActivity main, Class<?> type) throws Exception {
        Host.waitForFragment(main, R.id.tabcontainer, type);
    }

    /** Waits for the dashboard's map to load and its totals to come: an answer that comes after its screen is gone goes astray. */
    static void waitForDashboard(TabMainActivity main) throws Exception {
        waitForFragment(main, TabDashboardFragment.class);
        Host.waitForText(shown(main).getView(), R.id.energyReadingTextView, "124191.9");
    }

    static GoogleMap map(TabMainActivity main) {
        return ((SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.tab_location_map)).getMap();
    }

    /**
     * Writes each group label followed by its child rows' texts, as in "Satara: WT1, WT2|"; a
     * group with no children adds only its label and '|'.
     */
    static String groups(ExpandableListView list) {
        StringBuilder out = new StringBuilder();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(adapter.getGroup(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append(c == 0 ? ": " : ", ").append(Host.texts(adapter.getChildView(g, c, false, null, list)).trim());
            }
            out.append('|');
        }
        return out.toString();
    }

    /**
     * The server answers both the login and the dashboard's totals.
     */
    private static TabMainActivity signedIn(Host host) throws Exception {
        host.server();
        TabMainActivity main = (TabMainActivity) Host.signIn(TabLoginActivity.class);
        waitForDashboard(main);
        return main;
    }

    /** Signs in and opens the location's first turbine from the navigation list (1 Satara, 2 Supa). */
    static TabMainActivity openTurbine(Host host, int location) throws Exception {
        TabMainActivity main = signedIn(host);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvExp);
        // With only this group expanded, its first child sits at flat position location + 1. For
        // Supa (2), Dashboard is 0, Satara 1, Supa 2 and WT3 3.
        list.expandGroup(location);
        list.performItemClick(null, location + 1, 0);
        waitForFragment(main, WeatherTurbineStationFragment.class);
        return main;
    }

    /**
     * The flat position equals the group index only while no group above it is expanded; idling
     * applies the fragment change the click causes.
     */
    private static void clickGroup(ExpandableListView list, int group) {
        list.performItemClick(null, group, group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void navigationListsLocationsWithTheirTurbinesAndOpensThem() throws Exception {
        TabMainActivity main = signedIn(host);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvExp);
        // The groups come from the server: Satara holds WT1 and WT2, and Supa holds WT3.
        assertEquals("Dashboard|Satara: WT1, WT2|Supa: WT3|Log out|About us|", groups(list));

        // Group 4 is About us and group 0 is the dashboard, which is waited for again so its
        // totals arrive before the next step.
        clickGroup(list, 4);
        waitForFragment(main, AboutUsFragment.class);
        clickGroup(list, 0);
        waitForDashboard(main);

        // Expanding Supa puts WT3 at flat position 3, the same step that openTurbine takes.
        list.expandGroup(2);
        list.performItemClick(null, 3, 0);
        waitForFragment(main, WeatherTurbineStationFragment.class);
        assertEquals("Supa", shown(main).getArguments().getString("location"));
        assertEquals("WT3", shown(main).getArguments().getString("wt_name"));
    }

    @Test
    public void logOutAsksThenOpensTabLogin() throws Exception {
        TabMainActivity main = signedIn(host);
        // Group 3 is Log out. Confirming finishes TabMainActivity, turns remember off and starts
        // TabLoginActivity.
        clickGroup((ExpandableListView) main.findViewById(R.id.lvExp), 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).getBoolean("remember", true));
        assertEquals(TabLoginActivity.class, Host.follow(main).getClass());
    }

    @Test
    public void dashboardShowsTotalsStationsAndAMarkerPerTurbine() throws Exception {
        TabMainActivity main = signedIn(host);
        View view = shown(main).getView();
        // The tablet label breaks onto two lines; spaces are stripped so only the words and the
        // line break are compared.
        assertEquals("Energy\n(MWh)", Host.text(view, R.id.energyTextView).replace(" ", ""));
        assertEquals("2553.66", Host.text(view, R.id.apparentReadingTextView));
        assertEquals(2, ((ViewPager) view.findViewById(R.id.myfivepanelpager)).getAdapter().getCount());

        // There is one marker per turbine, titled with the turbine's name and carrying a short
        // description as its snippet.
        List<Marker> markers = map(main).getMarkers();
        assertEquals(3, markers.size());
        assertEquals("WT1", markers.get(0).getTitle());
        assertEquals("Ridge, north row", markers.get(0).getSnippet());
        assertEquals(17.889233, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(74.571505, markers.get(2).getPosition().longitude, 1e-9);
        // The camera bounds span all the markers. The southwest corner takes WT1's latitude and
        // WT3's longitude, so each corner comes from the extremes across markers and not from any
        // single one.
        LatLngBounds bounds = map(main).getCameraBounds();
        assertEquals(17.889233, bounds.southwest.latitude, 1e-9);
        assertEquals(74.571505, bounds.southwest.longitude, 1e-9);
        assertEquals(19.049949, bounds.northeast.latitude, 1e-9);
        assertEquals(74.651004, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void staleSessionShowsTheServersReasonAndNoDashboard() throws Exception {
        host.server();
        // Only a token the server rejects is stored; after TabMainActivity starts, the server's
        // reason appears as a toast and no fragment is added.
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putString("email", Host.USER).putString("token", "stale").commit();
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Host.waitForToast("Invalid session, please log in again");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(main));
    }

    @Test
    public void demoTabMainRecreatedKeepsOneDashboard() throws Exception {
        Host.app().getSharedPreferences("PelreVan", Context.MODE_PRIVATE).edit().putBoolean("demo_access", true).commit();
        // After recreate the fragment manager must hold a single fragment, so rebuilding stacks no
        // second dashboard on the restored one.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void demoAccessOpensTabMainWithItsBuiltInData() throws Exception {
        TabLoginActivity login = Robolectric.buildActivity(TabLoginActivity.class).setup().get();
        login.findViewById(R.id.demoAccessButton).performClick();
        TabMainActivity main = (TabMainActivity) Host.follow(login);
        waitForFragment(main, TabDashboardFragment.class);
        // The demo turbines are built into the app and named with a space, unlike the server's.
        assertEquals("Dashboard|Satara: WT 1, WT 2, WT 3|Supa: WT 11, WT 22, WT 33|Log out Demo Access|About us|",
                groups((ExpandableListView) main.findViewById(R.id.lvExp)));
        final View view = shown(main).getView();
        // The demo totals appear after the dashboard fragment does, hence the wait. The demo map
        // has two markers, and its camera bounds reach the same northern latitude as the server
        // data.
        Host.waitForText(view, R.id.energyReadingTextView, "12422.99");
        assertEquals(20, ((ViewPager) view.findViewById(R.id.myfivepanelpager)).getAdapter().getCount());
        assertEquals(2, map(main).getMarkers().size());
        assertEquals(19.049949, map(main).getCameraBounds().northeast.latitude, 1e-9);
    }
}
