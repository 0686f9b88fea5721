/*
 * Hosts a navigation drawer and a container that shows the dashboard or a screen picked from the
 * drawer. In demo mode, onCreate builds a fixed menu locally. Otherwise it posts the stored email
 * and token, and the reply returns through onVolleyJsonRequestComplete. That callback receives
 * every VolleyHelper reply and passes it to whichever fragment fills the container. When no listed
 * fragment is there, it builds locationList and the drawer and adds DashboardFragment.
 * onNavigationDrawerItemSelected then maps drawer positions back to locationList entries by their
 * names.
 */
package com.pelrevan.tasm2m.wind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.pelrevan.tasm2m.wind.callbacks.NavigationDrawerCallbacks;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.fragments.AboutUsFragment;
import com.pelrevan.tasm2m.wind.fragments.DashboardFragment;
import com.pelrevan.tasm2m.wind.fragments.LocationWTListFragment;
import com.pelrevan.tasm2m.wind.fragments.WeatherStationFragment;
import com.pelrevan.tasm2m.wind.fragments.WeatherTurbineFragment;
import com.pelrevan.tasm2m.wind.object.WeatherStation;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.NavigationDrawerFragment;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements NavigationDrawerCallbacks, VolleyHelperInterface {

    Fragment fragment;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Drawer entries in drawer order. The first is "Dashboard", then one per location, then the
     * log-out and "About us" entries. The drawer position indexes this list directly.
     */
    private ArrayList<WeatherStation> locationList;
    private VolleyHelper volleyHelper;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    /**
     * Static and public; it is reassigned each time a fragment is added through the support
     * manager.
     */
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_blacktoolbar);
        // Same preferences file that LoginActivity writes at sign-in.
        mPref = getApplicationContext().getSharedPreferences("PelreVan",
                MODE_PRIVATE);
        mEditor = mPref.edit();
        volleyHelper = new VolleyHelper(this);
        // The drawer fragment is found through the platform FragmentManager, while the container
        // uses the support manager.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            // LoginActivity sets demo_access to true for the demo link and to false after a real
            // sign-in.
            if (mPref.getBoolean("demo_access", false)) {
                demoAccessData();

            } else {
                ConnectionDetector cd = new ConnectionDetector(this);
                if (cd.isConnectingToInternet()) {
                    JSONObject credentialJsonObj = new JSONObject();
                    // Uses the id and token saved at login, or empty strings when none are stored.
                    credentialJsonObj.put("_id", mPref.getString("email", "").toString());
                    credentialJsonObj.put("token", mPref.getString("token", "").toString());
                    volleyHelper.getJsonResponse("http://192.168.1.123:8888/getDashboardData".trim(), credentialJsonObj);
                } else {
                    Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A failure building the request is only logged, and no drawer or dashboard is set up.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle("TASM2M-WIND");
    }

    @Override
    public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
        // Picks the handler from the type of fragment in the container, so one activity callback
        // serves every screen.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof DashboardFragment) {
            Log.e("jsonResponse Dashboard", jsonResponse.toString());
            DashboardFragment myFragment = (DashboardFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else if (f instanceof LocationWTListFragment) {
            Log.e("jsonResponse wsfrag", jsonResponse.toString());
            LocationWTListFragment myFragment = (LocationWTListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else if (f instanceof WeatherTurbineFragment) {
            Log.e("jsonResponse wsfrag", jsonResponse.toString());
            WeatherTurbineFragment myFragment = (WeatherTurbineFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else if (f instanceof WeatherStationFragment) {
            Log.e("jsonResponse wsfrag", jsonResponse.toString());
            WeatherStationFragment myFragment = (WeatherStationFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else if (!(f instanceof AboutUsFragment)) {
            // A fresh list is built for each reply, replacing the previous menu.
            locationList = new ArrayList<>();
            locationList.clear();
            Log.e("jsonResponse mainact", jsonResponse.toString());
            try {
                if (jsonResponse.has("msg")) {
                    // failed and error return before setup, so neither the drawer nor the
                    // dashboard is created.
                    if (jsonResponse.getString("msg").equals("failed")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jsonResponse.getString("msg").equals("error")) {
                        Toast.makeText(getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jsonResponse.getString("msg").equals("success")) {

                        // A reply with no "msg", or an unknown value, skips this block and reaches
                        // setup with an empty list.
                        JSONArray navigationInfoObj = jsonResponse.getJSONArray("locationData");
                        WeatherStation lTemp = new WeatherStation();
                        // Placed first so that position 0 maps to the dashboard entry.
                        lTemp.setWeatherStationName("Dashboard");
                        locationList.add(lTemp);
                        for (int i = 0; i < navigationInfoObj.length(); i++) {
                            JSONObject locationJsonObj = navigationInfoObj.getJSONObject(i);
                            WeatherStation temp = new WeatherStation();
                            temp.setWeatherStationName(locationJsonObj.getString("name"));
                            // The count is stored as a string. For example, windCount 7 becomes
                            // "7".
                            temp.setWs_count(locationJsonObj.getInt("windCount") + "");
                            Log.e("windCount", locationJsonObj.getInt("windCount") + "");
                            locationList.add(temp);
                        }

                        WeatherStation l1Temp = new WeatherStation();
                        // These labels must match the names tested in
                        // onNavigationDrawerItemSelected, ignoring case.
                        l1Temp.setWeatherStationName("Log out");
                        locationList.add(l1Temp);
                        WeatherStation l2Temp = new WeatherStation();
                        l2Temp.setWeatherStationName("About us");
                        locationList.add(l2Temp);

                    }
                }

                //DRAWER Navigation

                mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout)
                        findViewById(R.id.drawer), mToolbar, locationList);
                if (mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.closeDrawer();
                }

                //LOAD Default Fragment Dashboard
                Bundle bundle = new Bundle();
                // The dashboard receives the whole reply as a string argument.
                bundle.putString("dashboardDataJsonObj", jsonResponse.toString());
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                DashboardFragment plantFragment = new DashboardFragment();
                plantFragment.setArguments(bundle);
                // Added without the back stack, so popping every entry always returns to this
                // dashboard.
                fragmentTransaction.add(R.id.container, plantFragment, "tas");
                fragmentTransaction.commit();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a menu with the same shape as the server path, using two fixed locations with count
     * "10". The log-out label differs, but the same branch of onNavigationDrawerItemSelected
     * handles it.
     */
    public void demoAccessData() {
        locationList = new ArrayList<>();
        locationList.clear();
        WeatherStation lTemp = new WeatherStation();
        lTemp.setWeatherStationName("Dashboard");
        locationList.add(lTemp);
        WeatherStation locTemp = new WeatherStation();
        locTemp.setWeatherStationName("Satara");
        locTemp.setWs_count("10");
        locationList.add(locTemp);
        WeatherStation locaTemp = new WeatherStation();
        locaTemp.setWeatherStationName("Supa");
        locaTemp.setWs_count("10");
        locationList.add(locaTemp);
        WeatherStation l1Temp = new WeatherStation();
        l1Temp.setWeatherStationName("Log out Demo Access");
        locationList.add(l1Temp);
        WeatherStation l2Temp = new WeatherStation();
        l2Temp.setWeatherStationName("About us");
        locationList.add(l2Temp);

        //DRAWER Navigation

        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout)
                findViewById(R.id.drawer), mToolbar, locationList);
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }

        //LOAD Default Fragment Dashboard

        Bundle bundle = new Bundle();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        DashboardFragment plantFragment = new DashboardFragment();
        // a recreated activity has its dashboard, or the screen shown over it, back already
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentTransaction.add(R.id.container, plantFragment, "tas");
        }
        fragmentTransaction.commit();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // position must be a valid index into locationList, which is built before the drawer is
        // set up.
        String menuStringName = locationList.get(position).getWeatherStationName();
        if (menuStringName.equalsIgnoreCase("dashboard")) {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count stays the same during the loop and one
            // pop is queued per entry. For example, 2 entries queue 2 pops.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }

        } else if (menuStringName.equalsIgnoreCase("log out") || menuStringName.equalsIgnoreCase("log out demo access")) {

            // Nothing changes unless the user confirms with the positive button.
            new AlertDialog.Builder(this).setTitle("Log out").setMessage("Do you want to Log out?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Only the remember and demo_access flags are cleared; the stored email and
                    // token stay in preferences.
                    mEditor.putBoolean("remember", false);
                    mEditor.putBoolean("demo_access", false);
                    mEditor.commit();
                    Intent login_intent = new Intent(MainActivity.this, LoginActivity.class);
                    login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    login_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(login_intent);
                    finish();
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();

            // Returns before any fragment change, so the current screen stays while the dialog is
            // open.
            return;
        } else if (menuStringName.equalsIgnoreCase("about us")) {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            AboutUsFragment plantFragment = new AboutUsFragment();
            // Put on the back stack so that Back returns to the dashboard underneath.
            fragmentTransaction.replace(R.id.container, plantFragment, "tas");
            fragmentTransaction.addToBackStack("tas");
            fragmentTransaction.commit();

        } else {
            // Every other name is treated as a location and passed to LocationWTListFragment as
            // its "location" argument.
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            Bundle bundle = new Bundle();
            bundle.putString("location", menuStringName);
            // This local variable hides the static field, so the static field is not updated on
            // this path.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            LocationWTListFragment wtFragment = new LocationWTListFragment();
            wtFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, wtFragment, "tas");
            fragmentTransaction.addToBackStack("tas");
            fragmentTransaction.commit();

        }


    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only otherwise falls through to the default
        // behaviour.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
