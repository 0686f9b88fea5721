/*
 * Phone navigation drawer. onCreateView builds a bare ListView. setup, which must come after that
 * view exists, fills the list from the given items in order and attaches a drawer toggle to the
 * toolbar. A tap closes the drawer and passes the row's position, which is also the item's index
 * in the list given to setup, to the hosting activity. That activity must implement
 * NavigationDrawerCallbacks or the cast fails. The drawer layout and the sliding view are known
 * only after setup, so isDrawerOpen and closeDrawer quietly do nothing before then.
 */
package com.pelrevan.tasm2m.wind.utility;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.callbacks.NavigationDrawerCallbacks;
import com.pelrevan.tasm2m.wind.object.WeatherStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's navigation drawer: each item's name and, for a location, its turbine count.
 */
public class NavigationDrawerFragment extends Fragment {

    private ListView mDrawerList;
    private View mFragmentContainerView;
    private DrawerLayout mDrawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, with no layout file, and is the fragment's whole view.
        mDrawerList = new ListView(getActivity());
        mDrawerList.setBackgroundColor(getResources().getColor(R.color.drawer_background));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the activity is told, so the screen the activity
                // switches to is not covered by the open drawer.
                closeDrawer();
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        return mDrawerList;
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, ArrayList<WeatherStation> items) {
        // The view with this id is what the drawer layout opens and closes; isDrawerOpen and
        // closeDrawer both pass it.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        List<Map<String, String>> rows = new ArrayList<>();
        for (WeatherStation item : items) {
            Map<String, String> row = new HashMap<>();
            row.put("name", item.getWeatherStationName());
            // An item whose count is null shows an empty second line, because SimpleAdapter writes
            // "" for missing data.
            row.put("count", item.getWs_count());
            rows.add(row);
        }
        mDrawerList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));

        // The toggle draws the drawer icon on the toolbar and animates it as the drawer moves. The
        // two strings are its open and close descriptions for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState sets the icon to match whether the drawer is open right now.
        toggle.syncState();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
