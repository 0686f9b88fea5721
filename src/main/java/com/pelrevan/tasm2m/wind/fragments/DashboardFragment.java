/*
 * Shows a dashboard made of four total tiles, two looping frame animations and a swipeable pager
 * of weather stations, with arrow images that step through the pages. onCreate reads the shared
 * preferences and the JSON argument string. onCreateView wires the views, then either fills
 * everything from built-in demo values or posts the stored email and token through VolleyHelper.
 * onVolleyJsonRequestComplete fills the tiles from the reply and fills the pager from the
 * argument's locationData array. The pager adapter and the arrow and page listeners all use the
 * weatherStations list, and its size decides arrow visibility.
 */
package com.pelrevan.tasm2m.wind.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class DashboardFragment extends Fragment implements VolleyHelperInterface {

    /**
     * Argument key for a JSON string whose locationData array supplies the pager's weather
     * stations in the non-demo path.
     */
    private static final String DASHBOARD_PARAM = "dashboardDataJsonObj";

    /**
     * Backing list for the pager adapter. It is created empty in onCreateView and filled either by
     * demoAccessData or by the response handler, and its size marks the last page for the arrow
     * logic.
     */
    private List<WeatherStation> weatherStations;
    ViewPager myPager;
    ViewPagerAdapter adapter;

    private ImageView battery_imageView, windSpeedImageView;
    /**
     * These animations are taken from the two image views' backgrounds and started in
     * onCreateView.
     */
    private AnimationDrawable bat_frameAnimation, energy_frameAnimation;

    private TextView energyTextView, windSpeedTextView, powerTextView, apparentTextView;
    private TextView energyReadingTextView, windSpeedReadingTextView, powerReadingTextView, apparentReadingTextView;

    private ImageView leftArrow, rightArrow;

    /**
     * Custom toast view, inflated once in onCreateView and reused for both the demo toast and the
     * one-time response toast.
     */
    private View layout;

    /**
     * State for nextRnd: range limits picks to 1 through 6, and previous holds the last pick, with
     * 0 meaning nothing has been picked yet.
     */
    private final Random random = new Random();
    private final int range = 6;
    private int previous;

    /**
     * Raw JSON argument, kept unparsed until a response arrives; it stays null if no arguments
     * were given.
     */
    private String dashboardParameters;
    private VolleyHelper volleyHelper;

    /**
     * Preferences file holding demo_access, email, token and the isNoti flag that limits the
     * response toast to one showing.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set here and again in onResume.
        getActivity().setTitle("TASM2M-WIND");

        mPref = getActivity().getApplicationContext().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        mEditor = mPref.edit();

        volleyHelper = new VolleyHelper(getActivity());
        if (getArguments() != null) {
            dashboardParameters = getArguments().getString(DASHBOARD_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_demo, container, false);

        try {
            myPager = (ViewPager) view.findViewById(R.id.myfivepanelpager);
            battery_imageView = (ImageView) view.findViewById(R.id.powerImageView);
            windSpeedImageView = (ImageView) view.findViewById(R.id.windSpeedImageView);

            leftArrow = (ImageView) view.findViewById(R.id.leftArrow);
            rightArrow = (ImageView) view.findViewById(R.id.rightArrow);

            // A pager with no adapter yet reports item 0, so the right arrow, which moves
            // backwards, starts hidden.
            if (myPager.getCurrentItem() == 0) {
                rightArrow.setVisibility(View.INVISIBLE);
            }

            // The left arrow moves forward one page. On the last page it does not move; it hides
            // itself and shows the right arrow instead.
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // size() - 1 is the index of the last station page.
                    if (myPager.getCurrentItem() == weatherStations.size() - 1) {
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                        myPager.setCurrentItem(myPager.getCurrentItem() + 1, true);
                    }
                }
            });

            // The right arrow moves back one page. On the first page it does not move; it hides
            // itself and shows the left arrow.
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPager.getCurrentItem() == 0) {
                        rightArrow.setVisibility(View.INVISIBLE);
                        leftArrow.setVisibility(View.VISIBLE);
                    } else {
                        rightArrow.setVisibility(View.VISIBLE);
                        leftArrow.setVisibility(View.VISIBLE);
                        myPager.setCurrentItem(myPager.getCurrentItem() - 1, true);
                    }
                }
            });

            // Keeps arrow visibility in step with swipes as well as arrow taps.
            myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The last-page test comes first, so with a single station the left arrow is
                    // hidden and the right arrow shown.
                    if (myPager.getCurrentItem() == weatherStations.size() - 1) {
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else if (myPager.getCurrentItem() == 0) {
                        rightArrow.setVisibility(View.INVISIBLE);
                        leftArrow.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // set animation
            battery_imageView.setBackgroundResource(R.drawable.battery_animation_list);
            windSpeedImageView.setBackgroundResource(R.drawable.bulb_animation_list);
            // Both backgrounds are cast to AnimationDrawable, so both drawables must be animation
            // lists; any other type throws and lands in the catch below.
            bat_frameAnimation = (AnimationDrawable) battery_imageView
                    .getBackground();
            energy_frameAnimation = (AnimationDrawable) windSpeedImageView
                    .getBackground();

            bat_frameAnimation.start();
            energy_frameAnimation.start();

            // create custom notification toast
            LayoutInflater li = getActivity().getLayoutInflater();
            // Inflated once here so demoAccessData and the response handler can both reuse it as a
            // toast view.
            layout = li.inflate(R.layout.toast_layout, (ViewGroup) view.findViewById(R.id.custom_toast_layout));

            // The list must exist before demo data or the response handler add stations, and
            // before any arrow tap reads its size.
            weatherStations = new ArrayList<WeatherStation>();
            weatherStations.clear();

            energyTextView = (TextView) view.findViewById(R.id.energyTextView);
            windSpeedTextView = (TextView) view.findViewById(R.id.windSpeedTextView);
            powerTextView = (TextView) view.findViewById(R.id.powerTextView);
            apparentTextView = (TextView) view.findViewById(R.id.apparentTextView);

            energyReadingTextView = (TextView) view.findViewById(R.id.energyReadingTextView);
            windSpeedReadingTextView = (TextView) view.findViewById(R.id.windSpeedReadingTextView);
            powerReadingTextView = (TextView) view.findViewById(R.id.powerReadingTextView);
            apparentReadingTextView = (TextView) view.findViewById(R.id.apparentReadingTextView);

            // Demo mode takes precedence over connectivity. Otherwise a request is sent only when
            // the connection detector reports internet access; when it does not, nothing is
            // loaded.
            if (mPref.getBoolean("demo_access", false)) {
                demoAccessData();
            } else if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                JSONObject credentialJsonObj = new JSONObject();
                // Missing preference values are sent as empty strings.
                credentialJsonObj.put("_id", mPref.getString("email", "").toString());
                credentialJsonObj.put("token", mPref.getString("token", "").toString());

                volleyHelper.getJsonResponse("http://192.168.1.123:8888/getDashboardTotal".trim(), credentialJsonObj);
            } else {
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure during setup is shown as a toast with the exception message, and the
            // view is still returned with whatever was set up before the failure.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills the four tiles with fixed labels and readings and shows the custom toast on every
     * call. It then builds twenty stations, named Supa0 to Supa19, for the pager.
     */
    private void demoAccessData() {
        String energyText = "<font size=\"15\" color=\"#FFFFFF\">Energy</font> <font size=\"10\" color=\"#D3D3D3\">(kWh)</font>";
        // Html.fromHtml turns the font markup into styled text, so the name and the unit show in
        // different colours.
        energyTextView.setText(Html.fromHtml(energyText));
        energyReadingTextView.setText("12422.56");

        String windText = "<font size=\"15\" color=\"#FFFFFF\">Reactive Power</font> <font size=\"10\" color=\"#D3D3D3\">(kVAh)</font>";
        windSpeedTextView.setText(Html.fromHtml(windText));
        windSpeedReadingTextView.setText("18064.56");

        String powerText = "<font size=\"15\" color=\"#FFFFFF\">Power</font> <font size=\"10\" color=\"#D3D3D3\">(mWh)</font>";
        powerTextView.setText(Html.fromHtml(powerText));
        powerReadingTextView.setText("15374.56");

        String apperantText = "<font size=\"15\" color=\"#FFFFFF\">Apparant Power</font> <font size=\"10\" color=\"#D3D3D3\">(kVa)</font>";
        apparentTextView.setText(Html.fromHtml(apperantText));
        apparentReadingTextView.setText("13096.34");

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

        for (int i = 0; i < 20; i++) {
            WeatherStation temp = new WeatherStation();
            temp.setWeatherStationName("Supa" + i);
            // Integer addition happens before the empty string is appended, so for i = 5 the temp
            // is "39", pressure "187", humidity "33" and wind speed "19".
            temp.setTemp(i + 34 + "");
            temp.setAirPressure((i + 2 + 180) + "");
            temp.setHumidity(i + 28 + "");
            temp.setWindSpeed(i + 14 + "");
            // rainbow is indexed by nextRnd, which returns 1 to 6, so the array needs at least
            // seven entries; index 0 is never chosen.
            int[] rainbow = getActivity().getResources().getIntArray(R.array.rainbow);
            temp.setColor(rainbow[nextRnd()]);
            weatherStations.add(temp);
        }
        // The adapter is attached only after all twenty stations are added, and the pager starts
        // on the first one.
        adapter = new ViewPagerAdapter(getActivity(), weatherStations);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
    }

    /**
     * Returns a value from 1 to range that differs from the value returned by the previous call.
     * The first call draws from all six values. Later calls draw one of five and shift any draw at
     * or above previous up by one, which skips previous. With previous = 3, a draw of 3 becomes 4,
     * 5 becomes 6, and 2 stays 2.
     */
    int nextRnd() {
        int rnd = 0;
        if (previous == 0) {
            rnd = random.nextInt(range) + 1;
            previous = rnd;
        } else {
            rnd = random.nextInt(range - 1) + 1;
            if (rnd >= previous) {
                ++rnd;
            }
            previous = rnd;
        }
        return rnd;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the title each time the fragment resumes, not only when it is created.
        getActivity().setTitle("TASM2M-WIND");
    }

    /**
     * Handles the reply to the dashboard totals request. The msg value chooses between a toast and
     * filling the tiles. Any reply with a msg key then loads stations from the argument JSON, and
     * replies without msg change nothing.
     */
    @Override
    public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
        Log.e("dashboard jsonResponse", jsonResponse.toString());
        try {
            if (jsonResponse.has("msg")) {
                if (jsonResponse.getString("msg").equals("failed")) {
                    Toast.makeText(getActivity().getApplicationContext(), jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                } else if (jsonResponse.getString("msg").equals("error")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                } else if (jsonResponse.getString("msg").equals("success")) {
                    // Entries map by position to the energy, wind speed, power and apparent tiles.
                    // Entries past the fourth are ignored, and tiles with no matching entry keep
                    // their laid-out text.
                    JSONArray totalJsonArr = jsonResponse.getJSONArray("total");
                    for (int i = 0; i < totalJsonArr.length(); i++) {
                        JSONObject locationJsonObj = totalJsonArr.getJSONObject(i);
                        if (i == 0) {
                            String text = "<font size=\"15\" color=\"#FFFFFF\">" + locationJsonObj.getString("name") + "</font>" +
                                    " <font size=\"10\" color=\"#D3D3D3\">(" + locationJsonObj.getString("unit") + ")</font>";
                            energyTextView.setText(Html.fromHtml(text));
                            energyReadingTextView.setText(locationJsonObj.getString("value"));
                        } else if (i == 1) {
                            String text = "<font size=\"15\" color=\"#FFFFFF\">" + locationJsonObj.getString("name") + "</font>" +
                                    " <font size=\"10\" color=\"#D3D3D3\">(" + locationJsonObj.getString("unit") + ")</font>";
                            windSpeedTextView.setText(Html.fromHtml(text));
                            windSpeedReadingTextView.setText(locationJsonObj.getString("value"));
                        } else if (i == 2) {
                            String text = "<font size=\"15\" color=\"#FFFFFF\">" + locationJsonObj.getString("name") + "</font>" +
                                    " <font size=\"10\" color=\"#D3D3D3\">(" + locationJsonObj.getString("unit") + ")</font>";
                            powerTextView.setText(Html.fromHtml(text));
                            powerReadingTextView.setText(locationJsonObj.getString("value"));
                        } else if (i == 3) {
                            String text = "<font size=\"15\" color=\"#FFFFFF\">" + locationJsonObj.getString("name") + "</font>" +
                                    " <font size=\"10\" color=\"#D3D3D3\">(" + locationJsonObj.getString("unit") + ")</font>";
                            apparentTextView.setText(Html.fromHtml(text));
                            apparentReadingTextView.setText(locationJsonObj.getString("value"));
                        }
                    }
                }
                // This runs for failed and error replies too, because it sits outside the msg
                // branches. Stations come from the fragment argument, not the response, and a null
                // argument throws into the catch.
                JSONArray wsJsonArr = new JSONObject(dashboardParameters.trim()).getJSONArray("locationData");
                for (int i = 0; i < wsJsonArr.length(); i++) {
                    JSONObject locationJsonObj = wsJsonArr.getJSONObject(i);
                    WeatherStation temp = new WeatherStation();
                    temp.setWeatherStationName(locationJsonObj.getString("name"));
                    temp.setTemp(locationJsonObj.getString("ATemp"));
                    temp.setAirPressure(locationJsonObj.getString("AP"));
                    temp.setHumidity(locationJsonObj.getString("AH"));
                    temp.setWindSpeed(locationJsonObj.getString("WS"));
                    // Appended to the list created in onCreateView.
                    weatherStations.add(temp);
                }
                // A new adapter replaces any previous one, and the pager returns to the first
                // page.
                adapter = new ViewPagerAdapter(getActivity(), weatherStations);
                myPager.setAdapter(adapter);
                myPager.setCurrentItem(0);
                // isNoti is saved after the first showing, so this toast appears only once per
                // preferences file, whereas demo mode shows it every time.
                if (!mPref.getBoolean("isNoti", false)) {
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    mEditor.putBoolean("isNoti", true);
                    // commit writes the flag synchronously before continuing.
                    mEditor.commit();
                }
            }
        } catch (Exception e1) {
            // Parsing failures, such as a missing key, show the exception message as a toast.
            Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
            e1.printStackTrace();
        }
    }
}
