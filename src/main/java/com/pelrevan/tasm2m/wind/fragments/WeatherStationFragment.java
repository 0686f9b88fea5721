/*
 * Shows one location's weather-station readings as seven formatted text values and draws a radar
 * chart of a list of floats. When the view is built, a stored "demo_access" flag picks the path:
 * demoAccessData fills the views and chart from fixed numbers, and otherwise a JSON request
 * holding the stored email, token and location goes out through VolleyHelper. The JSON reply
 * arrives in onVolleyJsonRequestComplete, which fills the same views and the shared float list.
 * Both paths then call setData, which turns that list into chart entries, so the list must be
 * filled before setData runs.
 */
package com.pelrevan.tasm2m.wind.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.MyMarkerView;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that also receives VolleyHelper JSON replies, since it implements VolleyHelperInterface
 * and passes itself as the activity-side helper owner.
 */
public class WeatherStationFragment extends Fragment implements VolleyHelperInterface {
    /**
     * Spoke labels 30 degrees apart, twelve in all; setData reuses them cyclically when there are
     * more than twelve values.
     */
    private String[] mDirections = new String[]{
            "0",
            "30",
            "60",
            "90",
            "120",
            "150",
            "180",
            "210",
            "240",
            "270",
            "300",
            "330"
    };
    /**
     * Read from the "location" argument in onCreate; it stays null when no arguments were given,
     * and is used in the title and in the request body.
     */
    private String location;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private VolleyHelper volleyHelper;
    public TextView windRelativeDirectionValueTextView, airPressureValueTextView, windAirDensityValueTextView;
    public TextView windDirectionValueTextView, humidityValueTextView, windSpeedValueTextView, temperatureValueTextView;
    private RadarChart mChart;
    /**
     * Values plotted on the radar chart; each fill path replaces it with a new list before setData
     * reads it.
     */
    private ArrayList<Float> last_month_float_arr;

