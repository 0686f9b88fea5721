/*
 * Starting screen that sets up a shared Google Analytics tracker and then routes the user. Devices
 * reporting no phone radio go at once to the tab main or tab login screen. Phones get a frame
 * animation, and after five seconds a background thread opens MainActivity or LoginActivity. In
 * both cases the "remember" flag in the "PelreVan" preferences picks the main screen over login.
 * tabletSize only feeds a log line, so routing rests on the telephony check alone.
 */
package com.pelrevan.tasm2m.wind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelrevan.tasm2m.wind.tab_activities.TabLoginActivity;
import com.pelrevan.tasm2m.wind.tab_activities.TabMainActivity;

public class SplashActivity extends Activity {

	private ImageView logo;
	private AnimationDrawable logo_frameAnimation;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private String ua;
	/**
	 * Public and static; both are assigned in onCreate and read as null before it has run.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		analytics = GoogleAnalytics.getInstance(this);
		// Hits are queued locally and sent every 1800 seconds, which is 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		
		pref = getApplicationContext().getSharedPreferences("PelreVan", MODE_PRIVATE);
		editor = pref.edit();

		logo = (ImageView) findViewById(R.id.logo);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int densityDpi = (int) (metrics.density * 160f);
		Log.e("tabletSize()", "tabletSize()" + tabletSize());
		Log.e("densityDpi()", "densityDpi()" + getResources().getDisplayMetrics().density);
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Devices without telephony are treated as tablets
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

			// This branch starts the next screen at once, with no animation or delay. "remember"
			// defaults to false, so a missing key leads to the login screen.
			if (pref.getBoolean("remember", false)) {
				Intent intent = new Intent(getBaseContext(), TabMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(getBaseContext(), TabLoginActivity.class);
				startActivity(intent);
				finish();
			}
			
		} else {
			logo.setBackgroundResource(R.drawable.logo_animation_list);
			// The background set just above is read back and cast, so logo_animation_list must be
			// an animation-list drawable or the cast fails.
			logo_frameAnimation = (AnimationDrawable) logo.getBackground();
			logo_frameAnimation.start();

			// Sleeping on a separate thread leaves the UI thread free to play the frame animation
			// during the wait.
			Thread background = new Thread() {
				@Override
				public void run() {
					try {
						// 5 * 1000 ms gives a 5-second wait.
						sleep(5 * 1000);

						if (pref.getBoolean("remember", false)) {
							Intent i = new Intent(getBaseContext(), MainActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(getBaseContext(), LoginActivity.class);
							startActivity(i);
						}
						// finish removes the splash from the back stack, so Back from the next
						// screen does not return here.
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			background.start();
		}
	}

    public static boolean isTablet(Context context) {
            // Masks screenLayout down to its size bits. Because the size constants are ordered,
            // LARGE and XLARGE count as tablets, while SMALL and NORMAL do not.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
	public double tabletSize(){
	    double mInches =0.0;
	    try{
	        DisplayMetrics dm = getResources().getDisplayMetrics();
	        // Pixels divided by dots per inch gives each side in inches. For example, 1080 px at
	        // 480 xdpi is 2.25 in.
	        float screenWidth = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        // The diagonal follows from Pythagoras: sides of 2.25 in and 4 in give about 4.59 in.
	        // Any failure leaves the 0.0 default.
	        mInches =Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	    }
	    catch(Throwable t){
	    }
	    
	    return mInches;
	}
	
	/**
	 * Restarts the alpha animation on lin_lay and the translate animation on the logo.
	 * clearAnimation first stops any animation already running on each view.
	 */
	private void StartAnimations() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		ImageView iv = (ImageView) findViewById(R.id.logo);
		iv.clearAnimation();
		iv.startAnimation(anim);
	}
}
