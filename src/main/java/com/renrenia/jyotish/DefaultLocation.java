/*
 * Lets the user pick a default state and city, fetches the kaal times for that place from a web
 * service, and saves them to shared preferences before opening the kaal screen. The work runs as a
 * chain of AsyncTasks that share the activity's fields. The state button starts GetToken, which
 * fetches an access token and then starts GetStateName. Picking a state builds the city URL and
 * wires the city button to GetCity, and picking a city builds the times URL that the OK button's
 * GetKaal reads. Each step uses the token and URL that the previous step left in fields, so the
 * order is token, state, city, then times. Offline and empty results show a retry dialog, and the
 * flag field chooses which task Try again reruns.
 */
package com.renrenia.jyotish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.fragments.SettingsFragment;
import com.renrenia.jyotish.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultLocation extends Activity {

	/**
	 * Collects the parsed token and times maps; GetToken's onPostExecute replaces it with a new
	 * empty list after each token fetch.
	 */
	private ArrayList<HashMap<String, String>> responses;
	private ListView lv,lvcity,lvstate;
	/**
	 * Shared progress dialog: GetToken shows it and GetStateName dismisses it, while GetCity and
	 * GetKaal each show and dismiss their own.
	 */
	private ProgressDialog pDialog;
	private RelativeLayout lv1,rlv1,rlv2;
	private Button btnSelectState, btnSelectCity,btnOk,btnCancel;
	private SharedPreferences preferences;

	private static final String TTL = "Ttl";
	private static final String TOKEN = "token";

	/**
	 * tokenValue is set by GetToken and embedded in every later request; finalUrlCity and
	 * finalkaalurl are built from the list picks and read by GetCity and GetKaal.
	 */
	private String tokenValue, finalUrlCity, finalkaalurl;
	/**
	 * stateValue and cityValue hold the current picks; OK proceeds only when both are non-null,
	 * and picking a state clears cityValue again.
	 */
	private String stateValue, cityValue, statebyShared, citybyShared,
			finalStateUrl;
	/**
	 * Copies of the parsed times that GetKaal's onPostExecute writes to preferences; the fallback
	 * parse does not set the puja pair.
	 */
	private String valueabhistartnew, valuerahustartnew, valueabhiendnew,
			valuerahuendnew, valuepujastartnew, valuepujaendnew;

	int count = 0;
	/**
	 * Chooses what the retry dialog reruns: false reruns GetToken and so the state list, true
	 * reruns GetKaal and so the times.
	 */
	private boolean flag = false;

	/**
	 * JSON keys of the times response; the same strings serve as the keys of the kaal maps built
	 * from it.
	 */
	private static final String ABHIJEET_KAAL_START_TIME = "abhijitkalStartTime";
	private static final String ABHIJEET_KAAL_END_TIME = "abhijitkalEndTime";
	private static final String RAHU_KAAL_START_TIME = "rahukalStartTime";
	private static final String RAHU_KAAL_END_TIME = "rahukalEndTime";
	private static final String PUJA_KAAL_START_TIME = "pujakalStartTime";
	private static final String PUJA_KAAL_END_TIME = "pujakalEndTime";

	/**
	 * Both lists start empty, so GetStateName's length check sees zero entries when no state list
	 * has been parsed yet.
	 */
	private String[] strArray = new String[] {};
	private String[] strArrayCity = new String[] {};
	private static final int MAX_TOASTLENGTH = 3000;

	private TextView txt1;
	private ImageView changeplace;
	private String defaultKey;

	/**
	 * Raw values parsed from the times JSON; in the fallback parse each one is set only if its own
	 * key is present.
	 */
	private String abhijitkalStartTime, abhijitkalEndTime, rahukalStartTime,
			rahukalEndTime, pujakalStartTime, pujakalEndTime;

	/**
	 * Wires every control before any network call; at first only the state button can start a
	 * fetch, because the city button just shows a hint and OK needs both picks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.default_location);

		// Reports this screen as a view hit on the application's app tracker.
		ParseAllpication application = (ParseAllpication) getApplication();
		Tracker mTracker = application.getTracker(ParseAllpication.TrackerName.APP_TRACKER);

		mTracker.setScreenName("Default Location");

		mTracker.send(new HitBuilders.AppViewBuilder().build());

		btnSelectState = (Button) findViewById(R.id.button1);
		btnSelectCity = (Button) findViewById(R.id.button2);

		btnOk = (Button) findViewById(R.id.button4);
		btnCancel = (Button) findViewById(R.id.button3);

		changeplace = (ImageView) findViewById(R.id.imageView1);
		lvcity = (ListView) findViewById(R.id.listView1);
		lvstate = (ListView) findViewById(R.id.listView2);
		lv1 = (RelativeLayout) findViewById(R.id.fullrelative);
		rlv1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rlv2 = (RelativeLayout) findViewById(R.id.rlv2);

		txt1 = (TextView) findViewById(R.id.textView1);

		// rlv1 and both inline lists start hidden; clicking txt1 shows rlv2 and hides rlv1 again.
		rlv1.setVisibility(View.GONE);
		lvstate.setVisibility(View.GONE);
		lvcity.setVisibility(View.GONE);

		// Any language other than "h" gets English texts on both pick buttons and the English
		// change-place image.
		if (!"h".equals(SettingsFragment.language)) {
			btnSelectState.setText("choose state");
			btnSelectCity.setText("choose city");
			changeplace.setBackgroundResource(R.drawable.chng_dflt_lcn_eng);
		}

		// Tapping the outer layout closes the screen without saving anything.
		lv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Placeholder listener that only shows a hint; GetStateName replaces it with one that runs
		// GetCity once a state is picked.
		btnSelectCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("h".equals(SettingsFragment.language)) {
					Toast.makeText(
							getApplicationContext(),
							"राज्य का चयन करें।",
							MAX_TOASTLENGTH).show();
				} else {
					Toast.makeText(getApplicationContext(), "Choose State",
							MAX_TOASTLENGTH).show();
				}
			}
		});

		btnSelectState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The offline branch clears flag, so the retry dialog restarts from the token
				// fetch.
				if (ConnectivityController.isNetworkAvailable(DefaultLocation.this)) {
					new GetToken().execute();
				} else {
					flag = false;
					if ("h".equals(SettingsFragment.language)) {
						showAlartDialog(DefaultLocation.this,
								Constants.INTERNET_MESSAGE_HINDI[0],
								Constants.INTERNET_MESSAGE_HINDI[1]);
					} else {
						showAlartDialog(DefaultLocation.this,
								Constants.INTERNET_MESSAGE[0],
								Constants.INTERNET_MESSAGE[1]);
					}
				}
			}
		});

		txt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlv2.setVisibility(View.VISIBLE);
				rlv1.setVisibility(View.GONE);
			}
		});

		// The same preferences file that GetKaal later writes the chosen place and times into.
		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both picks are needed because finalkaalurl is built only after a city is chosen,
				// and a city can be chosen only after a state.
				if (stateValue != null && cityValue != null) {
					SharedPreferences.Editor editor = preferences.edit();
					// intentKey is written before the connectivity check, so it is stored even
					// when the times fetch does not run.
					editor.putInt("intentKey", 1);
					editor.commit();

					if (ConnectivityController.isNetworkAvailable(DefaultLocation.this)) {
						new GetKaal().execute();
					} else {
						// flag is set so that Try again reruns GetKaal with the finalkaalurl
						// already built, instead of starting over from the token.
						flag = true;
						if ("h".equals(SettingsFragment.language)) {
							showAlartDialog(DefaultLocation.this, 
									Constants.INTERNET_MESSAGE_HINDI[0],
									Constants.INTERNET_MESSAGE_HINDI[1]);
						} else {
							showAlartDialog(DefaultLocation.this, 
									Constants.INTERNET_MESSAGE[0],
									Constants.INTERNET_MESSAGE[1]);
						}
					}

				} else {
					if ("h".equals(SettingsFragment.language)) {
						Toast.makeText(
								getApplicationContext(),
								"राज्य और शहर का चयन करें।",
								MAX_TOASTLENGTH).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"Choose State and City", MAX_TOASTLENGTH)
								.show();
					}
				}
			}
		});

		responses = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Inflates the main menu; item selection defers to the default handling.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the Google Analytics activity report and a Flurry session, which the matching calls
	 * in onStop end.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows a non-cancelable offline or no-data dialog in Hindi or English. Try again checks
	 * connectivity again: when online it reruns GetKaal if flag is true and GetToken otherwise,
	 * and when still offline it calls show on the same builder, which creates a fresh dialog, so
	 * the loop lasts until the user is online or presses Cancel.
	 */
	private void showAlartDialog(final Context context, String title,
			String message) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);

		if ("h".equals(SettingsFragment.language)) {
			alertDialog.setPositiveButton("पुन: प्रयास करें", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ConnectivityController.isNetworkAvailable(DefaultLocation.this)) {
								if (flag) {
									new GetKaal().execute();
								} else {
									new GetToken().execute();
								}
							} else {
								alertDialog.show();
							}
						}
					});

			alertDialog.setNegativeButton("रद्द करें", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		} else {
			alertDialog.setPositiveButton("Try Again", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ConnectivityController.isNetworkAvailable(DefaultLocation.this)) {
								if (flag) {
									new GetKaal().execute();
								} else {
									new GetToken().execute();
								}
							} else {
								alertDialog.show();
							}
						}
					});

			alertDialog.setNegativeButton("Cancel", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Fetches the city list for the picked state from finalUrlCity and lets the user choose one
	 * city in a popup list.
	 */
	class GetCity extends AsyncTask<Void, Void, Void> {

		/**
		 * Opens its own progress dialog, which onPostExecute dismisses.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DefaultLocation.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();
			String jsonStrCity = sh.makeServiceCall(finalUrlCity, 1);
			Log.d("Response: ", "> " + jsonStrCity);

			// A null response or a body that is not a JSON array leaves strArrayCity as it was, so
			// the popup shows the previous list, or an empty one on first use.
			if (jsonStrCity != null) {
				try {
					JSONArray arrCity = new JSONArray(jsonStrCity);
					strArrayCity = new String[arrCity.length()];

					for (int i = 0; i < arrCity.length(); i++) {
						strArrayCity[i] = arrCity.getString(i);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();

			// The popup inflates list_popup with an adapter over strArrayCity; tapping outside it
			// dismisses the popup without changing the pick.
			final AlertDialog alertDialog = new AlertDialog.Builder(DefaultLocation.this)
					.create();
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(R.layout.list_popup,
					null);

			alertDialog.setView(convertView);

			lv = (ListView) convertView.findViewById(R.id.listView1);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.custom_text_date,
					strArrayCity);

			lv.setAdapter(adapter);

			TextView title = new TextView(DefaultLocation.this);

			title.setText(" Your City");
			title.setGravity(Gravity.CENTER);
			title.setTextSize(20);
			title.setPadding(10, 20, 10, 20);
			alertDialog.setCustomTitle(title);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen city becomes the button text and, together with stateValue and
					// tokenValue, the query of the times request.
					cityValue = (String) parent.getItemAtPosition(position);
					citybyShared = preferences.getString("CityValue", null);

					btnSelectCity.setText(cityValue);

					// The state keeps its case here, unlike in the city request: picking Madhya
					// Pradesh and then Bhopal gives state=Madhya%20Pradesh&city=Bhopal once the
					// replace below runs, because only spaces are encoded.
					finalkaalurl = "http://api.astro-service.example/astrologyapi_new/values?state="
							+ stateValue + "&city=" + cityValue + "&token=" + tokenValue;

					finalkaalurl = finalkaalurl.replace(" ", "%20");
					alertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Fetches an access token using the app's mid and key parameters, then starts GetStateName;
	 * the progress dialog it opens is dismissed by GetStateName.
	 */
	class GetToken extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DefaultLocation.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String jsonStr = new ServiceHandler()
					.makeServiceCall(
							"http://api.astro-service.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY",
							1);

			// The response carries the access token, so only its presence is logged
			Log.d("Response: ", "> " + (jsonStr != null ? "token response received" : "null"));

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Both token and Ttl must be present; if either is missing, the JSONException
					// skips the assignment and tokenValue keeps its previous value.
					String tokenKey = jsonObj.getString(TOKEN);
					String ttl = jsonObj.getString(TTL);

					HashMap<String, String> token = new HashMap<String, String>();

					token.put(TOKEN, tokenKey);
					token.put(TTL, ttl);

					tokenValue = token.get(TOKEN);

					responses.add(token);

				} catch (JSONException e) {
					e.printStackTrace();

				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is reset after every token fetch, which drops the token map that was just
			// added.
			responses = new ArrayList<HashMap<String, String>>();
			// Hindi requests carry only the token; every other language adds lang=en before it.
			if ("h".equals(SettingsFragment.language)) {

				finalStateUrl = "http://api.astro-service.example/astrologyapi_new/values?token=" + tokenValue;
			} else {
				finalStateUrl = "http://api.astro-service.example/astrologyapi_new/values?lang=en"
						+ "&token=" + tokenValue;
			}
			// Started from onPostExecute on the main thread, so the token request has finished
			// before the state request begins.
			new GetStateName().execute();

		}
	}

	/**
	 * Downloads the state list and shows it in a popup; picking a state prepares the city step.
	 */
	class GetStateName extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();
			String jsonStrState = sh.makeServiceCall(finalStateUrl, 1);
			Log.d("Response: ", "> " + jsonStrState);

			if (jsonStrState != null) {
				try {

					// The response must be a JSON array of strings; anything else throws and
					// leaves strArray unchanged.
					JSONArray arr = new JSONArray(jsonStrState);

					strArray = new String[arr.length()];

					for (int i = 0; i < arr.length(); i++) {
						strArray[i] = arr.getString(i);
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The progress dialog was opened by GetToken
			if (pDialog.isShowing())
				pDialog.dismiss();

			// No state list came: a notice with Try again instead of an empty popup
			if (strArray.length == 0) {
				// flag false makes Try again rerun GetToken, which fetches a new token as well as
				// the list.
				flag = false;
				if ("h".equals(SettingsFragment.language)) {
					showAlartDialog(DefaultLocation.this, Constants.NO_DATA_MESSAGE_HINDI[0], Constants.NO_DATA_MESSAGE_HINDI[1]);
				} else {
					showAlartDialog(DefaultLocation.this, Constants.NO_DATA_MESSAGE[0], Constants.NO_DATA_MESSAGE[1]);
				}
				return;
			}

			final AlertDialog alertDialog = new AlertDialog.Builder(DefaultLocation.this)
					.create();
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(R.layout.list_popup,
					null);

			alertDialog.setView(convertView);

			lv = (ListView) convertView.findViewById(R.id.listView1);

			// Each state name is shown as one row using the custom_text_date item layout.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.custom_text_date, strArray);

			lv.setAdapter(adapter);

			TextView title = new TextView(DefaultLocation.this);

			title.setText("Your State");
			title.setGravity(Gravity.CENTER);
			title.setTextSize(20);
			title.setPadding(10, 20, 10, 20);

			alertDialog.setCustomTitle(title);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					stateValue = (String) parent.getItemAtPosition(position);
					// a city picked for another state is picked again
					cityValue = null;
					btnSelectCity.setText("h".equals(SettingsFragment.language) ? "शहर चुनें" : "choose city");

					if ("h".equals(SettingsFragment.language)) {

						// The city request lowercases the state and encodes only its spaces:
						// Madhya Pradesh with token T becomes state=madhya%20pradesh&token=T, with
						// lang=en placed before it outside Hindi mode.
						finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?state="
								+ stateValue.toLowerCase() + "&token=" + tokenValue;
					} else {

						finalUrlCity = "http://api.astro-service.example/astrologyapi_new/values?lang=en&state="
								+ stateValue.toLowerCase()
								+ "&token="
								+ tokenValue;
					}

					finalUrlCity = finalUrlCity.replace(" ", "%20");

					// City selection becomes possible once a state is chosen
					btnSelectCity.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new GetCity().execute();
						}
					});

					// The state pick itself lives only in stateValue and the button text until
					// GetKaal saves it as Statekey1.
					statebyShared = preferences.getString("Statekey", null);

					btnSelectState.setText(stateValue);

					alertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Fetches the abhijit, rahu and puja start and end times from finalkaalurl, then saves them
	 * with the picks and opens the kaal screen for the default location.
	 */
	class GetKaal extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DefaultLocation.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			// The dialog stays up until onPostExecute, and it cannot be cancelled by the user.
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(finalkaalurl, 1);
			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					// The first pass reads all six keys at once; any missing key throws, and
					// control drops into the fallback below.
					JSONObject jsonObj = new JSONObject(jsonStr);

					abhijitkalStartTime = jsonObj
							.getString(ABHIJEET_KAAL_START_TIME);

					abhijitkalEndTime = jsonObj
							.getString(ABHIJEET_KAAL_END_TIME);

					rahukalStartTime = jsonObj
							.getString(RAHU_KAAL_START_TIME);

					rahukalEndTime = jsonObj
							.getString(RAHU_KAAL_END_TIME);

					pujakalStartTime = jsonObj
							.getString(PUJA_KAAL_START_TIME);

					pujakalEndTime = jsonObj.getString(PUJA_KAAL_END_TIME);

					HashMap<String, String> kaal = new HashMap<String, String>();

					kaal.put(ABHIJEET_KAAL_START_TIME,
							abhijitkalStartTime);
					kaal.put(ABHIJEET_KAAL_END_TIME, abhijitkalEndTime);
					kaal.put(RAHU_KAAL_START_TIME, rahukalStartTime);
					kaal.put(RAHU_KAAL_END_TIME, rahukalEndTime);
					kaal.put(PUJA_KAAL_START_TIME, pujakalStartTime);
					kaal.put(PUJA_KAAL_END_TIME, pujakalEndTime);

					valueabhistartnew = kaal.get(ABHIJEET_KAAL_START_TIME);
					valueabhiendnew = kaal.get(ABHIJEET_KAAL_END_TIME);
					valuerahustartnew = kaal.get(RAHU_KAAL_START_TIME);
					valuerahuendnew = kaal.get(RAHU_KAAL_END_TIME);
					valuepujastartnew = kaal.get(PUJA_KAAL_START_TIME);
					valuepujaendnew = kaal.get(PUJA_KAAL_END_TIME);

					responses.add(kaal);

				} catch (JSONException e) {
					e.printStackTrace();

					// Fall back to the abhijit and rahu times when puja times are missing
					JSONObject jsonObj = null;

					// The body is parsed again; if it is not a JSON object at all, the task
					// returns with no times set.
					try {
						jsonObj = new JSONObject(jsonStr);
					} catch (JSONException e1) {
						e1.printStackTrace();
						return null;
					}
					// Each key is read in its own try, so one missing key does not stop the
					// others; a missing key leaves its field at its previous value.
					try {
						abhijitkalStartTime = jsonObj
								.getString(ABHIJEET_KAAL_START_TIME);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						abhijitkalEndTime = jsonObj
								.getString(ABHIJEET_KAAL_END_TIME);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						rahukalStartTime = jsonObj
								.getString(RAHU_KAAL_START_TIME);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						rahukalEndTime = jsonObj
								.getString(RAHU_KAAL_END_TIME);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}

					// The fallback map has no puja entries, so valuepujastartnew and
					// valuepujaendnew keep whatever they held before.
					HashMap<String, String> kaal = new HashMap<String, String>();

					kaal.put(ABHIJEET_KAAL_START_TIME,
							abhijitkalStartTime);
					kaal.put(ABHIJEET_KAAL_END_TIME, abhijitkalEndTime);
					kaal.put(RAHU_KAAL_START_TIME, rahukalStartTime);
					kaal.put(RAHU_KAAL_END_TIME, rahukalEndTime);

					valueabhistartnew = kaal.get(ABHIJEET_KAAL_START_TIME);
					valueabhiendnew = kaal.get(ABHIJEET_KAAL_END_TIME);
					valuerahustartnew = kaal.get(RAHU_KAAL_START_TIME);
					valuerahuendnew = kaal.get(RAHU_KAAL_END_TIME);

					responses.add(kaal);

				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();

			// No times came: nothing is stored, and Try again asks for them once more
			if (valuerahustartnew == null) {
				// Only the rahu start is checked, so a response that has abhijit times but no rahu
				// start is treated as no data.
				flag = true;
				if ("h".equals(SettingsFragment.language)) {
					showAlartDialog(DefaultLocation.this, Constants.NO_DATA_MESSAGE_HINDI[0], Constants.NO_DATA_MESSAGE_HINDI[1]);
				} else {
					showAlartDialog(DefaultLocation.this, Constants.NO_DATA_MESSAGE[0], Constants.NO_DATA_MESSAGE[1]);
				}
				return;
			}

			// Saves under the keys ending in 1; a null puja value passed to putString removes that
			// key instead of storing a value.
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("Statekey1", stateValue);
			editor.putString("CityValue1", cityValue);
			editor.putString("KeyRS1", valuerahustartnew);
			editor.putString("KeyRE1", valuerahuendnew);
			editor.putString("KeyAS1", valueabhistartnew);
			editor.putString("KeyAE1", valueabhiendnew);
			editor.putString("KeyPS1", valuepujastartnew);
			editor.putString("KeyPE1", valuepujaendnew);
			
			// A fixed marker saved alongside the times under the DefaultLocation key.
			editor.putString("DefaultLocation", "abc");
			editor.commit();
			
			// CLEAR_TOP removes any activities above an existing
			// KaalchakraActivityForDefaultLocation in the task, and the EXIT extra is passed along
			// for that screen to read.
			Intent in = new Intent(DefaultLocation.this, KaalchakraActivityForDefaultLocation.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.putExtra("EXIT", true);
			startActivity(in);

			// Finishing removes the picker, so it is not left behind the kaal screen in the task.
			finish();

		}
	}
}
