/*
 * Shows a dashboard tab with a map, four summary tiles and a paged list of weather stations.
 * onCreate reads shared preferences and the dashboard JSON argument. onCreateView wires up the
 * map, pager, arrow buttons and animations, then waits for the map to finish loading. That load
 * callback either fills everything with built-in demo values or posts the stored credentials
 * through VolleyHelper, whose reply arrives in onVolleyJsonRequestComplete. Both paths share
 * weatherStations, the map and the bounds builder, so onCreateView must run first to create them.
 */
package com.pelrevan.tasm2m.wind.tab_activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.adapter.ViewPagerAdapter;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.object.WeatherStation;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabDashboardFragment extends Fragment implements VolleyHelperInterface {

	/**
	 * Kept across view destruction so onCreateView can detach and reuse the same inflated tree
	 * instead of inflating the map layout again.
	 */
	private View view ;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private View layout;
	private VolleyHelper volleyHelper;
	/**
	 * Created in onCreateView and only ever appended to afterwards; the arrow and page listeners
	 * read its size to decide which arrow to hide.
	 */
	private List<WeatherStation> weatherStations;
	ViewPager myPager;
	ViewPagerAdapter adapter;
	/**
	 * Static, so it is shared by every instance and holds the manager from the latest
	 * onCreateView; the fallback map lookups that run when mMap is null use it.
	 */
	public static FragmentManager fragmentManager;
	/**
	 * Raw JSON text from the fragment arguments; it stays null when no arguments were passed, and
	 * onVolleyJsonRequestComplete parses it to place turbine markers.
	 */
	private String dashboardParameters;
	private static final String DASHBOARD_PARAM = "dashboardDataJsonObj";
	private ImageView leftArrow, rightArrow;
	
	/**
	 * One builder for the fragment's lifetime, so every marker position ever included stays in the
	 * bounds the camera later fits to.
	 */
	LatLngBounds.Builder builder= new LatLngBounds.Builder();
	private GoogleMap mMap;
	/**
	 * Static and overwritten per turbine, so after parsing these hold only the last turbine's
	 * coordinates.
	 */
	private static Double latitude;
	private static Double longitude;
	
	private ImageView battery_imageView,windSpeedImageView;
	private TextView energyTextView;
	private TextView windSpeedTextView;
	private TextView powerTextView;
	private TextView apparentTextView;
	private TextView energyReadingTextView;
	private TextView windSpeedReadingTextView;
	private TextView powerReadingTextView;
	private TextView apparentReadingTextView;
	private AnimationDrawable bat_frameAnimation;
	private AnimationDrawable energy_frameAnimation;
	private final Random random = new Random();
	/**
	 * Upper bound for nextRnd; with previous starting at 0, the first call may return any value
	 * from 1 to range.
	 */
	private final int range = 6;
	private int previous;
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		getActivity().setTitle("TASM2M-WIND");
		// This one preference file supplies the demo_access and isNoti flags and the email and
		// token sent as credentials.
		mPref = getActivity().getApplicationContext().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
		mEditor = mPref.edit();
		
		volleyHelper = new VolleyHelper(getActivity());
		
		if (getArguments() != null) {	     	
			dashboardParameters = getArguments().getString(DASHBOARD_PARAM);			  
		}
		
	}


	private void setUpMap() {
		// Turns on the my-location layer, which relies on the location permission having been
		// granted.
		mMap.setMyLocationEnabled(true);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

		// A retained view still attached to its old container would be rejected by the new one, so
		// it is detached first.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null)
		        parent.removeView(view);
		}

		try {
		    view = inflater.inflate(R.layout.tab_fragment_dashboard_demo, container, false);
		} catch (InflateException e) {		   
		    /* map is already there, just return view as it is */
		}

		
		try {
			
			fragmentManager = getActivity().getSupportFragmentManager();

			if (mMap == null) {
				// The map fragment is nested in this fragment's layout, so it is found through the
				// child fragment manager; getMap can return null while the map is not ready, and
				// setUpMap is skipped then.
				mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.tab_location_map)).getMap();
				if (mMap != null) {
					setUpMap();
				}
			}
			
			
			

			myPager= (ViewPager) view.findViewById(R.id.myfivepanelpager);
			myPager.setPageMargin(100);

			battery_imageView=(ImageView) view.findViewById(R.id.powerImageView);
			windSpeedImageView=(ImageView) view.findViewById(R.id.windSpeedImageView);

			leftArrow= (ImageView) view.findViewById(R.id.leftArrow);
			rightArrow= (ImageView) view.findViewById(R.id.rightArrow);

			// The pager starts on page 0, where the right arrow would move back, so that arrow
			// starts hidden.
			if(myPager.getCurrentItem()==0){
				rightArrow.setVisibility(View.INVISIBLE);
			}

			// The left arrow moves forward one page; on the last page it only hides itself and
			// shows the right arrow. With 20 demo stations the last index is 19.
			leftArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(myPager.getCurrentItem()==weatherStations.size()-1){
						
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
						
					}
					else {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
						myPager.setCurrentItem(myPager.getCurrentItem()+1, true);
					}

				}
			});

			// The right arrow moves back one page; on page 0 it hides itself instead.
			rightArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					if(myPager.getCurrentItem()==0){
						rightArrow.setVisibility(View.INVISIBLE);
						leftArrow.setVisibility(View.VISIBLE);
					}
					else {
						rightArrow.setVisibility(View.VISIBLE);
						leftArrow.setVisibility(View.VISIBLE);
						myPager.setCurrentItem(myPager.getCurrentItem()-1, true);
					}

				}
			});

			// Keeps arrow visibility in step with swipes: the last page hides left, the first page
			// hides right, and any other page shows both. A single-page list matches the last-page
			// case first, so only the right arrow shows.
			myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {			

					if(myPager.getCurrentItem()==weatherStations.size()-1){
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}

					else if(myPager.getCurrentItem()==0){
						rightArrow.setVisibility(View.INVISIBLE);
						leftArrow.setVisibility(View.VISIBLE);
					}

					else {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			
			battery_imageView.setBackgroundResource(R.drawable.battery_animation_list);
			windSpeedImageView.setBackgroundResource(R.drawable.bulb_animation_list);
			// The casts hold only because the two resources set just above are animation lists.
			bat_frameAnimation = (AnimationDrawable) battery_imageView.getBackground();
			energy_frameAnimation = (AnimationDrawable) windSpeedImageView.getBackground();
			
			
			bat_frameAnimation.start();
			energy_frameAnimation.start();
			
			
			LayoutInflater li = getActivity().getLayoutInflater();
			// Inflated once and reused as the custom view of the banner toasts shown by both the
			// demo path and the network path.
			layout = li.inflate(R.layout.toast_layout,
					(ViewGroup) view.findViewById(R.id.custom_toast_layout));
			
			
			weatherStations = new ArrayList<WeatherStation>();
			weatherStations.clear();

			
			energyTextView =(TextView) view.findViewById(R.id.energyTextView);
			windSpeedTextView =(TextView) view.findViewById(R.id.windSpeedTextView);
			powerTextView =(TextView) view.findViewById(R.id.powerTextView);
			apparentTextView =(TextView) view.findViewById(R.id.apparentTextView);
			
			energyReadingTextView =(TextView) view.findViewById(R.id.energyReadingTextView);
			windSpeedReadingTextView =(TextView) view.findViewById(R.id.windSpeedReadingTextView);
			powerReadingTextView =(TextView) view.findViewById(R.id.powerReadingTextView);
			apparentReadingTextView =(TextView) view.findViewById(R.id.apparentReadingTextView);
			
			// Data loading waits until the map has rendered, so the markers and the camera move
			// only run against a loaded map.
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				
				@Override
				public void onMapLoaded() {
					
					// A stored demo_access flag skips the network entirely.
					if(mPref.getBoolean("demo_access",false)){
						
						Toast.makeText(getActivity(), "demo_access", Toast.LENGTH_SHORT).show();
						demoAccessData();
					}
					
					else{
						Log.e("volley","volley");
						ConnectionDetector cd=new ConnectionDetector(getActivity());
						Boolean isInternetPresent = cd.isConnectingToInternet();

						if(isInternetPresent)
						{
							// The request body carries the saved email under _id together with the
							// saved token; a JSON error here is only printed, and the request is
							// still sent.
							JSONObject credentialJsonObj = new JSONObject();
							try {
								credentialJsonObj.put("_id",mPref.getString("email", "").toString());
								credentialJsonObj.put("token",mPref.getString("token", "").toString());

							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The reply comes back asynchronously through
							// onVolleyJsonRequestComplete, which this fragment implements.
							volleyHelper.getJsonResponse("http://192.168.1.123:8888/getDashboardTotal".trim(), credentialJsonObj); 
						}
						else
						{
							Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
						}
				
					}
				}
			});

		}
		catch (Exception e) {
			// Any failure while wiring up the view, including a missing map fragment, is reported
			// as a toast, and the partly set-up view is still returned.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return view;
	}
	
	/**
	 * Fills the screen without a server. It puts fixed labels and readings in the four tiles,
	 * shows one banner toast, generates twenty stations and adds two fixed markers, then fits the
	 * camera to the accumulated bounds.
	 */
	private void demoAccessData() {
		
		String text = "<font size=\"15\" color=\"#FFFFFF\">Energy</font><br> <font size=\"10\" color=\"#D3D3D3\">(kWh)</font>";
		energyTextView.setText(Html.fromHtml(text));
		energyReadingTextView.setText("12422.99");
		
		String text1 = "<font size=\"15\" color=\"#FFFFFF\">Reactive Power</font> <br><font size=\"10\" color=\"#D3D3D3\">(kVAh)</font>";
		windSpeedTextView.setText(Html.fromHtml(text1));
		windSpeedReadingTextView.setText("18064.66");
		
		
		String text2 = "<font size=\"15\" color=\"#FFFFFF\">Power</font> <br><font size=\"10\" color=\"#D3D3D3\">(mWh)</font>";
		powerTextView.setText(Html.fromHtml(text2));
		powerReadingTextView.setText("15374.65");
		
		String text3 = "<font size=\"15\" color=\"#FFFFFF\">Apparant Power</font><br><font size=\"10\" color=\"#D3D3D3\">(kVa)</font>";
		apparentTextView.setText(Html.fromHtml(text3));
		apparentReadingTextView.setText("13096.99");
		
		
		
	
		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		toast.show();

		
		// Each station's values are offsets of the loop index, so station Supa5 gets temp 39, air
		// pressure 187, humidity 33 and wind speed 19.
		for (int i=0;i<20;i++){
			
		
		WeatherStation temp=new WeatherStation();
		temp.setWeatherStationName("Supa"+i);
		
		temp.setTemp(""+(34+i));
		temp.setAirPressure(""+(180+2+i));
		temp.setHumidity(""+(28+i));
		temp.setWindSpeed(""+(14+i));

		// nextRnd returns 1 to 6, so the rainbow array needs at least seven entries; index 0 is
		// never picked, and two stations in a row never share a color.
		int[] rainbow = getActivity().getResources().getIntArray(R.array.rainbow);
		temp.setColor(rainbow[nextRnd()]);
		
		weatherStations.add(temp);
	
		}
		
		Marker marker=mMap.addMarker(new MarkerOptions()
		.position(new LatLng(17.889233, 74.636779))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_place)).title("WT1").snippet("WI1 description"));
		Marker marker2=mMap.addMarker(new MarkerOptions()
		.position(new LatLng(19.049949, 74.571505))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_place)).title("WT3").snippet("WI3 description"));
		
		// Included in the shared builder, so the bounds also cover any markers added earlier.
		builder.include(marker.getPosition());
		builder.include(marker2.getPosition());
		
		adapter = new ViewPagerAdapter(getActivity(),weatherStations);
		myPager.setAdapter(adapter);	
		myPager.setCurrentItem(0);
		
		
		if (mMap != null) {
			setUpMap();
		}

		if (mMap == null) {
			mMap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.tab_location_map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}


		// build throws IllegalStateException if nothing was included; here the two markers above
		// always supply two points.
		LatLngBounds bounds = builder.build();

		int padding=0;
		// Padding 0 lets markers sit on the very edge of the map view.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		mMap.animateCamera(cu);
		
	}


	/**
	 * Returns a random number from 1 to 6, excluding the previous number.
	 */
	 int nextRnd() {
		 // Trace with previous 3: nextInt(5)+1 gives 1 to 5. Results 1 and 2 stay, while 3, 4 and
		 // 5 shift to 4, 5 and 6, so 3 is skipped and each other value has a 1 in 5 chance.
		 int rnd;
		 // previous is 0 only before the first call, since every later result is at least 1.
		 if (previous == 0) {
			 rnd = random.nextInt(range) + 1;
			 previous = rnd;
		 } else {
			 rnd = random.nextInt(range - 1) + 1;
			 if (rnd >= previous) {
				 rnd = rnd + 1;
			 }
			 previous = rnd;
		 } 
		 return rnd;
	 }

	 @Override
		
	 public void onResume() {
		 super.onResume();


		 // Resets the title on every return to the foreground, because onCreate sets it only once.
		 getActivity().setTitle("TASM2M-WIND");

	 }


	 @Override
		public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {

			Log.e("dashboard jsonResponse",jsonResponse.toString());

			try {
				// A reply without msg is ignored entirely.
				if (jsonResponse.has("msg")) {
					if ((jsonResponse.getString("msg")).equals("failed")) {

						Toast.makeText(getActivity().getApplicationContext(),jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
					} 
					else if  ((jsonResponse.getString("msg")).equals("error")) {
						Toast.makeText(getActivity().getApplicationContext(),"Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
					}

					else if ((jsonResponse.getString("msg")).equals("success")) {

						JSONArray totalJsonArr=jsonResponse.getJSONArray("total");

						// Tiles are filled by position: entries 0 to 3 go to the energy,
						// wind-speed, power and apparent tiles in that order. Each tile shows name
						// and unit as HTML and value as plain text. Entries past 3 are ignored,
						// and a shorter array leaves the remaining tiles unchanged.
						for (int i = 0; i < totalJsonArr.length(); i++) {

							JSONObject locationJsonObj = totalJsonArr.getJSONObject(i);
							
							
							if(i==0){
								String text = "<font size=\"15\" color=\"#FFFFFF\">"+locationJsonObj.getString("name")+"</font><br> <font size=\"10\" color=\"#D3D3D3\">("+locationJsonObj.getString("unit")+")</font>";
								energyTextView.setText(Html.fromHtml(text));
								energyReadingTextView.setText(locationJsonObj.getString("value"));
							}
							else if(i==1){
								
								String text1 = "<font size=\"15\" color=\"#FFFFFF\">"+locationJsonObj.getString("name")+"</font><br> <font size=\"10\" color=\"#D3D3D3\">("+locationJsonObj.getString("unit")+")</font>";
								windSpeedTextView.setText(Html.fromHtml(text1));
								windSpeedReadingTextView.setText(locationJsonObj.getString("value"));
							}
							else if(i==2){
								String text2 = "<font size=\"15\" color=\"#FFFFFF\">"+locationJsonObj.getString("name")+"</font><br> <font size=\"10\" color=\"#D3D3D3\">("+locationJsonObj.getString("unit")+")</font>";
								powerTextView.setText(Html.fromHtml(text2));
								powerReadingTextView.setText(locationJsonObj.getString("value"));
							}
							else if(i==3){
								
								String text3 = "<font size=\"15\" color=\"#FFFFFF\">"+locationJsonObj.getString("name")+"</font><br> <font size=\"10\" color=\"#D3D3D3\">("+locationJsonObj.getString("unit")+")</font>";
								apparentTextView.setText(Html.fromHtml(text3));
								apparentReadingTextView.setText(locationJsonObj.getString("value"));
							}
						}

						
					}

					// This and everything after it run for any msg value, not only success; if
					// locationData is missing, getJSONArray throws and the catch below shows the
					// error.
					JSONArray wsJsonArr=jsonResponse.getJSONArray("locationData");

					for (int i = 0; i < wsJsonArr.length(); i++) {

						JSONObject locationJsonObj = wsJsonArr.getJSONObject(i);

						WeatherStation temp=new WeatherStation();
						temp.setWeatherStationName(locationJsonObj.getString("name"));
						temp.setTemp(locationJsonObj.getString("ATemp"));
						temp.setAirPressure(locationJsonObj.getString("AP"));
						temp.setHumidity(locationJsonObj.getString("AH"));
						temp.setWindSpeed(locationJsonObj.getString("WS"));
						

						// Stations are appended, so a second reply within the same view adds to
						// the list rather than replacing it.
						weatherStations.add(temp);
					}

					// Parse wsJsonObj
					

					JSONObject wsJsonObj = new JSONObject(dashboardParameters.trim());
				
					// NavigationInfo holds locationInfo arrays, which hold windTurbinesInfo
					// arrays. Each turbine supplies latitude and longitude as strings, plus a name
					// and description for its marker. A null dashboardParameters throws on trim
					// above and lands in the catch.
					JSONArray navigationInfoObj=wsJsonObj.getJSONArray("NavigationInfo");
					
					for (int i = 0; i < navigationInfoObj.length(); i++) {   

						JSONObject tempJson=navigationInfoObj.getJSONObject(i);
						JSONArray locationInfoObj = tempJson.getJSONArray("locationInfo");
					
						for (int j = 0; j < locationInfoObj.length(); j++) {
							JSONObject tempJson1=locationInfoObj.getJSONObject(j);
							JSONArray wtInfoObj=tempJson1.getJSONArray("windTurbinesInfo");
							

							for (int k = 0; k < wtInfoObj.length(); k++) {   

								JSONObject wtJsonObj=wtInfoObj.getJSONObject(k);
								Log.e("name  ",""+wtJsonObj.getString("name"));
								
								
								// A coordinate that is not a number throws NumberFormatException,
								// which stops the remaining turbines and skips the camera and
								// pager updates.
								latitude=Double.parseDouble(wtJsonObj.getString("latitude"));
								longitude=Double.parseDouble(wtJsonObj.getString("longitude"));
								
								Marker	marker=mMap.addMarker(new MarkerOptions()
								.position(new LatLng(latitude,longitude))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_place)).title(wtJsonObj.getString("name")).snippet(wtJsonObj.getString("description")));
								
								builder.include(marker.getPosition());
							}
						}
					}
				
					if (mMap != null) {
						setUpMap();
					}

					if (mMap == null) {
						mMap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.tab_location_map)).getMap();
						if (mMap != null) {
							setUpMap();
						}
					}


					// Fits around every point the builder has collected, including the demo
					// markers if those were added first.
					LatLngBounds bounds = builder.build();

					int padding = 0;
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					mMap.animateCamera(cu);
					
					// A fresh adapter over the whole list replaces the old one, and the pager
					// returns to the first page.
					adapter = new ViewPagerAdapter(getActivity(),weatherStations);
					myPager.setAdapter(adapter);	
					myPager.setCurrentItem(0);
					

					// isNoti is committed synchronously after the first banner, so later replies
					// skip the banner for as long as the flag stays stored.
					if(!mPref.getBoolean("isNoti", false))
					{	
						Toast toast = new Toast(getActivity().getApplicationContext());
						toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);

						toast.show();
						
						mEditor.putBoolean("isNoti", true);
						mEditor.commit();
						
					}

				}


			} catch (Exception e) {
				// Any parse failure ends the handler here, and the steps not yet reached, such as
				// the pager update, are skipped.
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

}
