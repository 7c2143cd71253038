package com.renrenia.jyotish;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrenia.jyotish.fragments.SettingsFragment;
import com.renrenia.notification.MyReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Launch splash: saves device info, restores the language setting, then after SPLASH_TIME_OUT
 * opens the next screen and finishes.
 */
public class SplashForRenrenia extends Activity {

	// This is the Splash Time in milliSeconds
	private static final int SPLASH_TIME_OUT = 2000;
	private  SharedPreferences.Editor editor;
	private  SharedPreferences preferences;
	private  SharedPreferences sharedPreferences;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private final Handler handler = new Handler();
	public static String android_id;
	/**
	 * Static so other classes can read the SDK level and device id once the splash has run.
	 */
	public static int android_os;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		android_os=Build.VERSION.SDK_INT;

		// to get the device id
		android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
        //To get the hash key
		try {
			// Logs a Base64 SHA-1 hash of each signing certificate, the key-hash form the Facebook
			// SDK needs to be registered.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("MY KEY HASH:",Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(SplashForRenrenia.class.getSimpleName(),e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(SplashForRenrenia.class.getSimpleName(),e.getMessage());
		}

		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		
		/******* to get the values from shared preference and place it in the global variable****/
	
		if("h".equals(preferences.getString("lang", "h")))
		{
			SettingsFragment.language="h";
		}
		else
		{
			SettingsFragment.language="e";
		}
		
		
		// MyReceiver posts the daily horoscope notification each morning at 8, once the birth data
		// that the routing below checks is saved
		boolean saved = true;
		for (String key : new String[] { "DateKey", "Monthkey", "YearKey", "Statekey", "CityValue" }) {
			saved &= !preferences.getString(key, "").equals("");
		}
		if (saved) {
			Calendar firstAlarm = Calendar.getInstance();
			firstAlarm.set(Calendar.HOUR_OF_DAY, 8);
			firstAlarm.set(Calendar.MINUTE, 0);
			if (firstAlarm.getTimeInMillis() < System.currentTimeMillis()) {
				firstAlarm.add(Calendar.DAY_OF_MONTH, 1);
			}
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}

		ParseAllpication application = (ParseAllpication) getApplication();
		Tracker mTracker = application.getTracker(ParseAllpication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Splash");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		
		
		
		// Both branches wait 2000 ms and check the same saved fields. If the fields are set, a
		// launch with an action opens UserRashiActivity, while an intent with no action opens
		// KaalchakraActivity.
		String action = this.getIntent().getAction();
		if (action != null) {

			handler.postDelayed(new Runnable() {
				/*** To get the preference from the shared Preferences * */

				@Override
				public void run() {
					
					// runs after SPLASH_TIME_OUT and launches the next Activity
					
					
					String DateValue = preferences.getString("DateKey","").toString();
					
					
					String MonthValue = preferences.getString("Monthkey", "").toString();
					
					
					String YearValue = preferences.getString("YearKey","").toString();
	
					String StateValue = preferences.getString("Statekey", "").toString();
	
					String CityValue = preferences.getString("CityValue","").toString();
					
					// If any saved date or place field is empty, this counts as a first run and
					// HomeScreen opens. Finishing afterwards keeps the splash off the back stack.
					if (DateValue.equals("") || MonthValue.equals("")  || YearValue.equals("") || YearValue.equals("") || StateValue.equals("") || CityValue.equals("")) {

						//starting the home screen for the very first time.
						Intent i = new Intent(SplashForRenrenia.this,
								HomeScreen.class);
						startActivity(i);

					} else {

						//if already set the data then show the user entries screen at the app start
						Intent in = new Intent(SplashForRenrenia.this,
								UserRashiActivity.class);
						startActivity(in);

					}
					// Close this activity
					finish();

				}
			}, SPLASH_TIME_OUT);
		} else if (action == null) {

			handler.postDelayed(new Runnable() {
				/*** To get the preference from the shared Preferences * */

				@Override
				public void run() {
					
					
					// runs after SPLASH_TIME_OUT and launches the next Activity

					String DateValue = preferences.getString("DateKey","").toString();
					
					String MonthValue = preferences.getString("Monthkey", "").toString();
					
					String YearValue = preferences.getString("YearKey","").toString();

					String StateValue = preferences.getString("Statekey", "").toString();

					String CityValue = preferences.getString("CityValue","").toString();

					// Same first-run check as the branch above; only the screen opened when the
					// data exists is different.
					if (DateValue.equals("") || MonthValue.equals("")  || YearValue.equals("") || YearValue.equals("") || StateValue.equals("") || CityValue.equals("")) {

						//starting the home screen for the very first time.
						Intent i = new Intent(SplashForRenrenia.this,HomeScreen.class);
						startActivity(i);

					} else {

						//if already set the data then show the Kaalchakra screen at the app start
						Intent in = new Intent(SplashForRenrenia.this,KaalchakraActivity.class);
						startActivity(in);

					}
					// Close this activity
					finish();

				}
			}, SPLASH_TIME_OUT);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		  // Sessions opened here are closed in onStop, one pair for each visible period.
		  GoogleAnalytics.getInstance(this).reportActivityStart(this);
		  FlurryAgent.onStartSession(this,getResources().getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {
		super.onStop();
		  GoogleAnalytics.getInstance(this).reportActivityStop(this);
		  FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onDestroy() {
		// left during the delay (back): the next screen is not opened
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


}