    public WeatherStationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            location = getArguments().getString("location");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weather_station, container, false);

        // Plain concatenation, so a location of "Pier" gives the title "Pier(Weather station)".
        getActivity().setTitle(location + "(Weather station)");


        // Private preferences store "PelreVan" holding the demo flag, the email and the token read
        // below.
        mPref = getActivity().getApplicationContext().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        volleyHelper = new VolleyHelper(getActivity());

        // windRelativeDirectionTextView
        windRelativeDirectionValueTextView = (TextView) view.findViewById(R.id.windRelativeDirectionValueTextView);
        // windAirDensityTextView
        windAirDensityValueTextView = (TextView) view.findViewById(R.id.windAirDensityValueTextView);
        // windDirection
        windDirectionValueTextView = (TextView) view.findViewById(R.id.windDirectionValueTextView);
        // windSpeed
        windSpeedValueTextView = (TextView) view.findViewById(R.id.windSpeedValueTextView);
        // airPressure
        airPressureValueTextView = (TextView) view.findViewById(R.id.airPressureValueTextView);
        // relative humidity
        humidityValueTextView = (TextView) view.findViewById(R.id.humidityValueTextView);
        // temperature
        temperatureValueTextView = (TextView) view.findViewById(R.id.temperatureValueTextView);


        // The chart and its marker are set up before the data branch below, because demoAccessData
        // calls setData on mChart right away.
        mChart = (RadarChart) view.findViewById(R.id.chart1);
        mChart.setDescription("");

        // Outer spoke lines are drawn twice as thick as the inner web rings (1.5 against 0.75).
        mChart.setWebLineWidth(1.5f);
        mChart.setWebLineWidthInner(0.75f);
        mChart.setWebAlpha(100);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

        // set the marker to the chart
        mChart.setMarkerView(mv);

        // JSON building and the demo fill can throw; any exception is printed and its message
        // shown in a long toast, and the view is still returned.
        try {
            // The demo flag defaults to false, so the network path is taken unless the flag was
            // stored as true.
            if (mPref.getBoolean("demo_access", false)) {
                demoAccessData();
            } else {
                // Without a connection no request is sent, the value views keep their layout text
                // and the chart gets no data.
                if ((new ConnectionDetector(getActivity())).isConnectingToInternet()) {

                    JSONObject credentialJsonObj = new JSONObject();

                    // A missing email or token is sent as an empty string; the email goes under
                    // the "_id" key.
                    credentialJsonObj.put("_id", mPref.getString("email", "").toString());
                    credentialJsonObj.put("token", mPref.getString("token", "").toString());
                    credentialJsonObj.put("location", location);

                    volleyHelper.getJsonResponse("http://192.168.1.123:8888/getWsDetail".trim(), credentialJsonObj);
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


        return view;
    }


    /**
     * Fills the views and chart from fixed numbers and needs no network; it must run after
     * onCreateView has bound the text views and mChart.
     */
    public void demoAccessData() {
        last_month_float_arr = new ArrayList<>();
        last_month_float_arr.clear();
        // Eleven points of 23.9 × i, so the values run 0, 23.9, 47.8 … up to 239.0 at i = 10, and
        // the labels run "0" to "300".
        for (int i = 0; i < 11; i++) {
            last_month_float_arr.add(23.9f * i);
        }

        // Each reading is built as HTML, with the number in bold and its unit beside it, both in
        // white.
        String  wsText = "<font  color=\"#FFFFFF\"><b>" + "14.01" + "</b></font> <font color=\"#FFFFFF\">(m/s)</font>";
        String  wdText = "<font  color=\"#FFFFFF\"><b>" + "100" + "</b></font> <font color=\"#FFFFFF\">\u00b0</font>";
        String  awdText = "<font  color=\"#FFFFFF\"><b>" + "1.23" + "</b></font> <font color=\"#FFFFFF\">(Kg/m cube)</font>";
        String  rwdText = "<font  color=\"#FFFFFF\"><b>" + "0" + "</b></font> <font color=\"#FFFFFF\">\u00b0</font>";
        String  ahText = "<font  color=\"#FFFFFF\"><b>" + "28" + "</b></font> <font color=\"#FFFFFF\">%</font>";
        String  apText = "<font  color=\"#FFFFFF\"><b>" + "180" + "</b></font> <font color=\"#FFFFFF\">(kPa)</font>";
        String  aTmpText = "<font  color=\"#FFFFFF\"><b>" + "34" + "</b></font> <font color=\"#FFFFFF\"> \u2103</font>";

        windRelativeDirectionValueTextView.setText(Html.fromHtml(rwdText));
        windAirDensityValueTextView.setText(Html.fromHtml(awdText));
        windDirectionValueTextView.setText(Html.fromHtml(wdText));
        windSpeedValueTextView.setText(Html.fromHtml(wsText));
        airPressureValueTextView.setText(Html.fromHtml(apText));
        humidityValueTextView.setText(Html.fromHtml(ahText));
        temperatureValueTextView.setText(Html.fromHtml(aTmpText));




        setData();

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(9f);
        xAxis.setTextColor(Color.WHITE);

        mChart.setWebColor(Color.WHITE);
        mChart.setWebColorInner(Color.WHITE);

        YAxis yAxis = mChart.getYAxis();
        // Five labels on the radial axis, starting at zero so all values are measured from the
        // centre.
        yAxis.setLabelCount(5);
        yAxis.setTextSize(9f);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setStartAtZero(true);

        Legend l = mChart.getLegend();
        // The legend sits to the right of the chart; this styling matches the success path in
        // onVolleyJsonRequestComplete.
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }


    /**
     * Handles a JSON reply. "msg" selects the outcome: "failed" shows the server's "reason",
     * "error" shows a fixed message, and "success" fills the list and the seven views. Every reply
     * that parses still reaches setData, so a failed reply or one without "msg" draws an empty
     * chart from the new empty list.
     */
    @Override
    public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
        // The full reply is written to the log at error level under "dashboard jsonResponse".
        Log.e("dashboard jsonResponse", jsonResponse.toString());

        /*
        * for extracting data from server
        * */
        last_month_float_arr = new ArrayList<>();
        last_month_float_arr.clear();

        try {
            if (jsonResponse.has("msg")) {
                if (jsonResponse.getString("msg").equals("failed")) {

                    /*
                    * request is fail
                    * */
                    Toast.makeText(getActivity().getApplicationContext(), jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                } else if (jsonResponse.getString("msg").equals("error")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                } else if (jsonResponse.getString("msg").equals("success")) {

                    /*
                    * for update data
                    * */
                    /*LastMonthSummary data*/
                    JSONArray last_month_arr = jsonResponse.getJSONArray("LastMonthSummary");
                    // Each array item must carry a "value" string that parses as a float;
                    // {"value":"12.5"} adds 12.5f, and a value that does not parse throws and ends
                    // the method in the catch below.
                    for (int i = 0; i < last_month_arr.length(); i++) {
                        JSONObject json_data = last_month_arr.getJSONObject(i);
                        last_month_float_arr.add(Float.parseFloat(json_data.getString("value")));
                    }
                    /*weather Station*/
                    JSONObject wtJsonObj = jsonResponse.getJSONObject("windStationDetails");
                    JSONObject wsObj = wtJsonObj.getJSONObject("WS");
                    JSONObject wdObj = wtJsonObj.getJSONObject("WD");
                    JSONObject awdObj = wtJsonObj.getJSONObject("WAD");
                    JSONObject rwdObj = wtJsonObj.getJSONObject("RWD");
                    JSONObject ahObj = wtJsonObj.getJSONObject("AH");
                    JSONObject apObj = wtJsonObj.getJSONObject("AP");
                    JSONObject aTempObj = wtJsonObj.getJSONObject("ATemp");

                    // Server strings are HTML-encoded before they go into the markup, so a value
                    // such as "<5" shows as text rather than being read as a tag by Html.fromHtml.
                    String wsText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(wsObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">(" + TextUtils.htmlEncode(wsObj.getString("unit")) + ")</font>";
                    String wdText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(wdObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">\u00b0</font>";
                    String awdText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(awdObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">(" + TextUtils.htmlEncode(awdObj.getString("unit")) + ")</font>";
                    String rwdText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(rwdObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">\u00b0</font>";
                    // Humidity's unit is shown without parentheses, unlike wind speed, air density
                    // and pressure.
                    String ahText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(ahObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">" + TextUtils.htmlEncode(ahObj.getString("unit")) + "</font>";
                    String apText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(apObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\">(" + TextUtils.htmlEncode(apObj.getString("unit")) + ")</font>";
                    // Temperature ignores any unit the server sends and always shows the Celsius
                    // sign.
                    String aTmpText = "<font  color=\"#FFFFFF\"><b>" + TextUtils.htmlEncode(aTempObj.getString("value")) + "</b></font> <font color=\"#FFFFFF\"> \u2103</font>";

                    windRelativeDirectionValueTextView.setText(Html.fromHtml(rwdText));
                    windAirDensityValueTextView.setText(Html.fromHtml(awdText));
                    windDirectionValueTextView.setText(Html.fromHtml(wdText));
                    windSpeedValueTextView.setText(Html.fromHtml(wsText));
                    airPressureValueTextView.setText(Html.fromHtml(apText));
                    humidityValueTextView.setText(Html.fromHtml(ahText));
                    temperatureValueTextView.setText(Html.fromHtml(aTmpText));

                }
            }


            setData();

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTextSize(9f);
            xAxis.setTextColor(Color.WHITE);

            mChart.setWebColor(Color.WHITE);
            mChart.setWebColorInner(Color.WHITE);

            YAxis yAxis = mChart.getYAxis();
            yAxis.setLabelCount(5);
            yAxis.setTextSize(9f);
            yAxis.setTextColor(Color.WHITE);
            yAxis.setStartAtZero(true);

            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(5f);
        } catch (Exception e) {
            e.printStackTrace();
            // getActivity() is used for the toast, so it needs the fragment to still be attached
            // when the reply arrives.
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns last_month_float_arr into one filled radar data set, with one spoke per value, and
     * redraws. It reads the list without a null check, so one of the fill paths must have created
     * the list first.
     */
    public void setData() {
        int cnt = last_month_float_arr.size();


        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < cnt; i++) {
            Log.e("last_month_float_arr", "" + String.valueOf(last_month_float_arr.get(i)));
            // Each Entry pairs a value with its index i, which puts the value on the i-th spoke.
            yVals1.add(new Entry(last_month_float_arr.get(i), i));
        }

        // yVals2 is built the same way as yVals1 but is not added to the chart data.
        for (int i = 0; i < cnt; i++) {
            yVals2.add(new Entry(last_month_float_arr.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < cnt; i++)
            xVals.add(mDirections[i % mDirections.length]);


        // The data set is labelled "Set 1" in the legend and drawn in the first VORDIPLOM colour
        // with a filled area.
        RadarDataSet set1 = new RadarDataSet(yVals1, "Set 1");
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
        sets.add(set1);

        RadarData data = new RadarData(xVals, sets);
        data.setValueTextSize(8f);
        // Value text size is set, but values are not drawn on the chart; the marker view shows
        // them instead.
        data.setDrawValues(false);

        mChart.setData(data);

        // invalidate forces a redraw so the new data shows right away.
        mChart.invalidate();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
