/*
 * Shows live readings for one wind turbine, chosen by the "location" and "wt_name" arguments, in
 * two gauges and a set of text views. When the view is built, one of two paths runs. In demo mode
 * the views get fixed figures and a one-minute timer then overwrites them with random numbers
 * every second. Otherwise the stored credentials are posted through VolleyHelper, and
 * onVolleyJsonRequestComplete fills the views, registers PushReceiver and starts and binds
 * MQTTservice. The service's "register" reply triggers a wildcard topic subscription, and each
 * pushed broadcast is passed through an AsyncTask back to the UI thread, where its topic picks the
 * view to update.
 */
package com.pelrevan.tasm2m.wind.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.GaugeView;
import com.pelrevan.tasm2m.wind.utility.MQTTservice;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.text.DecimalFormat;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements VolleyHelperInterface so the VolleyHelper created in onCreateView can hand its JSON
 * reply to onVolleyJsonRequestComplete.
 */
public class WeatherTurbineFragment extends Fragment implements VolleyHelperInterface {

    private GaugeView wt_energyGaugeView,wt_powerGaugeView;
    /**
     * wt_descrTextView is bound to the view with id wt_yearValueTextView and receives the
     * description text in both the demo and live paths.
     */
    private TextView wt_turbineStatusValueTextView, wt_voltagel1ValueTextView,wt_voltagel2rValueTextView,
                    wt_currentl1ValueTextView, wt_currentl2ValueTextView, wt_freqValueTextView,
                    wt_powerUnitTextView, wt_powerValueTextView, wt_energyUnitTextView, wt_energyValueTextView,
                    wt_activePowerValueTextView, wt_reactivePowerValueTextView, wt_generatorRpmValueTextView,
                    wt_rotorRpmValueTextView, wt_powerFactorValueTextView, wt_locNameValueTextView,
                    wt_venderValueTextView,wt_descrTextView, wt_modelValueTextView;

    /**
     * Set from the fragment arguments in onCreate and used for the title, the request body and
     * every topic string, so both arguments are expected to be supplied.
     */
    private String wt_name;
    /**
     * Custom toast view inflated once in onCreateView and reused by the toast shown in demo mode
     * and on the first live load.
     */
    private View layout;
    private String location;
    /**
     * The "PelreVan" preferences supply the demo_access flag, the email and token for the request,
     * and the isWTNoti flag that limits the toast to one showing.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    VolleyHelper volleyHelper;
    /**
     * Static, so one generator is shared by every instance and by the timer callbacks through
     * randomInRange.
     */
    protected static Random random = new Random();

