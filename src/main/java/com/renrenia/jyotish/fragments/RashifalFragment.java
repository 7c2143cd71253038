/*
 * Shows a grid of twelve sign tiles under a banner ad and opens UserRashiActivity for the tapped
 * sign, downloading its reading first when no reading from today is cached. A tap stores the
 * sign's lowercase English name in the default SharedPreferences under "key2", then
 * imageClickHandle checks the date-stamped entry in RaftarDataController. A fetch is two chained
 * AsyncTasks: GetToken shows a progress dialog, fetches a token, then builds finalUrl from "key2"
 * and starts GetRashi. GetRashi parses the JSON, caches it with today's date and opens the
 * activity. The tasks pass data through the fragment's fields, so GetRashi must only be started
 * from GetToken's onPostExecute; when offline, a retry dialog is shown instead.
 */
package com.renrenia.jyotish.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.UserRashiActivity;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.RashiResponse;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RashifalFragment extends Fragment {

	/**
	 * Created in GetToken.onPreExecute and dismissed in GetRashi.onPostExecute, so it spans both
	 * requests and is only valid once GetToken has started.
	 */
	private ProgressDialog pDialog;
	/**
	 * Written on the UI thread in GetToken.onPostExecute and read on GetRashi's background thread;
	 * the sequential start keeps the write ahead of the read.
	 */
	private String finalUrl;
	private String jsonStr1;
	/**
	 * Sign name from the last successful parse; set to null when parsing fails, and left unchanged
	 * when no response arrives. GetRashi.onPostExecute opens the sign screen only when it is
	 * non-null.
	 */
	private String valueRN;
	private SharedPreferences preferences;
	/**
	 * JSON keys of the reading response; all 21 from here through YEARLY_RASHI_DATE are read with
	 * getString, so a single missing key throws JSONException and nothing is cached.
	 */
	private final static String RASHI_NAME = "RashiName";
	private final static String DAILY_RASHI = "DailyRashi";
	private final static String WEEKLY_RASHI = "WeeklyRashi";
	private final static String YEARLY_RASHI = "YearlyRashi";
	private final static String MONTHLY_RASHI = "MonthlyRashi";
	private final static String DAILY_COLOR = "DailyRashiLuckyColor";
	private final static String WEEKLY_COLOR = "WeeklyRashiLuckyColor";
	private final static String MONTHLY_COLOR = "MonthlyRashiLuckyColor";
	private final static String DAILY_NUMBER = "DailyRashiLuckyNumber";
	private final static String WEEKLY_NUMBER = "WeeklyRashiLuckyNumber";
	private final static String MONTHLY_NUMBER = "MonthlyRashiLuckyNumber";
	private final static String DAILY_COL_DESC = "DailyRashiLuckyColorDesc";
	private final static String WEEKLY_COL_DESC = "WeeklyRashiLuckyColorDesc";
	private final static String MONTHLY_COL_DESC = "MonthlyRashiLuckyColorDesc";
	private final static String DAILY_NUM_DESC = "DailyRashiLuckyNumberDesc";
	private final static String WEEKLY_NUM_DESC = "WeeklyRashiLuckyNumberDesc";
	private final static String MONTHLY_NUM_DESC = "MonthlyRashiLuckyNumberDesc";
	private final static String DAILY_RASHI_DATE = "DailyRashiDate";
	private final static String WEEKLY_RASHI_DATE = "WeeklyRashiDate";
	private final static String MONTH_RASHI_DATE = "MonthlyRashiDate";
	private final static String YEARLY_RASHI_DATE = "YearlyRashiDate";
	private final static String TOKEN = "token";
	private InterstitialAd interstitial;
	/**
	 * Filled on GetToken's background thread and appended to finalUrl as the "token" query
	 * parameter.
	 */
	private String tokenVal;
	/**
	 * Set from "key2" just before the URL is built.
	 */
	private String selectedRashi;

	public RashifalFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager attaches the
		// returned view itself.
		View rootView = inflater.inflate(R.layout.sabhi_rashiyan, container,
				false);
		LinearLayout imgMesh = (LinearLayout) rootView
				.findViewById(R.id.imagemesh);
		LinearLayout imgVrisabh = (LinearLayout) rootView
				.findViewById(R.id.imageVrish);
		LinearLayout imgMithun = (LinearLayout) rootView
				.findViewById(R.id.imageMithun);
		LinearLayout imgKark = (LinearLayout) rootView
				.findViewById(R.id.imageKark);
		LinearLayout imgSingh = (LinearLayout) rootView
				.findViewById(R.id.imageSingh);
		LinearLayout imgKanya = (LinearLayout) rootView
				.findViewById(R.id.imageKanya);
		LinearLayout imgTula = (LinearLayout) rootView
				.findViewById(R.id.imageTula);
		LinearLayout imgVrischik = (LinearLayout) rootView
				.findViewById(R.id.imageVrischik);
		LinearLayout imgDhanu = (LinearLayout) rootView
				.findViewById(R.id.imageDhanu);
		LinearLayout imgMakar = (LinearLayout) rootView
				.findViewById(R.id.imagemakar);
		LinearLayout imgKumbh = (LinearLayout) rootView
				.findViewById(R.id.imageKumbh);
		LinearLayout imgMeen = (LinearLayout) rootView
				.findViewById(R.id.imageMeen);
		PublisherAdView adView = (PublisherAdView) rootView
				.findViewById(R.id.adView);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// One editor is shared by all twelve tile listeners; each listener writes its own values
		// and commits before looking up the cache.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = preferences.edit();

		imgMesh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "key2" holds the tapped sign's lowercase English name. GetToken reads it to pick
				// the URL, and the retry dialog upper-cases it for
				// RaftarDataController.key.valueOf. The key enum constant names therefore have to
				// equal the English names in upper case.
				editor.putString("key2",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				// commit writes synchronously, so "key2" is stored before GetToken reads it when
				// it finishes.
				editor.commit();

				// A null result means this sign was never cached; imageClickHandle treats that the
				// same as a stale entry.
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.MESH);
				imageClickHandle(rashi, Constants.Rashi.MESH.getEnglishName());
			}
		});
		// Each remaining tile repeats the Mesh pattern with its own sign. Both strings are staged
		// on the editor before the commit, so the order of the two putString calls does not change
		// what is stored.
		imgVrisabh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.VRISHABH.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.VRISHABH);
				imageClickHandle(rashi, Constants.Rashi.VRISHABH.getEnglishName());
			}
		});
		imgMithun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.MITHUN.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.MITHUN);
				imageClickHandle(rashi, Constants.Rashi.MITHUN.getEnglishName());
			}
		});
		imgKark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key2",
						Constants.Rashi.KARK.getEnglishName().toLowerCase());
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.KARK);
				imageClickHandle(rashi, Constants.Rashi.KARK.getEnglishName());
			}
		});
		imgSingh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.SINGH.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.SINGH);
				imageClickHandle(rashi, Constants.Rashi.SINGH.getEnglishName());
			}
		});
		imgKanya.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.KANYA.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.KANYA);
				imageClickHandle(rashi, Constants.Rashi.KANYA.getEnglishName());
			}
		});
		imgTula.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.TULA.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.TULA);
				imageClickHandle(rashi, Constants.Rashi.TULA.getEnglishName());
			}
		});
		imgVrischik.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.VRISHCHIK.getEnglishName()
								.toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.VRISHCHIK);
				imageClickHandle(rashi, Constants.Rashi.VRISHCHIK.getEnglishName());
			}
		});
		imgDhanu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.DHANU.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.DHANU);
				imageClickHandle(rashi, Constants.Rashi.DHANU.getEnglishName());
			}
		});
		imgMakar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.MAKAR.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.MAKAR);
				imageClickHandle(rashi, Constants.Rashi.MAKAR.getEnglishName());
			}
		});
		imgKumbh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.KUMBH.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.KUMBH);
				imageClickHandle(rashi, Constants.Rashi.KUMBH.getEnglishName());
			}
		});
		imgMeen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("key3",
						Constants.Rashi.MESH.getEnglishName().toLowerCase());
				editor.putString("key2",
						Constants.Rashi.MEEN.getEnglishName().toLowerCase());
				editor.commit();
				final SaveDateBasedOnDate rashi = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.MEEN);
				imageClickHandle(rashi, Constants.Rashi.MEEN.getEnglishName());
			}
		});
		return rootView;
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Second step of a fetch: downloads the reading from finalUrl, caches it and then opens the
	 * sign screen. It must be started only after GetToken has set finalUrl and tokenVal.
	 */
	class GetRashi extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr1 = sh.makeServiceCall(finalUrl, 1);

			Log.d("Response: ", "> " + jsonStr1);

			// On a null response only an error is logged; valueRN keeps its earlier value.
			if (jsonStr1 != null) {
				try {
					// Parsing and caching happen entirely on the background thread; onPostExecute
					// only dismisses the dialog and navigates.
					JSONObject jsonObj = new JSONObject(jsonStr1);
					valueRN = jsonObj.getString(RASHI_NAME);
					RashiResponse rashiResponse = new RashiResponse(
							jsonObj.getString(RASHI_NAME),
							jsonObj.getString(DAILY_RASHI),
							jsonObj.getString(WEEKLY_RASHI),
							jsonObj.getString(MONTHLY_RASHI),
							jsonObj.getString(YEARLY_RASHI),
							jsonObj.getString(DAILY_COLOR),
							jsonObj.getString(WEEKLY_COLOR),
							jsonObj.getString(MONTHLY_COLOR),
							jsonObj.getString(DAILY_NUMBER),
							jsonObj.getString(WEEKLY_NUMBER),
							jsonObj.getString(MONTHLY_NUMBER),
							jsonObj.getString(DAILY_COL_DESC),
							jsonObj.getString(WEEKLY_COL_DESC),
							jsonObj.getString(MONTHLY_COL_DESC),
							jsonObj.getString(DAILY_NUM_DESC),
							jsonObj.getString(WEEKLY_NUM_DESC),
							jsonObj.getString(MONTHLY_NUM_DESC),
							jsonObj.getString(DAILY_RASHI_DATE),
							jsonObj.getString(WEEKLY_RASHI_DATE),
							jsonObj.getString(MONTH_RASHI_DATE),
							jsonObj.getString(YEARLY_RASHI_DATE));
					// The stamp is today's date as formatted by Constants.DATE_FORMAT.
					// imageClickHandle compares that string with today's formatted date, so a
					// reading cached on one day counts as stale as soon as the formatted string
					// changes on the next day.
					SaveDateBasedOnDate rashi = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), rashiResponse);
					// The cache slot is chosen from the server's RashiName, not from "key2", so
					// the response decides which sign is stored.
					setRashiData(jsonObj.getString(RASHI_NAME), rashi);
				} catch (final JSONException e) {
					valueRN = null;
					Log.e(RashifalFragment.class.getSimpleName(), e.getMessage());
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		/**
		 * Case-insensitive match of the name against the twelve Constants.Rashi English names,
		 * storing under the matching RaftarDataController key. A name that matches none stores
		 * nothing, though valueRN is still set and navigation still happens.
		 */
		private void setRashiData(String rashiName, SaveDateBasedOnDate rashi) {
			if (Constants.Rashi.MESH.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MESH, rashi);
			} else if (Constants.Rashi.VRISHABH.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHABH, rashi);
			} else if (Constants.Rashi.MITHUN.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MITHUN, rashi);
			} else if (Constants.Rashi.KARK.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KARK, rashi);
			} else if (Constants.Rashi.SINGH.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.SINGH, rashi);
			} else if (Constants.Rashi.KANYA.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KANYA, rashi);
			} else if (Constants.Rashi.TULA.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.TULA, rashi);
			} else if (Constants.Rashi.VRISHCHIK.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHCHIK, rashi);
			} else if (Constants.Rashi.DHANU.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.DHANU, rashi);
			} else if (Constants.Rashi.MAKAR.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MAKAR, rashi);
			} else if (Constants.Rashi.KUMBH.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KUMBH, rashi);
			} else if (Constants.Rashi.MEEN.getEnglishName().equalsIgnoreCase(rashiName)) {
				RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MEEN, rashi);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the dialog and activity calls below
			// are allowed here.
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// Nothing to show without the sign's data, nor where to show it once detached.
			if (valueRN != null && isAdded())
				changeFragment(valueRN);
		}

	}

	/**
	 * Replaces the host activity with UserRashiActivity and passes the sign name as the
	 * "rashiName" extra. The host is finished and the slide animations are applied, replacing the
	 * system's default transition.
	 */
	private void changeFragment(String rashiName) {
        final Intent intent = new Intent(getActivity(),UserRashiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("rashiName", rashiName);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_up_out,R.anim.push_left_in);
	}

	/**
	 * First step of a fetch: shows the blocking progress dialog, obtains the access token, then
	 * builds the reading URL and starts GetRashi.
	 */
	class GetToken extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays up through both network calls until
			// GetRashi.onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance

			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh
					.makeServiceCall(
							"http://api.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY",
							1);

			// The response carries the access token, so it is not logged
			Log.d("Response: ", jsonStr != null ? "> token response received" : "> no response");

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// If the response lacks "token", the exception is only printed and tokenVal
					// keeps its earlier value, possibly null.
					tokenVal = jsonObj.getString(TOKEN);
				} catch (final JSONException e) {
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
			// "key2" is read here on the UI thread, after the network call, so it reflects the
			// most recent tile tap or retry.
			selectedRashi = preferences.getString("key2", null);
			// Picks the Constants.Rashi whose English name matches "key2" case-insensitively; its
			// getStartDate value is appended as the sign-specific query part. For example, with
			// "key2" set to the lowercase Mesh name, the MESH constant is chosen and the loop
			// stops.
			for (Constants.Rashi rashi : Constants.Rashi.values()) {
				if (rashi.getEnglishName().equalsIgnoreCase(selectedRashi)) {
					// When SettingsFragment.language is "h", the URL has no lang parameter;
					// otherwise "lang=en&" is prepended to the sign part.
					if ("h".equals(SettingsFragment.language)){
						 finalUrl = "http://api.example/astrologyapi_new/values?"
									+ rashi.getStartDate() + "&token=" + tokenVal;
					} else {
						finalUrl = "http://api.example/astrologyapi_new/values?lang=en&"
								+ rashi.getStartDate() + "&token=" + tokenVal;
					}
					
					break;
				}
			}
			// Only spaces are percent-encoded; other characters in the start-date part or the
			// token go into the URL unchanged.
			finalUrl = finalUrl.replace(" ", "%20");
			// Starting GetRashi from onPostExecute guarantees tokenVal and finalUrl are already
			// set when its background work reads them.
			new GetRashi().execute();
		}
	}
	
	/**
	 * Decides between the cache and the network. A null or stale entry starts GetToken when a
	 * network is available, and otherwise shows the retry dialog in the current language. A
	 * same-day entry opens the sign screen at once without any request.
	 */
	private void imageClickHandle(SaveDateBasedOnDate rashi, String rashiName) {
		if(rashi == null) {
			if (ConnectivityController.isNetworkAvailable(getActivity())) {
				new GetToken().execute();
			} else {
				if ("h".equals(SettingsFragment.language))
					showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE_HINDI[0], Constants.INTERNET_MESSAGE_HINDI[1]);
				else
					showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE[0], Constants.INTERNET_MESSAGE[1]);
			}			
		} else {
			// Freshness is a plain string equality on the formatted date, with no time-of-day
			// component: an entry stamped earlier today is fresh, and one stamped yesterday is
			// refetched.
			if(!rashi.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {	// Latest means checks between old date and current date
				if (ConnectivityController.isNetworkAvailable(getActivity())) {
					new GetToken().execute();
				} else {
					if ("h".equals(SettingsFragment.language)){
						showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE_HINDI[0], Constants.INTERNET_MESSAGE_HINDI[1]);
					} else {
						showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE[0], Constants.INTERNET_MESSAGE[1]);
					}					
				}
			} else {
				changeFragment(rashiName);
			}
		}
	}
	
	/**
	 * Builds a non-cancelable alert whose buttons are labelled by SettingsFragment.language; the
	 * "h" branch and the other branch behave identically apart from their text.
	 */
	private void showAlartDialog(Context context, String title,
			String message) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		if ("h".equals(SettingsFragment.language)) {
			alertDialog.setPositiveButton("पुन: प्रयास करें",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (ConnectivityController.isNetworkAvailable(getActivity())) {
								// The sign comes from "key2", which every tile listener commits
								// before imageClickHandle can reach this dialog. A null or stale
								// entry starts GetToken. A same-day entry only closes the dialog,
								// without navigating.
								final SaveDateBasedOnDate basedOnDate = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.valueOf(preferences.getString("key2", "").toUpperCase()));
								if(basedOnDate == null) {
									new GetToken().execute();
								} else {
									if(!basedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {	// Latest means checks between old date and current date
										new GetToken().execute();
									}
								}	
							} else {
								// Still offline: the same builder is shown again, creating a new
								// dialog, so the prompt repeats until the network returns or the
								// user cancels.
								alertDialog.show();
							}
						}
					});
			alertDialog.setNegativeButton("रद्द करें",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = preferences.edit();
							// Cancel overwrites "key3" with "fragment2" before closing the dialog;
							// nothing is fetched and no screen is opened.
							editor.putString("key3", "fragment2");
							editor.commit();
							dialog.cancel();
						}
					});
			// Shown here so the dialog appears only after both buttons are attached.
			alertDialog.show();
		} else {
			alertDialog.setPositiveButton("Try Again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (ConnectivityController.isNetworkAvailable(getActivity())) {
								// Same lookup as the other language branch: "key2" upper-cased
								// selects the cache key, and a null or stale entry starts a new
								// GetToken.
								final SaveDateBasedOnDate basedOnDate = RaftarDataController.getInstance(getActivity()).getAnyRashiBasedOnDate(RaftarDataController.key.valueOf(preferences.getString("key2", "").toUpperCase()));
								if(basedOnDate == null) {
									new GetToken().execute();
								} else {
									if(!basedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {	// Latest means checks between old date and current date
										new GetToken().execute();
									}
								}	
							} else {
								// Re-shows the builder's dialog while no network is available,
								// matching the other language branch.
								alertDialog.show();
							}
						}
					});
			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = preferences.edit();
							// Same as the other branch: "key3" becomes "fragment2" and the dialog
							// closes without starting a fetch.
							editor.putString("key3", "fragment2");
							editor.commit();
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}
}
