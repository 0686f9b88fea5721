/*
 * Hosts the main screen: a toolbar, an expandable list of locations and their turbines, and a
 * container (tabcontainer) whose fragment is swapped by list clicks. In demo mode the list and
 * dashboard are built locally by setUpDrawer and prepareListData. Otherwise onCreate posts the
 * stored email and token, and the reply, arriving in onVolleyJsonRequestComplete, builds the list
 * and adds the dashboard fragment holding the whole response. Later replies are handed to
 * whichever TabDashboardFragment or WeatherTurbineStationFragment is showing. listDataHeader and
 * listDataChild are shared by the list builders and the click listeners, which look children up by
 * header name.
 */
package com.pelrevan.tasm2m.wind.tab_activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.adapter.ExpandableListAdapter;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.fragments.AboutUsFragment;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabMainActivity extends ActionBarActivity implements VolleyHelperInterface {

    ExpandableListView expListView;
    /**
     * Group titles in display order; an index here equals the groupPosition the list reports in
     * its click callbacks.
     */
    ArrayList<String> listDataHeader;
    /**
     * Maps each group title to its child names, so two groups with the same title would share one
     * child list, the later put winning.
     */
    HashMap<String, ArrayList<String>> listDataChild;
    FragmentManager fragmentManager;
    Fragment fragment;
    ExpandableListAdapter listAdapter;

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private VolleyHelper volleyHelper;
    private String dashboardString;
    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_main);
        // Same preferences file as TabLoginActivity, which is where the flags and credentials read
        // below were written.
        mPref = getApplicationContext().getSharedPreferences("PelreVan", MODE_PRIVATE);
        mEditor = mPref.edit();
        // This activity is given to the helper as its VolleyHelperInterface; replies come back
        // through onVolleyJsonRequestComplete.
        volleyHelper = new VolleyHelper(this);

        // set up the ActionBar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // the drawer's list of locations and their turbines

        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, ArrayList<String>>();

        listDataHeader.clear();
        listDataChild.clear();


        try {
            // The demo flag set on the login screen selects the local list and sends no request.
            if (mPref.getBoolean("demo_access", false)) {
                setUpDrawer();
            } else {
                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    JSONObject credentialJsonObj = new JSONObject();
                    // Falls back to "" when no login was stored, for example if demo_access was
                    // cleared without a login.
                    credentialJsonObj.put("_id", mPref.getString("email", "").toString());
                    credentialJsonObj.put("token", mPref.getString("token", "").toString());
                    volleyHelper.getJsonResponse("http://192.168.1.123:8888/getNavigationBar".trim(), credentialJsonObj);
                } else {
                    Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Tapping a turbine looks up its name by header title and child index. It then replaces
        // the container with a turbine fragment that gets "location" and "wt_name" as arguments.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    String grp_name = listDataHeader.get(groupPosition).toString();
                    ArrayList<String> value = listDataChild.get(grp_name);
                    Bundle bundle = new Bundle();
                    bundle.putString("location", grp_name);
                    bundle.putString("wt_name", value.get(childPosition).toString());
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    WeatherTurbineStationFragment plantFragment = new WeatherTurbineStationFragment();
                    plantFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.tabcontainer, plantFragment, "tas");
                    // The entry goes on the back stack, so back (or the Dashboard group) returns
                    // to the dashboard underneath.
                    fragmentTransaction.addToBackStack("tas");
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    Toast.makeText(TabMainActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so the list still handles it.
                return false;
            }
        });

        // Listview on group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {


                // The title is matched case-insensitively, so "Log out" from the server list and
                // "Log out Demo Access" from the demo list both reach the logout branch.
                String grp_name = listDataHeader.get(groupPosition).toString();
                if (grp_name.equalsIgnoreCase("dashboard")) {
                    FragmentManager fm = getSupportFragmentManager();
                    // popBackStack only queues a pop, so the count stays fixed while this loop
                    // runs; with two entries it queues two pops. That leaves only the dashboard,
                    // which was added without a back-stack entry.
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }
                } else if (grp_name.equalsIgnoreCase("about us")) {
                    FragmentManager fm = getSupportFragmentManager();
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }
                    // After the pops are queued, About us is placed over the dashboard and
                    // recorded on the back stack, so back returns to the dashboard.
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    AboutUsFragment plantFragment = new AboutUsFragment();
                    fragmentTransaction.replace(R.id.tabcontainer, plantFragment, "tas");
                    fragmentTransaction.addToBackStack("tas");
                    fragmentTransaction.commit();
                } else if (grp_name.equalsIgnoreCase("log out") || grp_name.equalsIgnoreCase("log out demo access")) {
                    new AlertDialog.Builder(TabMainActivity.this)
                            .setTitle("Log out")
                            .setMessage("Do you want to Log out?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the remember and demo flags are cleared; email, token
                                    // and names stay in preferences.
                                    mEditor.putBoolean("remember", false);
                                    mEditor.putBoolean("demo_access", false);
                                    mEditor.commit();
                                    Intent login_intent = new Intent(TabMainActivity.this, TabLoginActivity.class);
                                    // These flags, together with finish, leave the login screen
                                    // without this activity behind it.
                                    login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    login_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(login_intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                // Returning false lets the list still expand or collapse the tapped group.
                return false;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, meaning no group is open yet. Opening group 3 while 1 is open
            // collapses 1, so at most one group stays expanded.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem)
                    expListView.collapseGroup(previousItem);
                previousItem = groupPosition;
            }
        });
    }

    /**
     * Demo-only path: fills the shared lists with fixed data and shows the dashboard through
     * prepareListData.
     */
    private void setUpDrawer() {
        prepareListData();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the title shows even after returning from another screen.
        setTitle("TASM2M-WIND");
    }


    @Override
    public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
        // The reply goes to the fragment currently in tabcontainer when it is one of these two
        // types. Otherwise it is treated as the navigation reply requested in onCreate.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.tabcontainer);
        if (f instanceof TabDashboardFragment) {

            Log.e("jsonRespoe TabDashboard", jsonResponse.toString());

            TabDashboardFragment myFragment = (TabDashboardFragment) getSupportFragmentManager().findFragmentById(R.id.tabcontainer);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else if (f instanceof WeatherTurbineStationFragment) {

            Log.e("jsonResponse WeatherTur", jsonResponse.toString());

            WeatherTurbineStationFragment myFragment = (WeatherTurbineStationFragment) getSupportFragmentManager().findFragmentById(R.id.tabcontainer);
            myFragment.onVolleyJsonRequestComplete(jsonResponse);
        } else {

            Log.e("jsonResponse mainact", jsonResponse.toString());
            try {
                // For "failed" or "error" the method returns before any adapter or dashboard is
                // created. A reply with no "msg", or another value, still falls through with empty
                // lists and adds the dashboard.
                if (jsonResponse.has("msg")) {
                    if (jsonResponse.getString("msg").equals("failed")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jsonResponse.getString("msg").equals("error")) {
                        Toast.makeText(getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jsonResponse.getString("msg").equals("success")) {
                        // The expected shape is
                        // NavigationInfo[].locationInfo[].windTurbinesInfo[].name. For example,
                        // one entry whose locations A and B have three turbines each gives the
                        // groups Dashboard, A, B, Log out, About us, with six children in total.
                        JSONArray navigationInfoObj = jsonResponse.getJSONArray("NavigationInfo");
                        listDataHeader.add("Dashboard");
                        listDataChild.put("Dashboard", new ArrayList<String>());

                        for (int i = 0; i < navigationInfoObj.length(); i++) {
                            JSONArray locationInfoObj = navigationInfoObj.getJSONObject(i).getJSONArray("locationInfo");
                            for (int j = 0; j < locationInfoObj.length(); j++) {
                                JSONObject locationJsonObj = locationInfoObj.getJSONObject(j);
                                listDataHeader.add(locationJsonObj.getString("name"));
                                Log.e("name  ", "" + locationJsonObj.getString("name"));

                                JSONArray wtInfoObj = locationInfoObj.getJSONObject(j).getJSONArray("windTurbinesInfo");
                                ArrayList<String> temp = new ArrayList<String>();
                                for (int k = 0; k < wtInfoObj.length(); k++) {
                                    JSONObject wtJsonObj = wtInfoObj.getJSONObject(k);
                                    temp.add(wtJsonObj.getString("name"));
                                    Log.e("name  ", "" + wtJsonObj.getString("name"));
                                }
                                // The key is the location name, which the child-click listener
                                // later uses to find these turbines.
                                listDataChild.put(locationJsonObj.getString("name"), temp);
                            }
                        }
                        // These fixed titles must match the strings tested in the group-click
                        // listener, or the logout and about actions will not fire.
                        listDataHeader.add("Log out");
                        listDataChild.put("Log out", new ArrayList<String>());

                        listDataHeader.add("About us");
                        listDataChild.put("About us", new ArrayList<String>());
                    }
                }

                listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
                // setting list adapter
                expListView.setAdapter(listAdapter);

                /*
                * Set plant data
                * */

                dashboardString = jsonResponse.toString();
                Bundle bundle = new Bundle();
                // The whole response is passed as a string argument; the dashboard parses its own
                // data from it.
                bundle.putString("dashboardDataJsonObj", jsonResponse.toString());
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                TabDashboardFragment plantFragment = new TabDashboardFragment();
                plantFragment.setArguments(bundle);
                // The dashboard is added rather than replacing anything, and not on the back
                // stack, so it is the base the Dashboard group pops back to.
                fragmentTransaction.add(R.id.tabcontainer, plantFragment, "tas");
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareListData() {

        // The demo groups follow the same layout as a server reply: Dashboard first, locations,
        // then the logout and about entries.
        listDataHeader.add("Dashboard");
        listDataHeader.add("Satara");
        listDataHeader.add("Supa");
        listDataHeader.add("Log out Demo Access");
        listDataHeader.add("About us");


        ArrayList<String> satara = new ArrayList<String>();
        satara.add("WT 1");
        satara.add("WT 2");
        satara.add("WT 3");


        ArrayList<String> supa = new ArrayList<String>();
        supa.add("WT 11");
        supa.add("WT 22");
        supa.add("WT 33");


        // Keys come from the header list by index, so the titles and their children stay paired
        // even if a title's spelling changes above.
        listDataChild.put(listDataHeader.get(0), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(1), satara);
        listDataChild.put(listDataHeader.get(2), supa);
        listDataChild.put(listDataHeader.get(3), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(4), new ArrayList<String>());


        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);

        /*
        * Set plant data
        * */


        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        TabDashboardFragment plantFragment = new TabDashboardFragment();
        // a recreated activity has its dashboard, or the screen shown over it, back already
        if (fragmentManager.findFragmentById(R.id.tabcontainer) == null) {
            fragmentTransaction.add(R.id.tabcontainer, plantFragment, "tas");
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed entry is stored before the superclass saves its state, so the saved bundle
        // always holds at least one entry.
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The default behaviour pops the fragment back stack first and finishes the activity only
        // when the stack is empty.
        super.onBackPressed();
    }
}