    /**
     * The filter and receiver are created only after a network reply arrives, so in demo mode they
     * stay null when onDestroyView tries to unregister.
     */
    private IntentFilter intentFilter = null;
    private PushReceiver pushReceiver;
    /**
     * Passed as replyTo on every message sent to MQTTservice, so the service's answers are
     * delivered to ServiceHandler.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    /**
     * Remote Messenger, set only in onServiceConnected; subscribeToLocationTopics can rely on it
     * because it is reached only through a reply to a message sent after it was set.
     */
    private Messenger service = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onCreateView, because the title and the request body
        // built there depend on them.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            location = getArguments().getString("location");
            wt_name = getArguments().getString("wt_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_wheather_turbine_demo, container, false);

        LayoutInflater li = getActivity().getLayoutInflater();
        // The toast view is inflated only once, and every later toast in this fragment reuses it.
        layout = li.inflate(R.layout.ws_toast_layout, (ViewGroup)view.findViewById(R.id.custom_toast_layout));

        mPref = getActivity().getApplicationContext().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        volleyHelper = new VolleyHelper(getActivity());

        // For example, location "North" and wt_name "WT1" give the title "North (WT1)".
        getActivity().setTitle(location + " (" +  wt_name + ")");
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would never be invoked
        // for this fragment.
        setHasOptionsMenu(true);
        // add and get UI components
        wt_energyGaugeView = (GaugeView)view.findViewById(R.id.wt_energyGaugeView);
        wt_powerGaugeView = (GaugeView)view.findViewById(R.id.wt_powerGaugeView);


        wt_turbineStatusValueTextView = (TextView)view.findViewById(R.id.wt_turbineStatusValueTextView);
        wt_voltagel1ValueTextView = (TextView)view.findViewById(R.id.wt_voltagel1ValueTextView);
        wt_voltagel2rValueTextView = (TextView)view.findViewById(R.id.wt_voltagel2rValueTextView);
        wt_currentl1ValueTextView = (TextView)view.findViewById(R.id.wt_currentl1ValueTextView);
        wt_currentl2ValueTextView = (TextView)view.findViewById(R.id.wt_currentl2ValueTextView);
        wt_freqValueTextView = (TextView)view.findViewById(R.id.wt_freqValueTextView);

        wt_powerUnitTextView = (TextView)view.findViewById(R.id.wt_powerUnitTextView);
        wt_powerValueTextView = (TextView)view.findViewById(R.id.wt_powerValueTextView);

        wt_energyUnitTextView = (TextView)view.findViewById(R.id.wt_energyUnitTextView);
        wt_energyValueTextView = (TextView)view.findViewById(R.id.wt_energyValueTextView);

        wt_activePowerValueTextView = (TextView)view.findViewById(R.id.wt_activePowerValueTextView);
        wt_reactivePowerValueTextView = (TextView)view.findViewById(R.id.wt_reactivePowerValueTextView);

        wt_generatorRpmValueTextView = (TextView)view.findViewById(R.id.wt_generatorRpmValueTextView);
        wt_rotorRpmValueTextView = (TextView)view.findViewById(R.id.wt_rotorRpmValueTextView);
        wt_powerFactorValueTextView = (TextView)view.findViewById(R.id.wt_powerFactorValueTextView);


        wt_locNameValueTextView = (TextView)view.findViewById(R.id.wt_locNameValueTextView);
        wt_venderValueTextView = (TextView)view.findViewById(R.id.wt_venderValueTextView);
        wt_descrTextView = (TextView)view.findViewById(R.id.wt_yearValueTextView);
        wt_modelValueTextView = (TextView)view.findViewById(R.id.wt_modelValueTextView);

        // The demo flag wins regardless of connectivity, and the network request is tried only
        // when a connection is detected. A JSON error while building the body is printed, and the
        // view is still returned.
        try {
            if(mPref.getBoolean("demo_access", false)){
                demoAccessData();
            } else if(new ConnectionDetector(getActivity()).isConnectingToInternet()){
                // The stored email goes under "_id"; missing preferences become empty strings
                // rather than failing here.
                JSONObject credentialJsonObj = new JSONObject();
                credentialJsonObj.put("_id", mPref.getString("email", "").toString());
                credentialJsonObj.put("token", mPref.getString("token", "").toString());
                credentialJsonObj.put("location", location);
                credentialJsonObj.put("wtName", wt_name);
                // The reply arrives later in onVolleyJsonRequestComplete, and the push receiver
                // and service binding are set up only there.
                volleyHelper.getJsonResponse("http://192.168.1.123:8888/getWtData".trim(), credentialJsonObj);
            }
            else{
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Fills every view with fixed figures in the same HTML formats the live path uses, shows the
     * toast and starts mTimer, which overwrites the figures every second.
     */
    public void demoAccessData(){

        // Each gauge gets the same figure, as a float, that is written into the text view next to
        // it.
        wt_energyGaugeView.setTargetValue(Float.parseFloat("1955.55"));
        wt_energyUnitTextView.setText("(mWh)");
        wt_energyValueTextView.setText("1955.55");

        wt_powerGaugeView.setTargetValue(Float.parseFloat("5466.55"));
        wt_powerUnitTextView.setText("(kVA)");
        wt_powerValueTextView.setText("5466.55");

        wt_turbineStatusValueTextView.setText("ON");
        wt_turbineStatusValueTextView.setTextColor(Color.GREEN);

        // Each string wraps a bold value and its unit in font tags; Html.fromHtml turns this into
        // styled text for the TextView.
        String apText = "<font  color=\"#FFFFFF\"><b>342.476</b></font> <font color=\"#FFFFFF\">(kVA)</font>";
        String rpText = "<font  color=\"#FFFFFF\"><b>2755.798</b></font> <font color=\"#FFFFFF\"> (KVA)</font>";
        String rotorText = "<font  color=\"#FFFFFF\"><b>6.4</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
        String generatorText = "<font  color=\"#FFFFFF\"><b>35.666</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
        String pfText = "<font  color=\"#FFFFFF\"><b>0.8722</b></font>";
        String vl1Text = "<font  color=\"#FFFFFF\"><b>228</b></font> <font color=\"#FFFFFF\">(V)</font>";
        String vl2Text = "<font  color=\"#FFFFFF\"><b>239</b></font> <font color=\"#FFFFFF\"> (V)</font>";
        String cl1Text = "<font  color=\"#FFFFFF\"><b>2827.54</b></font> <font color=\"#FFFFFF\"> (A)</font>";
        String cl2Text = "<font  color=\"#FFFFFF\"><b>2775.555</b></font> <font color=\"#FFFFFF\"> (A)</font>";
        String freqText = "<font  color=\"#FFFFFF\"><b>59</b></font> <font color=\"#FFFFFF\"> (Hz)</font>";


        wt_voltagel1ValueTextView.setText(Html.fromHtml(vl1Text));
        wt_voltagel2rValueTextView.setText(Html.fromHtml(vl2Text));
        wt_currentl1ValueTextView.setText(Html.fromHtml(cl1Text));
        wt_currentl2ValueTextView.setText(Html.fromHtml(cl2Text));
        wt_freqValueTextView.setText(Html.fromHtml(freqText));
        wt_activePowerValueTextView.setText(Html.fromHtml(apText));
        wt_reactivePowerValueTextView.setText(Html.fromHtml(rpText));
        wt_generatorRpmValueTextView.setText(Html.fromHtml(generatorText));
        wt_rotorRpmValueTextView.setText(Html.fromHtml(rotorText));
        wt_powerFactorValueTextView.setText(Html.fromHtml(pfText));
        wt_locNameValueTextView.setText(wt_name);
        wt_venderValueTextView.setText("GE");
        wt_descrTextView.setText(wt_name +" descrption 1");
        wt_modelValueTextView.setText("1.7-77");

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

        // mTimer is a field created with the fragment, and only onDestroyView cancels it.
        mTimer.start();
    }

    /**
     * Scales nextDouble, which lies in [0,1), by the width of the range and then shifts it by min,
     * so the result lies in [min, max). For example, min 200, max 300 and a draw of 0.25 give
     * 0.25*100+200 = 225.
     */
    public static double randomInRange(double min, double max) {
        double range = max - min;
        double scaled = random.nextDouble() * range;
        double shifted = scaled + min;
        return shifted; // == (rand.nextDouble() * (max-min)) + min;
    }
    /**
     * Runs for 60000 ms with a tick every 1000 ms, so about sixty updates. onFinish is empty, so
     * the last random values stay on screen once the minute is over.
     */
    private final CountDownTimer mTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Used for formatting digit to be in 2 digits only
            wt_energyGaugeView.setTargetValue((float)randomInRange(0, 8000));
            // The gauges and the number texts each draw their own random value, so a gauge and the
            // figure beside it are independent.
            wt_powerGaugeView.setTargetValue((float)randomInRange(0, 8000));

            // The "##.##" pattern prints every integer digit and at most two fraction digits,
            // without trailing zeros. For example, 5466.557 becomes "5466.56" and 12.5 becomes
            // "12.5".
            wt_energyValueTextView.setText("" + new DecimalFormat("##.##").format((float)randomInRange(0, 8000)));
            wt_powerValueTextView.setText("" + new DecimalFormat("##.##").format((float)randomInRange(0, 8000)));

            // Each reading gets a range of its own, for example 200 to 1000 for active power and
            // 50 to 60 for frequency, and uses the same markup as the fixed demo strings.
            String apText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(200, 1000))+"</b></font> <font color=\"#FFFFFF\">(kVA)</font>";
            String rpText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(2000, 4000))+"</b></font> <font color=\"#FFFFFF\"> (KVA)</font>";
            String rotorText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(4, 8))+"</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
            String generatorText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(30, 45))+"</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
            String pfText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(0.5, 4.5))+"</b></font>";
            String vl1Text = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(200, 300))+"</b></font> <font color=\"#FFFFFF\">(V)</font>";
            String vl2Text = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(200, 300))+"</b></font> <font color=\"#FFFFFF\"> (V)</font>";
            String cl1Text = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(2500, 3000))+"</b></font> <font color=\"#FFFFFF\"> (A)</font>";
            String cl2Text = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(2500, 3000))+"</b></font> <font color=\"#FFFFFF\"> (A)</font>";
            String freqText = "<font  color=\"#FFFFFF\"><b>"+new DecimalFormat("##.##").format((float)randomInRange(50, 60))+"</b></font> <font color=\"#FFFFFF\"> (Hz)</font>";


            wt_voltagel1ValueTextView.setText(Html.fromHtml(vl1Text));
            wt_voltagel2rValueTextView.setText(Html.fromHtml(vl2Text));
            wt_currentl1ValueTextView.setText(Html.fromHtml(cl1Text));
            wt_currentl2ValueTextView.setText(Html.fromHtml(cl2Text));
            wt_freqValueTextView.setText(Html.fromHtml(freqText));
            wt_activePowerValueTextView.setText(Html.fromHtml(apText));
            wt_reactivePowerValueTextView.setText(Html.fromHtml(rpText));
            wt_generatorRpmValueTextView.setText(Html.fromHtml(generatorText));
            wt_rotorRpmValueTextView.setText(Html.fromHtml(rotorText));
            wt_powerFactorValueTextView.setText(Html.fromHtml(pfText));
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * On API 11 and later the task runs on THREAD_POOL_EXECUTOR, so tasks can run in parallel
     * instead of queuing on the serial default executor. Older versions fall back to execute().
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void LongRunningExecuteAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Wraps the binder in a Messenger and sends message 0. Its bundle carries the same action
        // string that PushReceiver is registered for, with replyTo set so the service's "register"
        // answer reaches ServiceHandler.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = new Messenger(binder);
            Bundle data = new Bundle();
            data.putCharSequence("intentname","com.pelrevan.tasm2m.wind.fragments.PushReceived");
            // A null target handler is fine because the message is delivered through the remote
            // Messenger; only what = 0 and the data matter.
            Message msg = Message.obtain(null,0);
            msg.setData(data);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Leaves service holding the old Messenger, so nothing here stops a later send to a
        // disconnected service.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The timer is cancelled first so that no tick touches views after the view hierarchy is
        // gone.
        mTimer.cancel();
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // as in demo mode or before any reply; the catch keeps that from crashing the
            // teardown.
            getActivity().unbindService(serviceConnection);
            getActivity().unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {
        Log.e("dashboard jsonResponse", jsonResponse.toString());
        try {
            if(jsonResponse.has("msg")){
                if (jsonResponse.getString("msg").equals("failed")) {
                    // On "failed", the server's "reason" string is shown as it is.
                    Toast.makeText(getActivity().getApplicationContext(),jsonResponse.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                }
                else if (jsonResponse.getString("msg").equals("error")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                }
                else if (jsonResponse.getString("msg").equals("success")) {
                    // Expects windTurbineData to hold TAP and CUME objects, each with "value" and
                    // "unit", plus string fields SWITCH, TRCTP, RSpd, TS, PF, VL1, VL2, IL1 and
                    // IL2 and HZ.
                    JSONObject wtJsonObj = jsonResponse.getJSONObject("windTurbineData");
                    JSONObject tapObj = wtJsonObj.getJSONObject("TAP");
                    JSONObject cumeObj = wtJsonObj.getJSONObject("CUME");

                    // A value that does not parse as a float throws NumberFormatException. It is
                    // caught at the bottom, so the remaining views stay unfilled and the service
                    // is not started.
                    wt_energyGaugeView.setTargetValue(Float.parseFloat(cumeObj.getString("value")));
                    wt_energyUnitTextView.setText("("+cumeObj.getString("unit")+")");
                    wt_energyValueTextView.setText(cumeObj.getString("value"));

                    wt_powerGaugeView.setTargetValue(Float.parseFloat(tapObj.getString("value")));
                    wt_powerUnitTextView.setText("("+tapObj.getString("unit")+")");
                    wt_powerValueTextView.setText(tapObj.getString("value"));

                    wt_turbineStatusValueTextView.setText(wtJsonObj.getString("SWITCH"));
                    // Any casing of "on" shows green; every other status, such as "OFF", shows
                    // red.
                    if(wtJsonObj.getString("SWITCH").equalsIgnoreCase("on")) {
                        wt_turbineStatusValueTextView.setTextColor(Color.GREEN);
                    }
                    else{
                        wt_turbineStatusValueTextView.setTextColor(Color.RED);
                    }
                    // Active power reuses the TAP value and its own unit, so value "342.476" with
                    // unit "kVA" renders as "342.476 (kVA)".
                    String apText = "<font  color=\"#FFFFFF\"><b>"+tapObj.getString("value")+"</b></font> <font color=\"#FFFFFF\">("+tapObj.getString("unit")+")</font>";
                    String rpText = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("TRCTP")+"</b></font> <font color=\"#FFFFFF\"> (KVA)</font>";
                    String rotorText = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("RSpd")+"</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
                    String generatorText = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("TS")+"</b></font> <font color=\"#FFFFFF\"> (rpm)</font>";
                    String pfText = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("PF")+"</b></font>";
                    String vl1Text = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("VL1")+"</b></font> <font color=\"#FFFFFF\">(V)</font>";
                    String vl2Text = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("VL2")+"</b></font> <font color=\"#FFFFFF\"> (V)</font>";
                    String cl1Text = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("IL1")+"</b></font> <font color=\"#FFFFFF\"> (A)</font>";
                    String cl2Text = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("IL2")+"</b></font> <font color=\"#FFFFFF\"> (A)</font>";
                    String freqText = "<font  color=\"#FFFFFF\"><b>"+wtJsonObj.getString("HZ")+"</b></font> <font color=\"#FFFFFF\"> (Hz)</font>";


                    wt_voltagel1ValueTextView.setText(Html.fromHtml(vl1Text));
                    wt_voltagel2rValueTextView.setText(Html.fromHtml(vl2Text));
                    wt_currentl1ValueTextView.setText(Html.fromHtml(cl1Text));
                    wt_currentl2ValueTextView.setText(Html.fromHtml(cl2Text));
                    wt_freqValueTextView.setText(Html.fromHtml(freqText));
                    wt_activePowerValueTextView.setText(Html.fromHtml(apText));
                    wt_reactivePowerValueTextView.setText(Html.fromHtml(rpText));
                    wt_generatorRpmValueTextView.setText(Html.fromHtml(generatorText));
                    wt_rotorRpmValueTextView.setText(Html.fromHtml(rotorText));
                    wt_powerFactorValueTextView.setText(Html.fromHtml(pfText));

                    // windTurbineDetail must provide name, vendor, description and model, or the
                    // catch below ends the method before the receiver is registered.
                    JSONObject wtDataJsonObj = jsonResponse.getJSONObject("windTurbineDetail");
                    wt_locNameValueTextView.setText(wtDataJsonObj.getString("name"));
                    wt_venderValueTextView.setText(wtDataJsonObj.getString("vendor"));
                    wt_descrTextView.setText(wtDataJsonObj.getString("description"));
                    wt_modelValueTextView.setText(wtDataJsonObj.getString("model"));
                }
            }
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelrevan.tasm2m.wind.fragments.PushReceived");
            pushReceiver = new PushReceiver();
            // Passing no permission and no scheduler means broadcasts with this action are
            // delivered on the main thread.
            getActivity().registerReceiver(pushReceiver, intentFilter, null, null);
            // The service is started before binding because bindService is called with flags 0,
            // without BIND_AUTO_CREATE, so the binding connects only to a service that already
            // exists. Starting it also keeps it running after unbind.
            getActivity().startService(new Intent(getActivity(), MQTTservice.class));
            getActivity().bindService(new Intent(getActivity(), MQTTservice.class), serviceConnection, 0);

            // The toast is shown on the first successful load only. The flag is then committed
            // synchronously, so later loads skip it until the preference is cleared.
            if(!mPref.getBoolean("isWTNoti",false)){
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                mEditor.putBoolean("isWTNoti", true);
                mEditor.commit();
            }
        }
        catch (Exception e1){
            e1.printStackTrace();
        }
    }


    private void subscribeToLocationTopics(){
        // The topic is the site prefix with an MQTT multi-level wildcard, so location "north"
        // gives "TAS/WA/NORTH/#" and covers every topic under that site.
        String topic = "TAS/WA/"+location.toUpperCase()+"/#";
        if(topic != null && !topic.isEmpty()) {
            Bundle data = new Bundle();
            data.putCharSequence("topic",topic);
            // what = 1 marks this as a subscribe request, as opposed to the register message sent
            // on connection.
            Message msg = Message.obtain(null,1);
            msg.setData(data);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException is reported to the user with its message, and no retry is
                // made.
                Toast.makeText(getActivity().getApplicationContext(), "Subscribe failed with exception:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else{
            Toast.makeText(getActivity().getApplicationContext(), "Topic required", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the cloud item is handled here; every other id falls through to the superclass
        // through the handled flag.
        switch (item.getItemId()) {
            case R.id.cloud:
                final Bundle bundle = new Bundle();
                bundle.putString("location", location);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The new fragment receives only the location and replaces this one in
                // R.id.container, which runs this fragment's onDestroyView. Because the
                // transaction is on the back stack under "tas", Back brings this fragment back.
                WeatherStationFragment weatherStationFragment = new WeatherStationFragment();
                weatherStationFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, weatherStationFragment, "tas");

                // Adding the newly instantiated Fragment to the backStack enables the backNavigation
                fragmentTransaction.addToBackStack("tas");
                // Apply the changes.
                fragmentTransaction.commit();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The main menu resource is what supplies the cloud item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Created during field initialisation, so it uses the looper of the thread that constructs the
     * fragment. Replies 0, 1 and 2 are handled alike, by their "c_status" string.
     */
    class ServiceHandler extends Handler {
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if ( data != null ) {
                        Boolean status = data.getBoolean("status");
                        String c_status = data.getString("c_status");
                        // A "register" reply means the service has accepted the intent name, so
                        // the location subscription can be sent; the "subscribe" reply needs no
                        // action.
                        if(c_status.equalsIgnoreCase("register")){
                            subscribeToLocationTopics();
                        }
                        else if(c_status.equalsIgnoreCase("subscribe")){
                            //subscribed
                        }
                    }
                    break;
                default:
                    // Message codes other than 0 to 2 go to the default Handler behaviour, which
                    // ignores them.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Receives the broadcasts registered for in onVolleyJsonRequestComplete and passes the message
     * and topic extras, in that order, to the AsyncTask.
     */
    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");
            Log.e("message ",message +" "+topic);
            LongRunningExecuteAsyncTask(new LongOperationAsynchTask(), new String[]{message, topic });
        }
    }

    /**
     * doInBackground only returns the message and topic as a pair. onPostExecute then runs on the
     * UI thread, where the views may be changed.
     */
    private class LongOperationAsynchTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            return new String[] {  params[0], params[1] };
        }
        @Override
        protected void onPostExecute(String... result) {
            try{
                // Topics are compared case-insensitively against the site prefix plus a suffix.
                // With location "north" and wt_name "WT1", "TAS/WA/NORTH/WT1-SWITCH" updates the
                // status, and topics that match no branch are ignored.
                String site = "TAS/WA/" + location.toUpperCase() + "/";
                if(result[1].equalsIgnoreCase(site + wt_name + "-SWITCH")) {
                    wt_turbineStatusValueTextView.setText(result[0]);
                    if(result[0].equalsIgnoreCase("on")) {
                        wt_turbineStatusValueTextView.setTextColor(Color.GREEN);
                    }
                    else{
                        wt_turbineStatusValueTextView.setTextColor(Color.RED);
                    }
                }
                else if(result[1].equalsIgnoreCase(site + wt_name + "-RSpd")) {
                    String rotorText = "<font  color=\"#3b3b3b\"><b>"+result[0]+"</b></font> <font color=\"#4E4E4E\"> (rpm)</font>";
                    wt_rotorRpmValueTextView.setText(Html.fromHtml(rotorText));
                }
                else if(result[1].equalsIgnoreCase(site + "WS-AP")){
                    String apText = "<font  color=\"#3b3b3b\"><b>"+result[0]+"</b></font> <font color=\"#4E4E4E\"> (kWh)</font>";
                    wt_activePowerValueTextView.setText(Html.fromHtml(apText));
                    wt_powerValueTextView.setText(result[0]);
                    // A non-numeric payload throws here after the texts above are already set; the
                    // catch below keeps the receiver working for later messages.
                    wt_powerGaugeView.setTargetValue(Float.parseFloat(result[0]));
                }
                else if(result[1].equalsIgnoreCase(site + wt_name + "-TRCTP")) {
                    String rpText = "<font  color=\"#3b3b3b\"><b>"+result[0]+"</b></font> <font color=\"#4E4E4E\"> (KVA)</font>";
                    wt_reactivePowerValueTextView.setText(Html.fromHtml(rpText));
                }
                else if(result[1].equalsIgnoreCase(site + wt_name + "-PF")){
                    // Power factor is written as plain text, without the HTML wrapping that the
                    // other pushed readings get.
                    wt_powerFactorValueTextView.setText(result[0]);
                }
                else if(result[1].equalsIgnoreCase(site + wt_name + "-CUME")){
                    // Pushed energy updates the gauge and the number, but leaves the unit label
                    // from the last full load.
                    wt_energyGaugeView.setTargetValue(Float.parseFloat(result[0]));
                    wt_energyValueTextView.setText(result[0]);
                }
                else if(result[1].equalsIgnoreCase(site + wt_name + "-TS")) {
                    String generatorText = "<font  color=\"#3b3b3b\"><b>"+result[0]+"</b></font> <font color=\"#4E4E4E\"> (rpm)</font>";
                    wt_generatorRpmValueTextView.setText(Html.fromHtml(generatorText));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
