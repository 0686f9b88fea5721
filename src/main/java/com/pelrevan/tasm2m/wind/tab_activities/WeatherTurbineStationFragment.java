/*
 * Shows live or demo readings for one wind turbine and its weather station as gauges,
 * HTML-formatted text values and a radar chart. onCreateView takes one of two paths. In demo mode
 * it fills fixed values and starts a one-minute timer that keeps randomising the turbine figures.
 * Otherwise it posts the stored credentials, with the location and turbine name, to two endpoints
 * whose JSON answers arrive in onVolleyJsonRequestComplete. The first answer registers
 * PushReceiver and starts and binds MQTTservice; onServiceConnected sends a register message, and
 * ServiceHandler answers the reply by subscribing to the location's topics. From then on each
 * pushed message flows through PushReceiver and LongOperationAsynchTask into the matching view.
 */
package com.pelrevan.tasm2m.wind.tab_activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pelrevan.tasm2m.wind.utility.GaugeView;
import com.pelrevan.tasm2m.wind.utility.MQTTservice;
import com.pelrevan.tasm2m.wind.utility.MyMarkerView;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherTurbineStationFragment extends Fragment implements VolleyHelperInterface   {



	/**
	 * Weather station read-outs; they are filled from a station answer or from the demo values,
	 * never from pushed messages.
	 */
	private TextView  temperatureValueTextView,humidityValueTextView,airPressureValueTextView,windSpeedValueTextView,windDirectionValueTextView,
	windAirDensityValueTextView,windRelativeDirectionValueTextView;
	
	/**
	 * Turbine read-outs; wt_descrTextView is bound to the layout's year view but is given the
	 * description text.
	 */
	private TextView wt_voltagel1ValueTextView,wt_voltagel2rValueTextView,wt_currentl1ValueTextView,wt_currentl2ValueTextView,wt_freqValueTextView,
	wt_powerValueTextView,wt_powerUnitTextView,wt_energyValueTextView,wt_energyUnitTextView,wt_activePowerValueTextView,wt_reactivePowerValueTextView,wt_generatorRpmValueTextView,
	wt_rotorRpmValueTextView,wt_powerFactorValueTextView,wt_locNameValueTextView,wt_descrTextView,wt_venderValueTextView,wt_modelValueTextView,wt_turbineStatusValueTextView;
	
	/**
	 * Frame animation taken from windImageView's background; it is started once in onCreateView
	 * and is not stopped anywhere here.
	 */
	private AnimationDrawable wind_frameAnimation;
	private ImageView windImageView;
	private GaugeView wt_energyGaugeView , wt_powerGaugeView;
	
	
	/**
	 * Both come only from the fragment arguments; they go into the title and the request body, and
	 * location, upper-cased, builds every topic.
	 */
	private String location, wt_name;

	/**
	 * Custom toast view that demoAccessData shows.
	 */
	private View layout;

	VolleyHelper volleyHelper;

    /**
     * Passed as replyTo on every message sent to the service, so the service's answers arrive in
     * ServiceHandler.handleMessage.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    /**
     * Null until onServiceConnected. subscribeToLocationTopics needs it set, which holds because
     * it runs only after the register reply.
     */
    private Messenger service = null;
	private IntentFilter intentFilter = null;
	
	 /**
	  * Null while no receiver is registered. onVolleyJsonRequestComplete registers only in that
	  * state and onDestroyView resets it, so each view registers at most once.
	  */
	 private PushReceiver pushReceiver;
	 private RadarChart mChart;
	 /**
	  * Radar chart axis labels in 30-degree steps; setData cycles through them by index.
	  */
	 private String[] mDirections = new String[] {
			    "0", "30", "60", "90", "120", "150", "180", "210","240","270", "300", "330"
			};
	 
	 private SharedPreferences mPref;
		private SharedPreferences.Editor mEditor;
	
	  /**
	   * Shared by all instances; it feeds randomInRange.
	   */
	  protected static Random random = new Random();
	  /**
	   * Values plotted by setData; demoAccessData and every JSON answer rebuild it.
	   */
	  private ArrayList<Float> last_month_float_arr;
	     
	     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  if (getArguments() != null) {
		    	location = getArguments().getString("location");
		    	wt_name = getArguments().getString("wt_name");
		  }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
        
		
		View view = inflater.inflate(R.layout.tab_fragment_wheather_turbine_demo,container, false);
		
		LayoutInflater li = getActivity().getLayoutInflater();

		// The toast layout is inflated against the custom_toast_layout container of the fragment
		// view and kept for demoAccessData.
		layout = li.inflate(R.layout.ws_toast_layout,
				(ViewGroup) view.findViewById(R.id.custom_toast_layout));
		
				
		//Radar chart -initialization
		mChart = (RadarChart) view.findViewById(R.id.chart1);
		
		
		// An empty description hides the chart's description label. Web lines are the radar grid:
		// the inner ones are drawn thinner, and all are partly transparent (alpha 100 of 255).
		mChart.setDescription("");
		mChart.setWebLineWidth(1.5f);
		mChart.setWebLineWidthInner(0.75f);
		mChart.setWebAlpha(100);
		
		// create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

        // set the marker to the chart
        mChart.setMarkerView(mv);

		
		  // These private preferences hold the demo flag and the email and token sent as
		  // credentials.
		  mPref = getActivity().getApplicationContext().getSharedPreferences("PelreVan", Context.MODE_PRIVATE);
			mEditor = mPref.edit();
			
		// Both requests below go through this helper.
		volleyHelper=new VolleyHelper(getActivity());

		// For location A and turbine T1 the title reads "A (T1)".
		getActivity().setTitle(location+ " (" + wt_name + ")");
		setHasOptionsMenu(true);
		
		wt_energyGaugeView = (GaugeView) view.findViewById(R.id.wt_energyGaugeView);
		wt_powerGaugeView = (GaugeView) view.findViewById(R.id.wt_powerGaugeView);
		
		wt_turbineStatusValueTextView = (TextView) view.findViewById(R.id.wt_turbineStatusValueTextView);
		
		windImageView = (ImageView) view.findViewById(R.id.windInageView);
		
		wt_voltagel1ValueTextView = (TextView) view.findViewById(R.id.wt_voltagel1ValueTextView); 
		wt_voltagel2rValueTextView = (TextView) view.findViewById(R.id.wt_voltagel2rValueTextView); 
		wt_currentl1ValueTextView = (TextView) view.findViewById(R.id.wt_currentl1ValueTextView); 
		wt_currentl2ValueTextView = (TextView) view.findViewById(R.id.wt_currentl2ValueTextView); 
		wt_freqValueTextView = (TextView) view.findViewById(R.id.wt_freqValueTextView); 
		
		wt_powerUnitTextView = (TextView) view.findViewById(R.id.wt_powerUnitTextView); 
		wt_powerValueTextView = (TextView) view.findViewById(R.id.wt_powerValueTextView); 
		wt_energyUnitTextView = (TextView) view.findViewById(R.id.wt_energyUnitTextView); 
		wt_energyValueTextView = (TextView) view.findViewById(R.id.wt_energyValueTextView); 
		
		wt_activePowerValueTextView = (TextView) view.findViewById(R.id.wt_activePowerValueTextView); 
		wt_reactivePowerValueTextView = (TextView) view.findViewById(R.id.wt_reactivePowerValueTextView); 
		wt_generatorRpmValueTextView = (TextView) view.findViewById(R.id.wt_generatorRpmValueTextView); 
		wt_rotorRpmValueTextView = (TextView) view.findViewById(R.id.wt_rotorRpmValueTextView);
		wt_powerFactorValueTextView = (TextView) view.findViewById(R.id.wt_powerFactorValueTextView);
		
		wt_locNameValueTextView = (TextView) view.findViewById(R.id.wt_locNameValueTextView); 
		wt_venderValueTextView = (TextView) view.findViewById(R.id.wt_venderValueTextView); 
		wt_descrTextView = (TextView) view.findViewById(R.id.wt_yearValueTextView); 
		wt_modelValueTextView = (TextView) view.findViewById(R.id.wt_modelValueTextView); 
		
		windRelativeDirectionValueTextView = (TextView) view.findViewById(R.id.windRelativeDirectionValueTextView); 
		windAirDensityValueTextView = (TextView) view.findViewById(R.id.windAirDensityValueTextView); 
		windDirectionValueTextView = (TextView) view.findViewById(R.id.windDirectionValueTextView); 
		windSpeedValueTextView = (TextView) view.findViewById(R.id.windSpeedValueTextView); 
		airPressureValueTextView = (TextView) view.findViewById(R.id.airPressureValueTextView); 
		humidityValueTextView = (TextView) view.findViewById(R.id.humidityValueTextView); 
		temperatureValueTextView = (TextView) view.findViewById(R.id.temperatureValueTextView); 
		
		
		// The background must be an animation-list drawable, otherwise the cast to
		// AnimationDrawable fails; start() begins cycling its frames.
		windImageView.setBackgroundResource(R.drawable.wind_animation_1_list);
		wind_frameAnimation = (AnimationDrawable) windImageView
				.getBackground();
		wind_frameAnimation.start();
		
				
		// Any failure while building the request or checking the connection is printed, and the
		// view is still returned without data.
		try{
			
		
			// demo_access defaults to false, so without the flag the live path runs. The demo path
			// never registers the receiver or binds the service.
			if (mPref.getBoolean("demo_access", false)) {
				demoAccessData();
			}else{
				
				if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
		
	      	  	  //Fetch turbine and weather station data
		   	  	  
		   	  	  JSONObject credentialJsonObj = new JSONObject();
				  // A missing email or token is sent as an empty string.
				  credentialJsonObj.put("_id",
							mPref.getString("email", "").toString());
				  credentialJsonObj.put("token",
							mPref.getString("token", "").toString());
				  
				  // The same object is the body of both requests.
				  credentialJsonObj.put("location", location);
				  credentialJsonObj.put("wtName", wt_name);
				  
		   	  	  // Turbine request; the success handling expects windTurbineData and
		   	  	  // windTurbineDetail in an answer like this.
		   	  	  volleyHelper.getJsonResponse("http://192.168.1.123:8888/getWtData".trim(), credentialJsonObj);
		   	  	  
		   	  	 // Any success answer without windTurbineData is read as station data, with
		   	  	 // windStationDetails and LastMonthSummary.
		   	  	 volleyHelper.getJsonResponse("http://192.168.1.123:8888/getWsDetail".trim(), credentialJsonObj);
		   	  	  
		   	  	 
					
				} else {
					// Offline, nothing is requested, so no answer arrives and the receiver and
					// service are never set up for this view.
					Toast.makeText(getActivity(),
							"Please check your internet connection.",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return view;
		
	}
	
	
	/**
	 * Carries one pushed (message, topic) pair. doInBackground only repackages the arguments, so
	 * that onPostExecute, which runs on the UI thread, can update the views.
	 */
	private class LongOperationAsynchTask extends AsyncTask<String, Void, String[]> {

	    @Override
	    protected String[] doInBackground(String... params) {
	    	
	         // Index 0 is the payload and index 1 the topic, the order in which PushReceiver
	         // passes them.
	         return new String[] { params[0],params[1] }; //message and topic
	    }

	    @Override
	    protected void onPostExecute(String... result) {
	      
	    	try {
	    		//Turbine Data
	    		String site = "TAS/WA/" + location.toUpperCase() + "/";
	    		if(result[1].equalsIgnoreCase(site + wt_name + "-SWITCH")){
		    		
		    		wt_turbineStatusValueTextView.setText(result[0]);
		    		
		    		// The payload is shown as it comes; "on" in any case turns it green and
		    		// anything else red.
		    		if(result[0].equalsIgnoreCase("on")){
		    			  wt_turbineStatusValueTextView.setTextColor(Color.GREEN);
					}else{
						  wt_turbineStatusValueTextView.setTextColor(Color.RED);
					}
		        	
		        }else if(result[1].equalsIgnoreCase(site + wt_name + "-RSpd")){
		        	
		        	 // The payload goes into the HTML as it comes; Html.fromHtml renders the value
		        	 // in bold with a grey unit suffix.
		        	 String rotorText = "<font  color=\"#3b3b3b\"><b>" + result[0]  + "</b></font>"  +" <font color=\"#4E4E4E\"> (rpm)</font>";
		      		 wt_rotorRpmValueTextView.setText(Html.fromHtml(rotorText)); 
		        	
				}else if(result[1].equalsIgnoreCase(site + "WS-AP")){
		        	
					String apText = "<font  color=\"#3b3b3b\"><b>" + result[0]  + "</b></font>"  +" <font color=\"#4E4E4E\"> (kWh)</font>";
			      	wt_activePowerValueTextView.setText(Html.fromHtml(apText)); 
					// Both text views are set before parsing, so a non-numeric payload still
					// updates them, and the NumberFormatException caught below leaves only the
					// gauge unchanged.
					wt_powerValueTextView.setText(result[0]);
					wt_powerGaugeView.setTargetValue(Float.parseFloat(result[0]));
		        	
				}else if(result[1].equalsIgnoreCase(site + wt_name + "-TRCTP")){ //Reactive power
		        	
		        	String rpText = "<font  color=\"#3b3b3b\"><b>" + result[0] + "</b></font>"  +" <font color=\"#4E4E4E\"> (KVA)</font>";
		      		wt_reactivePowerValueTextView.setText(Html.fromHtml(rpText));
		        	
				}else if(result[1].equalsIgnoreCase(site + wt_name + "-PF")){
		        		        	
					wt_powerFactorValueTextView.setText(result[0]);
		        	
				}else if(result[1].equalsIgnoreCase(site + wt_name + "-CUME")){ // Energy
		        			        	
					// Here the gauge is parsed first, so a non-numeric payload leaves both the
					// gauge and the text unchanged.
					wt_energyGaugeView.setTargetValue(Float.parseFloat(result[0]));
					wt_energyValueTextView.setText(result[0]);
					
		        	
				}else if(result[1].equalsIgnoreCase(site + wt_name + "-TS")){
		        	
		        	String generatorText = "<font  color=\"#3b3b3b\"><b>" + result[0]  + "</b></font>"  +" <font color=\"#4E4E4E\"> (rpm)</font>";
		      		 wt_generatorRpmValueTextView.setText(Html.fromHtml(generatorText));
		        	
				}
	          	
			} catch (Exception e) {
				// A bad message is printed and dropped; later messages are still handled.
				e.printStackTrace();
			}
	    	
	    }

	}
	
	/**
	 * Handles the service's replies; codes 0, 1 and 2 share one body.
	 */
	class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // register
			case 1: // subscribe
			case 2: // unsubscribe
				// Only a reply whose c_status is "register" leads on, so subscription waits until
				// the service has acknowledged registration.
				Bundle b = msg.getData();
				if (b != null) {
					Boolean status = b.getBoolean("status");
					String c_status = b.getString("c_status");
					if (c_status.equalsIgnoreCase("register")) {
						subscribeToLocationTopics();
					} else if (c_status.equalsIgnoreCase("subscribe")) {

					}

				}
				break;
			default:
				// Other codes get the default Handler behaviour.
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Registered for the PushReceived action, the same string handed to the service as
	 * "intentname" at registration; the two must stay equal.
	 */
	public class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String topic = intent.getStringExtra("topic");
			String message = intent.getStringExtra("message");
			// Logs every pushed message at error level.
			Log.e("message ", message + " " + topic);
		
			// Each push gets a fresh task, because an AsyncTask instance can be executed only
			// once.
			LongRunningExecuteAsyncTask(new LongOperationAsynchTask(), message, topic);
            
		}
	}
	
	/**
	 * From API 11, execute() runs tasks one after another on a single background thread. The
	 * thread pool lets them run in parallel, so updates may land in a different order from the one
	 * in which the messages arrived.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void LongRunningExecuteAsyncTask(AsyncTask<T, ?, ?> task, T... params)
	{
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    else
	        task.execute(params);
	}
	
	/**
	 * Invoked when the presentation of the Fragment's UI has been unloaded.
	 */

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops onTick from writing to the views of the layout being destroyed.
		mTimer.cancel();
		// Both steps share one try, so when nothing was bound (demo mode or no JSON answer yet),
		// unbindService throws, the exception is printed and the rest of the block is skipped.
		try {
			getActivity().unbindService(serviceConnection);
			getActivity().unregisterReceiver(pushReceiver);
			// Cleared so that a new view's first JSON answer registers a receiver again.
			pushReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Counts down 60 seconds in 1-second steps, so onTick runs about once a second for a minute;
	 * only demoAccessData starts it.
	 */
	private final CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
        	
        	 // The gauge targets use their own random draws, separate from the numbers written
        	 // into the text views below.
        	 wt_energyGaugeView.setTargetValue((float) randomInRange(0, 8000));
             wt_powerGaugeView.setTargetValue((float) randomInRange(0, 8000));
             
            
             // "##.##" keeps at most two decimals and every integer digit: 4721.3849 becomes
             // "4721.38" and 250.0 becomes "250".
             wt_energyValueTextView.setText(""+new DecimalFormat("##.##").format((float) randomInRange(0, 8000)));
             wt_powerValueTextView.setText(""+new DecimalFormat("##.##").format((float) randomInRange(0, 8000)));
             
           
    		 // Each reading is drawn from its own fixed range, for example frequency between 50
    		 // and 60. Status, units, names and station values are left untouched.
    		 String apText = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(200, 1000))   + "</b></font>"  +" <font color=\"#FFFFFF\">(kVA)</font>";
          	 String rpText = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(2000, 4000))  + "</b></font>"  +" <font color=\"#FFFFFF\"> (KVA)</font>";
          	 String rotorText = "<font  color=\"#FFFFFF\"><b>" +  new DecimalFormat("##.##").format((float) randomInRange(4, 8)) + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
          	 String generatorText = "<font  color=\"#FFFFFF\"><b>" +  new DecimalFormat("##.##").format((float) randomInRange(30, 45))  + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
    		 String pfText = "<font  color=\"#FFFFFF\"><b>" +  new DecimalFormat("##.##").format((float) randomInRange(0.5, 4.5))  + "</b></font>";
    		 String vl1Text = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(200, 300))  + "</b></font>"  +" <font color=\"#FFFFFF\">(V)</font>";
    		 String vl2Text = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(200, 300))  + "</b></font>"  +" <font color=\"#FFFFFF\"> (V)</font>";
    		 String cl1Text = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(2500, 3000))   + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
    		 String cl2Text = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(2500, 3000))   + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
     	 	 String freqText = "<font  color=\"#FFFFFF\"><b>" + new DecimalFormat("##.##").format((float) randomInRange(50, 60))    + "</b></font>"  +" <font color=\"#FFFFFF\"> (Hz)</font>";
     	 
    		 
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
        // Nothing happens when the minute ends; the last random values stay on screen.
        @Override
        public void onFinish() {
        	
        	
        }
    };
    
    /**
     * Reached once the bindService call in onVolleyJsonRequestComplete connects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WeatherTurbineStationFragment.this.service = new Messenger(binder);
			Bundle data = new Bundle();
			// Tells the service which broadcast action to send pushes with; PushReceiver's filter
			// uses this same string.
			data.putCharSequence("intentname",
					"com.pelrevan.tasm2m.wind.fragments.PushReceived");
																
			// The reply goes to serviceHandler, whose "register" status triggers the topic
			// subscription.
			Message msg = Message.obtain(null, 0); // register
			msg.setData(data);
			msg.replyTo = serviceHandler;
			try {
				// If sending fails the error is only printed, and no subscription follows.
				service.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	
	//Demo access data
	public void demoAccessData(){
		// Fills every view with fixed demo values, shows the custom toast, draws a chart of eleven
		// values and starts mTimer. Nothing is requested and no service is contacted.
		wt_energyGaugeView.setTargetValue(Float.parseFloat("1955.55"));
		// The unit labels are set only here; the timer never changes them.
		wt_energyUnitTextView.setText("(mWh)");
		wt_energyValueTextView.setText("1955.55");
		
		
		wt_powerGaugeView.setTargetValue(Float.parseFloat("5466.55"));
		wt_powerUnitTextView.setText("(kVA)");
		wt_powerValueTextView.setText("5466.55");
		
		wt_turbineStatusValueTextView.setText("ON");
		wt_turbineStatusValueTextView.setTextColor(Color.GREEN);
		
		String apText = "<font  color=\"#FFFFFF\"><b>" + "342.476"  + "</b></font>"  +" <font color=\"#FFFFFF\">(kVA)</font>";
  	    String rpText = "<font  color=\"#FFFFFF\"><b>" + "2755.798"   + "</b></font>"  +" <font color=\"#FFFFFF\"> (KVA)</font>";
  	    String rotorText = "<font  color=\"#FFFFFF\"><b>" + "6.4"  + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
  	    String generatorText = "<font  color=\"#FFFFFF\"><b>" + "35.666"   + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
		 String pfText = "<font  color=\"#FFFFFF\"><b>" +  "0.8722"   + "</b></font>";
		 String vl1Text = "<font  color=\"#FFFFFF\"><b>" + "228"   + "</b></font>"  +" <font color=\"#FFFFFF\">(V)</font>";
		 String vl2Text = "<font  color=\"#FFFFFF\"><b>" + "239"   + "</b></font>"  +" <font color=\"#FFFFFF\"> (V)</font>";
		 String cl1Text = "<font  color=\"#FFFFFF\"><b>" + "2827.54"   + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
		 String cl2Text = "<font  color=\"#FFFFFF\"><b>" + "2775.555"   + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
		 String freqText = "<font  color=\"#FFFFFF\"><b>" + "59"  + "</b></font>"  +" <font color=\"#FFFFFF\"> (Hz)</font>";
		 
		 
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
		wt_descrTextView.setText(wt_name + " descrption 1"); 
		wt_modelValueTextView.setText("1.7-77"); 
		
		
		// A Toast with the custom view, pinned to the top and stretched across the width.
		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		
		
		last_month_float_arr = new ArrayList<Float>();
		last_month_float_arr.clear();
		
		// Gives eleven values, 0, 23.9, 47.8 and so on up to 239.0 at i = 10; setData labels them
		// "0" to "300".
		for(int i=0; i<11; i++){
			last_month_float_arr.add(23.9f*i);
		}
				
		
		 String wsText = "<font  color=\"#FFFFFF\"><b>" +  "14.01"  + "</b></font>"  +" <font color=\"#FFFFFF\">(m/s)</font>";
		 String wdText = "<font  color=\"#FFFFFF\"><b>" +  "100" + "</b></font>"  +" <font color=\"#FFFFFF\">°</font>";
		 String awdText = "<font  color=\"#FFFFFF\"><b>" +  "1.23" + "</b></font>"  +" <font color=\"#FFFFFF\">(Kg/m cube)</font>";
		 String rwdText = "<font  color=\"#FFFFFF\"><b>" +  "0"  + "</b></font>"  +" <font color=\"#FFFFFF\">°</font>";
		 String ahText = "<font  color=\"#FFFFFF\"><b>" + "28"  + "</b></font>"  +" <font color=\"#FFFFFF\">%</font>";
		 String apwText = "<font  color=\"#FFFFFF\"><b>" + "180"  + "</b></font>"  +" <font color=\"#FFFFFF\">(kPa)</font>";
		 String aTmpText = "<font  color=\"#FFFFFF\"><b>" + "34" + "</b></font>"  +" <font color=\"#FFFFFF\"> ℃</font>";
		

		windRelativeDirectionValueTextView.setText(Html.fromHtml(rwdText)); 
		windAirDensityValueTextView.setText(Html.fromHtml(awdText)); 
		windDirectionValueTextView.setText(Html.fromHtml(wdText)); 
		windSpeedValueTextView.setText(Html.fromHtml(wsText)); 
		airPressureValueTextView.setText(Html.fromHtml(apwText)); 
		humidityValueTextView.setText(Html.fromHtml(ahText)); 
		temperatureValueTextView.setText(Html.fromHtml(aTmpText)); 
		// Fetch WS Data chart
		
		setData();
		
		 // Styling is applied after setData: all labels and the web are white, and the Y axis
		 // starts at zero with five labels.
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
		
	        // Only this path starts the timer, so live mode never shows random values.
	        mTimer.start();
		
	}
	
	/**
	 * Builds one filled radar data set from last_month_float_arr, with one entry per value and its
	 * index as x, then redraws the chart.
	 */
	public void setData() {

		
        // An empty list gives an empty data set with no labels.
        int cnt = last_month_float_arr.size();

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < cnt; i++) {
        	Log.e("last_month_float_arr", "" + last_month_float_arr.get(i) + "");
            yVals1.add(new Entry(last_month_float_arr.get(i), i));
        }

        for (int i = 0; i < cnt; i++) {
            yVals2.add(new Entry(last_month_float_arr.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        
        for (int i = 0; i < cnt; i++) {
            // Labels repeat every twelve entries: with 14 values, index 12 is labelled "0" and
            // index 13 "30".
            xVals.add(mDirections[i % mDirections.length]);
        }
        
        RadarDataSet set1 = new RadarDataSet(yVals1, "Set 1");
        // First colour of the library's VORDIPLOM palette; values are not drawn on the chart.
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
        sets.add(set1);

        // Setting new data replaces whatever the chart showed before.
        RadarData data = new RadarData(xVals, sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);

        mChart.setData(data);
        mChart.invalidate();
    }
	
	/**
	 * Maps nextDouble, which lies in [0,1), linearly onto [min, max). With 0.25, min 200 and max
	 * 300, the range is 100, scaled is 25 and the result is 225; max itself is never returned.
	 */
	public static double randomInRange(double min, double max) {
	    double range = max - min;

	    double scaled = random.nextDouble() * range;
	    double shifted = scaled + min;

	    return shifted;
	  }
	
	/**
	 * Handles each JSON answer, chosen by "msg": "failed" toasts the server's reason, "error"
	 * toasts a fixed text, and "success" fills the turbine or the station views. A missing key or
	 * a bad number throws into the final catch, which also skips the receiver setup below for that
	 * answer.
	 */
	@Override
	public void onVolleyJsonRequestComplete(JSONObject jsonResponse) {

		Log.e("WTWS jsonResponse", jsonResponse.toString());
		
		// Reset on every answer, so a turbine answer leaves the list empty until a station answer
		// or the demo path refills it.
		last_month_float_arr = new ArrayList<Float>();
		last_month_float_arr.clear();
		
		try {

			// Without a msg key nothing is shown, but the receiver setup below still runs.
			if (jsonResponse.has("msg")) {
				if (jsonResponse.getString("msg").equals("failed")) {

					Toast.makeText(getActivity().getApplicationContext(),
							jsonResponse.getString("reason").toString(),
							Toast.LENGTH_SHORT).show();

				} else if (jsonResponse.getString("msg").equals("error")) {

					Toast.makeText(
							getActivity().getApplicationContext(),
							"Not able to connect system. PLease try again later",
							Toast.LENGTH_SHORT).show();
				

				} else if (jsonResponse.getString("msg").equals("success")) {

					
					//Wind TURBINE data
					if(jsonResponse.has("windTurbineData")){
						
						// TAP feeds the power gauge and CUME the energy gauge; each has a value
						// string and a unit.
						JSONObject wtJsonObj = jsonResponse.getJSONObject("windTurbineData");
						
						JSONObject tapObj = wtJsonObj.getJSONObject("TAP");
						JSONObject cumeObj = wtJsonObj.getJSONObject("CUME");
						
						
						// The value must parse as a float; otherwise this throws before any later
						// view is set.
						wt_energyGaugeView.setTargetValue(Float.parseFloat(cumeObj.getString("value")));
						wt_energyUnitTextView.setText("(" +  cumeObj.getString("unit") + ")");
						wt_energyValueTextView.setText(cumeObj.getString("value"));
						
						
						wt_powerGaugeView.setTargetValue(Float.parseFloat(tapObj.getString("value")));
						wt_powerUnitTextView.setText("(" +  tapObj.getString("unit") + ")");
						wt_powerValueTextView.setText(tapObj.getString("value"));
						
						// Same on/off colouring as the pushed SWITCH topic.
						wt_turbineStatusValueTextView.setText(wtJsonObj.getString("SWITCH"));
						
						if(wtJsonObj.getString("SWITCH").equalsIgnoreCase("on")){
						  wt_turbineStatusValueTextView.setTextColor(Color.GREEN);
						}else{
						  wt_turbineStatusValueTextView.setTextColor(Color.RED);
						}
						
						 String apText = "<font  color=\"#FFFFFF\"><b>" + tapObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">(" + tapObj.getString("unit") + ")</font>";
					  	 String rpText = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("TRCTP")   + "</b></font>"  +" <font color=\"#FFFFFF\"> (KVA)</font>";
					  	 String rotorText = "<font  color=\"#FFFFFF\"><b>" +  wtJsonObj.getString("RSpd") + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
					  	 String generatorText = "<font  color=\"#FFFFFF\"><b>" +  wtJsonObj.getString("TS")   + "</b></font>"  +" <font color=\"#FFFFFF\"> (rpm)</font>";
						 String pfText = "<font  color=\"#FFFFFF\"><b>" +  wtJsonObj.getString("PF")  + "</b></font>";
						 String vl1Text = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("VL1")  + "</b></font>"  +" <font color=\"#FFFFFF\">(V)</font>";
						 String vl2Text = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("VL2")  + "</b></font>"  +" <font color=\"#FFFFFF\"> (V)</font>";
						 String cl1Text = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("IL1")  + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
						 String cl2Text = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("IL2")  + "</b></font>"  +" <font color=\"#FFFFFF\"> (A)</font>";
				     	 String freqText = "<font  color=\"#FFFFFF\"><b>" + wtJsonObj.getString("HZ") + "</b></font>"  +" <font color=\"#FFFFFF\"> (Hz)</font>";
				     	 
						 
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
						 
						 
						 // Read last, so an answer without windTurbineDetail throws only after all
						 // the readings above are shown.
						 JSONObject wtDataJsonObj = jsonResponse.getJSONObject("windTurbineDetail");
						 
						 wt_locNameValueTextView.setText(wtDataJsonObj.getString("name"));
						 wt_venderValueTextView.setText(wtDataJsonObj.getString("vendor"));
						 wt_descrTextView.setText(wtDataJsonObj.getString("description"));
						 wt_modelValueTextView.setText(wtDataJsonObj.getString("model"));
						 
					}else{
						
						// Every station key below is required; a missing one throws before any
						// station view is set.
						JSONObject wtJsonObj = jsonResponse.getJSONObject("windStationDetails");
						
						JSONObject wsObj = wtJsonObj.getJSONObject("WS");
						JSONObject wdObj = wtJsonObj.getJSONObject("WD");
						JSONObject awdObj = wtJsonObj.getJSONObject("WAD");
						
						JSONObject rwdObj = wtJsonObj.getJSONObject("RWD");
						JSONObject ahObj = wtJsonObj.getJSONObject("AH");
						JSONObject apObj = wtJsonObj.getJSONObject("AP");
						JSONObject aTempObj = wtJsonObj.getJSONObject("ATemp");
						
						
						 String wsText = "<font  color=\"#FFFFFF\"><b>" +  wsObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">(" + wsObj.getString("unit") + ")</font>";
						 // Directions always get a degree sign and the temperature a Celsius sign;
						 // the other units come from the answer.
						 String wdText = "<font  color=\"#FFFFFF\"><b>" +  wdObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">°</font>";
						 String awdText = "<font  color=\"#FFFFFF\"><b>" +  awdObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">(" + awdObj.getString("unit") + ")</font>";
						 String rwdText = "<font  color=\"#FFFFFF\"><b>" +  rwdObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">°</font>";
						 String ahText = "<font  color=\"#FFFFFF\"><b>" +  ahObj.getString("value") + "</b></font>"  +" <font color=\"#FFFFFF\">" + ahObj.getString("unit") + "</font>";
						 String apText = "<font  color=\"#FFFFFF\"><b>" +  apObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\">(" + apObj.getString("unit") + ")</font>";
						 String aTmpText = "<font  color=\"#FFFFFF\"><b>" + aTempObj.getString("value")  + "</b></font>"  +" <font color=\"#FFFFFF\"> ℃</font>";
						
						windRelativeDirectionValueTextView.setText(Html.fromHtml(rwdText)); 
						windAirDensityValueTextView.setText(Html.fromHtml(awdText)); 
						windDirectionValueTextView.setText(Html.fromHtml(wdText)); 
						windSpeedValueTextView.setText(Html.fromHtml(wsText)); 
						airPressureValueTextView.setText(Html.fromHtml(apText)); 
						humidityValueTextView.setText(Html.fromHtml(ahText)); 
						temperatureValueTextView.setText(Html.fromHtml(aTmpText)); 
						// Fetch WS Data chart
						 JSONArray last_month_arr = jsonResponse
									.getJSONArray("LastMonthSummary");
							// Each element's value is parsed as a float, and the array order
							// becomes the order around the radar chart.
							for (int i = 0; i < last_month_arr.length(); i++) {
								JSONObject json_data = last_month_arr.getJSONObject(i);

								last_month_float_arr.add(Float.parseFloat(json_data
										.getString("value")));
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
						
					}

				}
				
			}

			// both answers of onCreateView come here: the first registers and binds
			if (pushReceiver == null) {
				intentFilter = new IntentFilter();
				intentFilter.addAction("com.pelrevan.tasm2m.wind.fragments.PushReceived");
				pushReceiver = new PushReceiver();
				// With no permission and a null scheduler, onReceive runs on the main thread.
				getActivity().registerReceiver(pushReceiver, intentFilter, null, null);
				// startService comes first because bindService with flags 0 does not create the
				// service; the connection is made once the started service exists.
				getActivity().startService(new Intent(getActivity(), MQTTservice.class));
				getActivity().bindService(new Intent(getActivity(), MQTTservice.class), serviceConnection, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		
	}
	


	
	
	 private void subscribeToLocationTopics() {

			// The trailing "#" is the MQTT multi-level wildcard, so one subscription covers every
			// topic under the location prefix, which onPostExecute then filters by turbine and
			// suffix.
			String topic = "TAS/WA/" + location.toUpperCase() + "/#";
			if (topic != null && !topic.isEmpty()) {
				Bundle data = new Bundle();
				data.putCharSequence("topic", topic);
				// The reply returns to ServiceHandler, which takes no further step for
				// "subscribe".
				Message msg = Message.obtain(null, 1); // subscribe
				msg.setData(data);
				msg.replyTo = serviceHandler;
				try {
					service.send(msg);

				} catch (RemoteException e) {
					e.printStackTrace();
					// The failure is shown to the user together with the exception text.
					Toast.makeText(getActivity().getApplicationContext(),
							"Subscribe failed with exception:" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"Topic required", Toast.LENGTH_SHORT).show();
			}

	 }
	

}
