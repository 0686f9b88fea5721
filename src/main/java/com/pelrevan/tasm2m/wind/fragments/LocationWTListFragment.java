/*
 * Lists the wind turbines at one location and opens a detail fragment for the turbine the user
 * taps. onCreate reads the location argument and shared preferences. onCreateView creates the
 * turbine list, then either fills it with demo turbines or posts the stored email, token and
 * location through VolleyHelper. The reply's windTurbineData entries become LocationWT items shown
 * through LocationWTCustomGridAdapter. Tapping a row passes the location and that turbine's name
 * to WeatherTurbineFragment.
 */
package com.pelrevan.tasm2m.wind.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.adapter.LocationWTCustomGridAdapter;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.object.LocationWT;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationWTListFragment extends Fragment implements VolleyHelperInterface {

	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	/**
	 * Defaults to an empty string so the title and the request still get a value when no arguments
	 * are supplied.
	 */
	String location = "";

	VolleyHelper volleyHelper;

	private ListView mLocationWTListView;

	/**
	 * The adapter and the click listener share this list, so list positions map directly to rows.
	 */
	private List<LocationWT> mLocationWTList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		volleyHelper = new VolleyHelper(getActivity());
		mPref = getActivity().getApplicationContext().getSharedPreferences(
				"PelreVan", Context.MODE_PRIVATE);
		mEditor = mPref.edit();
		if (getArguments() != null) {
			location = getArguments().getString("location");
			Log.e("location wt", location);
		}
	}

	/**
	 * Only a success reply fills the list. Failed and error replies show a toast, and replies
	 * without msg change nothing.
	 */
	@Override
	public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
		Log.e("dashboard jsonResponse", jsonResponse.toString());
		try {
			if (jsonResponse.has("msg")) {
				if (jsonResponse.getString("msg").equals("failed")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							jsonResponse.getString("reason")
									.toString(), Toast.LENGTH_SHORT).show();
				} else if (jsonResponse.getString("msg").equals("error")) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							"Not able to connect system. PLease try again later",
							Toast.LENGTH_SHORT).show();
				} else if (jsonResponse.getString("msg").equals("success")) {
					// Each entry must have CUME, name, TAP, WS and SWITCH. A missing key stops the
					// loop, and the adapter is set only after the loop, so entries read before the
					// failure are not shown.
					JSONArray totalJsonArr = jsonResponse
							.getJSONArray("windTurbineData");
					for (int i = 0; i < totalJsonArr.length(); i++) {
						JSONObject wtJsonObj = totalJsonArr.getJSONObject(i);
						LocationWT temp = new LocationWT();
						temp.setEnergy(wtJsonObj
								.getString("CUME"));
						temp.setTw_locName(wtJsonObj
								.getString("name"));
						temp.setPower(wtJsonObj
								.getString("TAP"));
						temp.setWindspeed(wtJsonObj
								.getString("WS"));
						temp.setTubineStatus(wtJsonObj
								.getString("SWITCH"));
						// The list was created in onCreateView before the request was sent, and
						// this add relies on that.
						mLocationWTList.add(temp);
					}
					mLocationWTListView.setAdapter(new LocationWTCustomGridAdapter(getActivity(),mLocationWTList));
				}
			}
		} catch (Exception e1) {
			// Errors are only printed here; unlike the dashboard, no toast is shown.
			e1.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_locationwt,
				container, false);
		// location was read in onCreate, which always runs before onCreateView.
		getActivity().setTitle(location);
		mLocationWTListView = (ListView) view
				.findViewById(R.id.locaitonListView);

		// Created before the demo fill or the request, since both add to it.
		mLocationWTList = new ArrayList<LocationWT>();
		mLocationWTList.clear();

		try {
			// Demo mode takes precedence; without it, a request is sent only when internet access
			// is reported.
			if (mPref.getBoolean("demo_access", false)) {
				demoAccessData();
			} else if (new ConnectionDetector(getActivity())
					.isConnectingToInternet()) {
				JSONObject credentialJsonObj = new JSONObject();
				credentialJsonObj.put("_id",
						mPref.getString("email", "").toString());
				credentialJsonObj.put("token",
						mPref.getString("token", "").toString());
				credentialJsonObj.put("location", location);

				volleyHelper.getJsonResponse(
						"http://192.168.1.123:8888/getWtByLocation".trim(),
						credentialJsonObj);
			} else {
				Toast.makeText(getActivity(),
						"Please check your internet connection.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLocationWTListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("location", location);
					// position indexes the same list the adapter shows, so it identifies the
					// tapped turbine.
					bundle.putString("wt_name", mLocationWTList.get(position)
							.getTw_locName());

					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();

					WeatherTurbineFragment wtFragment = new WeatherTurbineFragment();
					wtFragment.setArguments(bundle);

					// Replaces whatever is in the container and records the step on the back
					// stack, so Back returns to this list.
					fragmentTransaction.replace(R.id.container, wtFragment,
							"tas");
					fragmentTransaction.addToBackStack("tas");
					fragmentTransaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}	

	public void demoAccessData() {
		for (int i = 0; i < 10; i++) {
			LocationWT temp = new LocationWT();
			// The double sum is computed before string concatenation, so each turbine's energy,
			// power and wind speed rise by one per index.
			temp.setEnergy(176.142 + i + "");
			temp.setTw_locName("WT" + i);			
			temp.setPower(342.55 + i + "");
			temp.setWindspeed(14.04 +( i + 2) + "");
			// Even-indexed turbines are ON and odd ones OFF.
			if (i % 2 == 0) {
				temp.setTubineStatus("ON");
			} else {
				temp.setTubineStatus("OFF");
			}
			mLocationWTList.add(temp);
		}
		// The adapter is set once, after all ten items are added.
		mLocationWTListView.setAdapter(new LocationWTCustomGridAdapter(
				getActivity(), mLocationWTList));
	}
}
