/*
 * Collects a birth day, month, year, state and city through list pickers, saves them to the
 * private "MyPrefs" preferences and opens UserRashiActivity. When the network is up, GetToken runs
 * in the background first. Its reply gives a token, and its Date header gives the current year,
 * which bounds the year list. GetStateName then fetches the state list, caches it under today's
 * date and binds it to the state button through setState. Picking a state runs GetToken again,
 * then makeApiCallForCity and GetCity, which bind the city list to the city button. The steps
 * share the selected values, tokenValue, the URL fields and the single pDialog field, so the order
 * is token, states, state pick, token, cities.
 */
package com.renrenia.jyotish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.SettingsFragment;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.MonthEnum;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;
import com.renrenia.jyotish.utils.HttpClientUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the day, month and year buttons. The state and city buttons get their own
 * listeners later, once their lists have arrived.
 */
@SuppressLint({ "SimpleDateFormat" })
public class HomeScreen extends ActionBarActivity implements
		View.OnClickListener {

	// dialog
	private AlertDialog alertDialog;
	// Holds the list inside the most recently opened state or city picker. The day, month and year
	// picker uses a local list instead.
	private ListView listView;
	//hindi en 
	public static int theme=0;
	private static String language;

	// year
	private final String[] year = new String[100];

	// date of birth
	private String[] date;

	// buttons
	private Button conti;
	// Checked means English. onCreate checks it when the stored "lang" is anything but "h".
	private CheckBox languageButton;
	private Button btndat;
	private Button btnmonth;
	private Button btnyear;
	private Button btnstate;
	private Button btncity;

	// Shared preferences
	private SharedPreferences preferences;
	// Used by the language checkbox handler. Other writers open their own editors from
	// preferences.
	SharedPreferences.Editor editor;

	// progress bar
	private ProgressDialog pDialog;

	// selected values
	private String dateValue;
	// Each of these stays null until its picker is used, and submit checks them in the order day,
	// month, year, state, city. monthValue holds the Hindi month name shown by the month picker.
	private String monthValue;
	private String yearValue;
	private String selectedState;
	private String cityValue;

	// final url for citie
	private String finalUrlCity;

	// token
	private String tokenValue;

	// final state url
	private String finalStateUrl;
	// Assigned only by showAlertDialog.
	private AlertDialog alertDialog1;

	// Accept header value sent with the token request.
	private static final String ACCEPT_TYPE = "text/json";
	private static final String TOKEN = "token";

	// Passed to GetToken to pick what it fetches once the token arrives: the state list or the
	// city list.
	private static final String STATE_API_NAME = "state api";
	private static final String CITY_API_NAME = "city api";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.home_screen);

		// google analytics
		Tracker t = ((ParseAllpication) this.getApplication())
				.getTracker(ParseAllpication.TrackerName.APP_TRACKER);
		// Sends one screen-view hit named "Home" each time the activity is created.
		t.setScreenName("Home");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Every preference this screen reads or writes lives in this private file: "lang",
		// "currentYear", "devicetoken", the birth details and "ikey".
		preferences = getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);

		editor = preferences.edit();

		// date
		date = new String[31];
		// Fills "1" to "31", putting each 1-based label at a 0-based index; for example, i = 31
		// lands in date[30].
		for (int i = 1; i <= date.length; i++) {
			date[i - 1] = String.valueOf(i);
		}

		// year
		if ( preferences.getString("currentYear","2000")!=null) {
			// Uses the year saved by the last token reply. On first run the default "2000" gives
			// 1901 to 2000 until a fresh year arrives.
			String yearOption = preferences.getString("currentYear", "2000");
			setYear(yearOption);
		}

		// instantaite buttons
		conti = (Button) findViewById(R.id.buttonconti);
		languageButton=(CheckBox)findViewById(R.id.homescreen_language);
		btndat = (Button) findViewById(R.id.buttondate);
		btnmonth = (Button) findViewById(R.id.buttonmonth);
		btnyear = (Button) findViewById(R.id.buttonyear);
		btnstate = (Button) findViewById(R.id.buttonState);
		btncity = (Button) findViewById(R.id.buttoncity);

		// language
		 TextView heading=(TextView)findViewById(R.id.heading);
		 TextView details=(TextView)findViewById(R.id.textView2);
		 TextView rashi_details=(TextView)findViewById(R.id.textView3);
		 
		btndat.setOnClickListener(this);
		btnmonth.setOnClickListener(this);
		btnyear.setOnClickListener(this);

		// Only the English branch sets labels in code. In Hindi, the texts stay as the layout sets
		// them.
		if (!"h".equals(preferences.getString("lang", "h"))) {
			// Checking the box marks English as current, so the next tap switches back to Hindi.
			languageButton.setChecked(!languageButton.isChecked());
			heading.setText(R.string.heading_en);
			details.setText(R.string.details_en);
			rashi_details.setText(R.string.front_en);
			btndat.setText("date");
			btnmonth.setText("month");
			btnyear.setText("year");
			btnstate.setText("state");
			btncity.setText("city");
			conti.setText("Submit");
		}
		languageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A checked box stores "e" and an unchecked one stores "h". commit writes
				// synchronously, so the value is on disk before the restart below.
				if(languageButton.isChecked())
				{
					SettingsFragment.language="e";
					editor.putString("lang", SettingsFragment.language);
			 		editor.commit();
				}
				else
				{
					SettingsFragment.language="h";
			 		editor.putString("lang", SettingsFragment.language);
			 		editor.commit();
				}
			 	
				// Restarts through the splash activity so the screens are rebuilt in the new
				// language. finish drops this instance from the back stack.
				Intent i=new Intent(HomeScreen.this,SplashForRenrenia.class);
				startActivity(i);
				finish();
			}
		});

		// Offline, nothing is fetched and the retry dialog appears. Online, the state list is
		// always fetched fresh here, without looking at the cache.
		if (!ConnectivityController.isNetworkAvailable(HomeScreen.this)) {
			if ("h".equals(preferences.getString("lang", "h"))) {
				showAlartDialog(
						this,
						"इंटरनेट कनेक्टिविटी",
						"आपके मोबाइल पर कोई इंटरनेट कनेक्टिविटी नहीं है।");
			} else {
				showAlartDialog(this, Constants.INTERNET_MESSAGE[0],
						Constants.INTERNET_MESSAGE[1]);
			}

		} else {

			// An empty "devicetoken" means there is nothing to register: either none was stored,
			// or an earlier RegisterDevice cleared it.
			if (!preferences.getString("devicetoken", "").equals("")) {
				new RegisterDevice().execute();
			}
			// making api call for token
			new GetToken(STATE_API_NAME).execute();

		}

		// Placeholder listener: until GetCity finishes, tapping the city button only asks for a
		// state. GetCity later replaces this listener.
		btncity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if ("h".equals(preferences.getString("lang", "h"))) {
					Toast.makeText(getApplicationContext(), "राज्य का चयन करें।",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Choose State",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// submit
		conti.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {

				// Turns the Hindi month name from the picker into English so the check below can
				// match strings such as "31/April".
				String month = MonthEnum.getMonthInEnglish(monthValue);
				String dateCheck = dateValue + "/" + month;

				// Rejects day-month pairs that cannot exist. 29 February is rejected only when a
				// year is chosen and it is not a leap year: 29/February with 2001 fails, with 2000
				// it passes. With no day chosen, dateCheck starts with "null" and matches nothing,
				// so the null checks below report it.
				if ("31/February".equals(dateCheck)
						|| "31/April".equals(dateCheck)
						|| "31/June".equals(dateCheck)
						|| "31/September".equals(dateCheck)
						|| "31/November".equals(dateCheck)
						|| "30/February".equals(dateCheck)
						|| "31/February".equals(dateCheck)
						|| ("29/February".equals(dateCheck) && yearValue != null && !new GregorianCalendar().isLeapYear(Integer.parseInt(yearValue)))) {
					if ("h".equals(preferences.getString("lang", "h"))) {
						Toast.makeText(getApplicationContext(),
								"दर्ज किया गया जन्म तिथि मान्य नहीं है।",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"Invalid Date.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Missing choices are reported one per tap, in order, so only the first
					// missing field gets a toast.
					if (dateValue == null) {
						// Display a alert dialog and instructing that choose
						// date of birth

						if ("h".equals(preferences.getString("lang", "h"))) {
							Toast.makeText(getApplicationContext(),
									"अपनी जन्म तिथि दर्ज करें।",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Choose date of birth", Toast.LENGTH_SHORT)
									.show();
						}

					} else if (monthValue == null) {
						// Display a alert dialog and instructing that choose
						// month of birth

						if ("h".equals(preferences.getString("lang", "h"))) {
							Toast.makeText(getApplicationContext(),
									"अपना जन्म माह दर्ज करें।",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Choose Month of birth", Toast.LENGTH_SHORT)
									.show();
						}

					} else if (yearValue == null) {
						// Display a alert dialog and instructing that choose
						// year of birth

						if ("h".equals(preferences.getString("lang", "h"))) {
							Toast.makeText(getApplicationContext(),
									"अपना जन्म वर्ष दर्ज करें।",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Choose Year of birth", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (selectedState == null) {
						// Display a alert dialog and instructing that choose
						// state

						if ("h".equals(preferences.getString("lang", "h"))) {
							Toast.makeText(getApplicationContext(),
									"अपना राज्य दर्ज करें।", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Choose Your State", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (cityValue == null) {

						// Display a alert dialog and instructing that choose
						// city

						if ("h".equals(preferences.getString("lang", "h"))) {
							Toast.makeText(getApplicationContext(),
									"अपना शहर दर्ज करें।", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Choose Your City", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// check future date

						Calendar cal = Calendar.getInstance();
						// Calendar months are 0-based, so the month number is lowered by one. The
						// time of day keeps the current value from getInstance.
						cal.set(Integer.parseInt(yearValue), MonthEnum
								.getMonthInNumber(monthValue) - 1, Integer
								.parseInt(dateValue));

						// A birth date of today does not count as future: cal was created just
						// before the second Calendar, so it carries an earlier time of day.
						boolean isFuture = cal.after(Calendar.getInstance());

						if (isFuture) {

							Toast.makeText(
									HomeScreen.this,
									"जन्म तिथि भविष्य की तारीख नहीं हो सकती।",
									Toast.LENGTH_SHORT).show();
						} else {
							// move to next activity

							// storing data in shared preferences
							Editor editor = preferences.edit();
							// The month is stored in its English form, unlike monthValue, which
							// holds the Hindi name.
							editor.putString("DateKey", dateValue);
							editor.putString("Monthkey",
									MonthEnum.getMonthInEnglish(monthValue));
							editor.putString("YearKey", yearValue);
							editor.putString("CityValue", cityValue);
							editor.putString("Statekey", selectedState);

							// commit completes before startActivity, so the next screen sees all
							// five values.
							editor.commit();

							// finish removes the form from the back stack once the details are
							// saved.
							Intent in = new Intent(HomeScreen.this,
									UserRashiActivity.class);
							startActivity(in);
							finish();
						}

					}
				}
			}

			
		});
	}

	// requests a token; the response's Date header also gives the current year
	private HttpResponse makeCallForToken() {
		// GetToken treats a null result as no reply and stops before reading the body or any
		// header.
		return HttpClientUtil.get(
				"http://api.astro-service.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY",
				ACCEPT_TYPE, null);
	}

	// Show Dialog ----
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// A plain message dialog with no buttons. A touch outside does not close it, so only back
		// dismisses it.
		alertDialog1 = new AlertDialog.Builder(context).create();
		alertDialog1.setTitle(title);
		alertDialog1.setMessage(message);
		alertDialog1.setCanceledOnTouchOutside(false);
		alertDialog1.show();
	}

	// set year
	private void setYear(String currentYear) {

		// For example, currentYear "2024" gives startingYear 1924, and the 100 entries run from
		// 1925 to 2024, oldest first, so the current year comes last. A non-numeric value throws
		// NumberFormatException.
		int startingYear = Integer.parseInt(currentYear) - 100;
		for (int i = 0; i < 100; i++) {
			year[i] = String.valueOf(startingYear + i + 1);
		}

	}

	// setting state
	private void setState(final ArrayList<String> states) {

		// The state button has no listener until this first runs, so taps do nothing before a
		// state list arrives. Each call replaces the listener with one bound to the new list.
		btnstate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checking internet connection
				if (!ConnectivityController.isNetworkAvailable(HomeScreen.this)) {
					if ("h".equals(preferences.getString("lang", "h"))) {
						showAlartDialog(HomeScreen.this, "इंटरनेट कनेक्टिविटी",
								"आपके मोबाइल पर कोई इंटरनेट कनेक्टिविटी नहीं है।");
					} else {
						showAlartDialog(HomeScreen.this,
								Constants.INTERNET_MESSAGE[0],
								Constants.INTERNET_MESSAGE[1]);
					}
				} else {
					// show the list of all states
					final AlertDialog alertDialog = new AlertDialog.Builder(
							HomeScreen.this).create();
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(
							R.layout.list_popup, null);
					alertDialog.setView(convertView);
					// Stored in the listView field, which the city picker also overwrites.
					listView = (ListView) convertView
							.findViewById(R.id.listView1);

					// Creating ArrayAdapter using custom_text_date
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.custom_text_date, states);

					listView.setAdapter(adapter);

					// Setting title
					TextView myMsg = new TextView(HomeScreen.this);
					if ("h".equals(preferences.getString("lang", "h"))) {
						myMsg.setText("आपका राज्य");
					} else {
						myMsg.setText("Your State");
					}
					myMsg.setGravity(Gravity.CENTER);
					myMsg.setTextSize(25);
					myMsg.setPadding(10, 20, 10, 20);
					alertDialog.setCustomTitle(myMsg);

					alertDialog.show();

					// A touch outside closes the picker with no choice, keeping the earlier state.
					alertDialog.setCanceledOnTouchOutside(true);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(android.widget.AdapterView<?> parent,
								View view, int position, long id) {

							// This branch shows the Hindi texts whatever the language setting.
							if (!ConnectivityController
									.isNetworkAvailable(HomeScreen.this)) {
								
								showAlartDialog(
										HomeScreen.this,
										"इंटरनेट कनेक्टिविटी",
										"आपके मोबाइल पर कोई इंटरनेट कनेक्टिविटी नहीं है।");
								
							} else {
								// The item comes from the states list passed in, so it is one of
								// the names the server sent.
								selectedState = (String) parent
										.getItemAtPosition(position);
								// a city picked for another state is picked again
								cityValue = null;
								alertDialog.dismiss();

								// The state name is lower-cased and its spaces become %20; for
								// example, "A B" becomes "a%20b". makeApiCallForCity rebuilds this
								// URL after the new token arrives.
								if ("h".equals(preferences.getString("lang",
										"h"))) {
									finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?state="
											+ selectedState.toLowerCase()
											+ "&token=" + tokenValue;
								} else {
									finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?lang=en&state="
											+ selectedState.toLowerCase()
											+ "&token=" + tokenValue;
								}
								finalUrlCity = finalUrlCity.replace(" ", "%20");
								btnstate.setText(selectedState);
								// Gets a new token first. GetToken then calls makeApiCallForCity,
								// which reads the selectedState set above.
								new GetToken(CITY_API_NAME).execute();
							}

						}
					});

				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing the progress dialog before the window is destroyed avoids a leaked-window
		// error while a task is still running.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		super.onDestroy();
	}

	// Async task Class to fetch a token and then states or cities

	class GetToken extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in doInBackground from the Date header and read on the UI thread in onPostExecute.
		 * It stays null when no reply came.
		 */
		private String currentYear;
		private final String apiName;

		/**
		 * apiName chooses the follow-up request: STATE_API_NAME or CITY_API_NAME. Any other value
		 * fetches nothing afterwards.
		 */
		public GetToken(String apiName) {
			this.apiName = apiName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(HomeScreen.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String jsonStr = null;
			// for current year
			HttpResponse httpResponse = makeCallForToken();
			// no reply: neither token nor year, and the state or city request fails in turn
			if (httpResponse == null) {
				return null;
			}
			HttpEntity httpEntity = httpResponse.getEntity();

			try {
				// On a read error, jsonStr stays null and only the token is skipped; the year is
				// still read from the header below.
				jsonStr = EntityUtils.toString(httpEntity);
			} catch (ParseException e) {
				Log.e(GetToken.class.getSimpleName(), e.getMessage());
			} catch (IOException e) {
				Log.e(GetToken.class.getSimpleName(), e.getMessage());
			}
			
			// The Date header uses the HTTP-date form, for example "Sun, 06 Nov 1994 08:49:37
			// GMT". Split on spaces, that gives "Sun,", "06", "Nov", "1994" and so on, so index 3
			// is the year.
			Header lastHeader = httpResponse.getLastHeader("Date");
			String headervalue = lastHeader.getValue();
			String[] split2 = headervalue.split(" ");
			currentYear = split2[3];

			//current year save in shared preferences
			Editor editor = preferences.edit();
			// Saved so the next onCreate can build the year list before any reply arrives.
			editor.putString("currentYear", currentYear);
			editor.commit();
			
			Log.d("Response: ", "> token response received");

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// When the body is not JSON or has no "token" key, tokenValue keeps its
					// earlier value (null on the first run), and the next URL carries that value.
					tokenValue = jsonObj.getString(TOKEN);

				} catch (JSONException e) {
					Log.e(GetToken.class.getSimpleName(), e.getMessage());
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setting current year
			if (currentYear != null) {
				setYear(currentYear);
			}

			// Runs on the UI thread after doInBackground, so the follow-up request starts only
			// once tokenValue has been written.
			if (apiName.equals(STATE_API_NAME)) {
				makeApiCallForState();
			} else if (apiName.equals(CITY_API_NAME)) {
				makeApiCallForCity();
			}

		}

	}

	// Async task for state name
	class GetStateName extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {

			// Stays null when no reply came or the body is not a JSON array, and null makes
			// onPostExecute show the retry dialog. If an element fails partway through, the
			// shorter list built so far is returned.
			ArrayList<String> stateName = null;
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStrState = sh.makeServiceCall(finalStateUrl, 1);

			Log.d("Response: ", "> " + jsonStrState);

			if (jsonStrState != null) {
				try {

					JSONArray arrState = new JSONArray(jsonStrState);
					stateName = new ArrayList<String>();
					for (int i = 0; i < arrState.length(); i++) {

						stateName.add(arrState.getString(i));
					}

				} catch (JSONException e) {
					Log.e(GetStateName.class.getSimpleName(), e.getMessage());
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return stateName;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// No state list came: none is cached, and Try again asks for it once more
			if (result == null) {
				if ("h".equals(preferences.getString("lang", "h"))) {
					showAlartDialog(HomeScreen.this, Constants.NO_DATA_MESSAGE_HINDI[0], Constants.NO_DATA_MESSAGE_HINDI[1]);
				} else {
					showAlartDialog(HomeScreen.this, Constants.NO_DATA_MESSAGE[0], Constants.NO_DATA_MESSAGE[1]);
				}
				return;
			}

			// Caches the list under today's date in the configured format. The retry dialog reuses
			// it only while that date equals today's.
			SaveDateBasedOnDate saveDateBasedOnDate = new SaveDateBasedOnDate(
					Constants.DATE_FORMAT.format(new Date()), result);

			RaftarDataController
					.getInstance(HomeScreen.this)
					.setStateBasedOnDate(saveDateBasedOnDate);

			// Only from here does tapping the state button open a picker.
			setState(result);
		}

	}

	private void makeApiCallForState() {

		// Reads the language from SettingsFragment.language rather than from the "lang" preference
		// that the labels use.
		if ("h".equals(SettingsFragment.language)) {
			finalStateUrl = "http://api.astro-service.example/astrologyapi_new/values?token="
					+ tokenValue;
		} else {
			finalStateUrl = "http://api.astro-service.example/astrologyapi_new/values?lang=en&token="
					+ tokenValue;
		}
		// Any space in the token becomes %20 before the request.
		finalStateUrl = finalStateUrl.replace(" ", "%20");
		GetStateName getStateName = new GetStateName();
		getStateName.execute();

	}

	// making api for getting City.
	// -----------------------------------------------------------------------------------------

	class GetCity extends AsyncTask<Void, Void, Void> {

		/**
		 * One list per task. It stays empty when the reply fails or is not a JSON array, and the
		 * city picker then opens with no entries.
		 */
		private final List<String> cities = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... arg0) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStrCity = sh.makeServiceCall(finalUrlCity, 1);

			Log.d("Response: ", "> " + jsonStrCity);

			if (jsonStrCity != null) {
				try {

					JSONArray arrCity = new JSONArray(jsonStrCity);
					for (int i = 0; i < arrCity.length(); i++) {

						cities.add(arrCity.getString(i));
					}

				} catch (JSONException e) {
					Log.e(GetCity.class.getSimpleName(), e.getMessage());
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Resets the label, since a new state was picked and cityValue was cleared.
			if ("h".equals(preferences.getString("lang", "h"))) {
				btncity.setText("आपका शहर");
			} else {
				btncity.setText("Your City");
			}

			// Replaces the placeholder from onCreate and any listener from an earlier GetCity, so
			// the picker shows the cities of the latest state.
			btncity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final AlertDialog alertDialog = new AlertDialog.Builder(
							HomeScreen.this).create();
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(
							R.layout.list_popup, null);
					alertDialog.setView(convertView);
					listView = (ListView) convertView
							.findViewById(R.id.listView1);

					// Creating ArrayAdapter using custom_text_date
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.custom_text_date, cities);

					listView.setAdapter(adapter);

					// Setting title
					TextView myMsg = new TextView(HomeScreen.this);
					if ("h".equals(preferences.getString("lang", "h"))) {
						myMsg.setText("आपका शहर");
					} else {
						myMsg.setText("Your City");
					}
					myMsg.setGravity(Gravity.CENTER);
					myMsg.setTextSize(25);
					myMsg.setPadding(10, 20, 10, 20);
					alertDialog.setCustomTitle(myMsg);

					alertDialog.show();

					alertDialog.setCanceledOnTouchOutside(true);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								android.widget.AdapterView<?> parent, View view,
								int position, long id) {

							// Only this picker sets cityValue; picking a new state clears it
							// again.
							cityValue = (String) parent
									.getItemAtPosition(position);

							alertDialog.dismiss();
							btncity.setText(cityValue);
						}
					});

				}
			});
		}

	}

	// Needs selectedState to be set. It runs only through GetToken(CITY_API_NAME), which starts
	// after a state pick. For example, state "A B" and token "t" give state=a%20b&token=t.
	private void makeApiCallForCity() {

		if ("h".equals(SettingsFragment.language)) {
			finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?state="
					+ selectedState.toLowerCase() + "&token=" + tokenValue;
		} else {
			finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?lang=en&state="
					+ selectedState.toLowerCase() + "&token=" + tokenValue;
		}
		finalUrlCity = finalUrlCity.replace(" ", "%20");

		new GetCity().execute();
	}

	// date, month and year pickers
	@Override
	public void onClick(View v) {

		// Each tap stores a new dialog in the alertDialog field. The item listeners dismiss
		// through that field, which then holds the dialog just opened.
		alertDialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = getLayoutInflater();
		TextView myMsg = new TextView(this);

		View convertView = inflater.inflate(R.layout.list_popup, null);

		ListView listView = (ListView) convertView.findViewById(R.id.listView1);

		alertDialog.setView(convertView);

		switch (v.getId()) {

		// Lists the 100-entry year array as setYear last filled it.
		case R.id.buttonyear:
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.custom_text_date, year);

			listView.setAdapter(adapter);

			// Setting title

			if ("h".equals(preferences.getString("lang", "h"))) {
				myMsg.setText("आपका जन्म  वर्ष");
			} else {
				myMsg.setText("Your Year of Birth");
			}
			myMsg.setGravity(Gravity.CENTER);
			myMsg.setTextSize(25);
			myMsg.setPadding(10, 20, 10, 20);
			alertDialog.setCustomTitle(myMsg);
			alertDialog.show();

			alertDialog.setCanceledOnTouchOutside(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
					yearValue = (String) parent.getItemAtPosition(position);

					btnyear.setText(yearValue);

					alertDialog.dismiss();
				}

			});
			break;

		case R.id.buttonmonth:

			// The month names are always MonthEnum's Hindi ones, so monthValue holds a Hindi name
			// in either language.
			ArrayList<String> monthNames = new ArrayList<String>();

			for (MonthEnum monthEnum : MonthEnum.values()) {
				monthNames.add(monthEnum.getHindi());
			}

			ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.custom_text_date,
					monthNames);

			listView.setAdapter(monthsAdapter);

			// Setting title

			if ("h".equals(preferences.getString("lang", "h"))) {
				myMsg.setText("आपका जन्म माह");
			} else {
				myMsg.setText("Your Month of Birth");
			}
			myMsg.setGravity(Gravity.CENTER);
			myMsg.setTextSize(25);
			myMsg.setPadding(10, 20, 10, 20);
			alertDialog.setCustomTitle(myMsg);
			alertDialog.show();

			alertDialog.setCanceledOnTouchOutside(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {

					monthValue = (String) parent.getItemAtPosition(position);

					btnmonth.setText(monthValue);

					alertDialog.dismiss();
				}

			});

			break;

		// Offers days 1 to 31 for every month; impossible pairs are caught on submit.
		case R.id.buttondate:
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					R.layout.custom_text_date, date);

			listView.setAdapter(adapter1);

			// Setting title

			if ("h".equals(preferences.getString("lang", "h"))) {
				myMsg.setText("आपका जन्म दिन");
			} else {
				myMsg.setText("Your Date of Birth");
			}
			myMsg.setGravity(Gravity.CENTER);
			myMsg.setTextSize(25);
			myMsg.setPadding(10, 20, 10, 20);
			alertDialog.setCustomTitle(myMsg);
			alertDialog.show();

			alertDialog.setCanceledOnTouchOutside(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {

					dateValue = (String) parent.getItemAtPosition(position);

					btndat.setText(dateValue);

					alertDialog.dismiss();

				}
			});

			break;

		// Other views reaching this listener only get an empty dialog built, never shown.
		default:
			break;
		}
	}

	// Shown when there is no network or no state list. It cannot be cancelled, so the user must
	// retry or leave; the button labels follow the stored language.
	private void showAlartDialog(Context context, String title, String message) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);

		if ("h".equals(preferences.getString("lang", "h"))) {
			alertDialog.setPositiveButton("पुन: प्रयास करें",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// checking internet availability and make a API
							// call for Register Device and making a Api call
							// for state name
							if (ConnectivityController
									.isNetworkAvailable(HomeScreen.this)) {
								if (!preferences.getString("devicetoken", "")
										.equals("")) {

									new RegisterDevice().execute();
								}

								// getting from raftaardatacontroller
								final SaveDateBasedOnDate saveDateBasedOnDate = RaftarDataController
										.getInstance(HomeScreen.this)
										.getStateBasedOnDate();

								// No cache, or a cache from an earlier day: fetch a new token and
								// then a fresh state list.
								if (saveDateBasedOnDate == null) {
									new GetToken(STATE_API_NAME).execute();
								} else if (!saveDateBasedOnDate.getDate()
										.equals(Constants.DATE_FORMAT
												.format(new Date()))) {
									new GetToken(STATE_API_NAME).execute();
								} else {
									ArrayList<String> dataObjects = (ArrayList<String>) saveDateBasedOnDate
											.getData();
									setState(dataObjects);
								}

							} else {
								// Still offline: the same builder shows a new copy of this dialog.
								alertDialog.show();
							}
						}
					});

			alertDialog.setNegativeButton("रद्द करें",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Besides closing the dialog, finish closes this activity.
							dialog.cancel();
							finish();

						}
					});
		} else {
			alertDialog.setPositiveButton("Try again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Same steps as the Hindi branch above: register, then use today's
							// cache or fetch states.
							if (ConnectivityController
									.isNetworkAvailable(HomeScreen.this)) {
								if (!preferences.getString("devicetoken", "")
										.equals("")) {

									new RegisterDevice().execute();
								}

								// getting from raftaardatacontroller
								final SaveDateBasedOnDate saveDateBasedOnDate = RaftarDataController
										.getInstance(HomeScreen.this)
										.getStateBasedOnDate();

								if (saveDateBasedOnDate == null) {
									new GetToken(STATE_API_NAME).execute();
								} else if (!saveDateBasedOnDate.getDate()
										.equals(Constants.DATE_FORMAT
												.format(new Date()))) {
									new GetToken(STATE_API_NAME).execute();
								} else {
									ArrayList<String> dataObjects = (ArrayList<String>) saveDateBasedOnDate
											.getData();
									setState(dataObjects);
								}

							} else {
								alertDialog.show();
							}

						}
					});

			// Cancel closes the dialog and leaves the screen.
			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();

						}
					});
		}

		// Showing Alert Message

		
		alertDialog.show();
	}

	// Async Task to make http call
	class RegisterDevice extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String line;
				StringBuilder response = new StringBuilder();
				// Callers start this task only when the token is non-empty.
				String regId = preferences.getString("devicetoken", "");
				String email = UserEmailFetcher
						.getEmail(HomeScreen.this);
				if(email == null){
					
					// A missing email is sent as an empty value rather than left out.
					email = "";
				}
				int currentapiVersion = Build.VERSION.SDK_INT;
				// A form-encoded body with URL-encoded values; version is the device's platform
				// API level.
				String urlParameters = "regId=" + URLEncoder.encode(regId, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
						+ "&version=" + currentapiVersion;
				URL url = new URL(
						"http://mobreg.astro-service.example/pushRegister/astroregister");
				URLConnection conn = url.openConnection();
				// setDoOutput makes the HTTP connection send the body as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter writer = new OutputStreamWriter(
						conn.getOutputStream());
				writer.write(urlParameters);
				writer.flush();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				while ((line = reader.readLine()) != null) {
					response.append(line);

				}
				writer.close();
				reader.close();

			} catch (IOException e) {
				Log.e(RegisterDevice.class.getSimpleName(), e.getMessage());
				// not registered: onPostExecute, which clears the token, does not run
				cancel(false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With the token cleared, later onCreate calls and retries skip registration.
			Editor editor = preferences.edit();
			editor.putString("devicetoken", "");
			editor.commit();
		}

	}

	// ----------------------------------GPS alert Dialog
	// -----------------------------------------------
	private void showAlertDialogForGPS() {
		// Offers the location settings, or Ignore, which stores "ikey" as 1. onBackPressed stores
		// -1 under the same key.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView myMsg = new TextView(HomeScreen.this);
		myMsg.setText("Location services Disabled");
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextSize(20);
		myMsg.setPadding(10, 20, 10, 20);
		builder.setCustomTitle(myMsg);
		builder.setMessage("Astro App needs to access your location.Please turn on location access.");
		builder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Opens the system location settings; the app itself does not change any
						// setting.
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

					}
				});
		builder.setNegativeButton("Ignore",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialogInterface, int i) {

						Editor editor = preferences.edit();
						// Records that Ignore was chosen.
						editor.putInt("ikey", 1);
						editor.commit();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	// Returns true when either the GPS or the network provider is on. A SecurityException leaves
	// that provider counted as off.
	private boolean isGPSEnabled() {
		LocationManager lcnManager = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;

		if (lcnManager == null)
			lcnManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lcnManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
		}
		try {
			network_enabled = lcnManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException ex) {
			Log.e(RegisterDevice.class.getSimpleName(),
					"Method: isGPSEndabled " + ex.getMessage());
		}
		return gps_enabled || network_enabled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		SharedPreferences.Editor editor = preferences.edit();
		// Written after super.onBackPressed, while the activity is already finishing.
		editor.putInt("ikey", -1);
		editor.commit();

	}

	// Starts the analytics and Flurry sessions that onStop ends.
	@Override
	protected void onStart() {
		super.onStart();

		// google analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// flurry
		FlurryAgent.onStartSession(this,
				getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		// Ends the sessions begun in onStart, keeping each start and stop paired per visible
		// period.
		super.onStop();

		// google analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		// flurry
		FlurryAgent.onEndSession(this);

	}
}
