/*
 * Shows rashi data in four pager pages (daily, weekly, monthly and yearly), keeps the tab images
 * in step with the pager, and fetches fresh data from a remote service at most once per calendar
 * day. onCreateView reads the cached rashi entry from RaftarDataController. It calls makeAPICall
 * only when nothing is cached or the cached date string differs from today's. makeAPICall either
 * shows a retry dialog when offline or starts a chain of AsyncTasks: GetToken obtains a token and
 * builds two URLs, GetRashi fetches and caches the rashi data, and GetKaal fetches and caches the
 * kaal times and then reveals the content layout. The tasks pass data to one another only through
 * fields of this fragment (tokenVal, the two URLs, pDialog and the static value fields), so they
 * must run in that order.
 */
package com.renrenia.jyotish.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.adapter.Adapter;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.GetKaalResponse;
import com.renrenia.jyotish.model.RashiResponse;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four tab images and as the page-change listener of its own
 * pager, so taps and swipes both lead to the same tab-highlighting logic.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Holds the four pages; onClick and onPageSelected keep its current item and the highlighted
     * tab matched.
     */
    private ViewPager pager;
    /**
     * The four tab images, indexed 0 to 3 in the same order as the pager pages: tabs[i] is
     * highlighted when page i is shown.
     */
    private ImageView tabs[];
    /**
     * Content container that stays hidden until cached or freshly fetched data is available.
     */
    private RelativeLayout rlv;
    /**
     * GetToken sets tokenVal and embeds it into both URLs. finalRashiUrl and finalkaalurl are
     * built in GetToken.onPostExecute and read by GetRashi and GetKaal, so neither later task can
     * run before that step.
     */
    private String tokenVal, finalRashiUrl, finalkaalurl, jsonStr1;
    /**
     * Query fragment of the form date=<DateKey>/<Monthkey>, built in onCreateView. Because it is
     * static, every instance of this fragment shares it, and it holds the value from the most
     * recent onCreateView.
     */
    private static String dateValue;
    /**
     * JSON field names read from the service responses; the same strings also serve as keys of the
     * temporary kaal maps.
     */
    private static final String TOKEN = "token", CITY_NAME = "cityname", WEEKLY_RASHI = "WeeklyRashi", DAILY_RASHI = "DailyRashi", MONTHLY_RASHI = "MonthlyRashi", YEARLY_RASHI = "YearlyRashi", DAILY_COLOR = "DailyRashiLuckyColor",
            WEEKLY_COLOR = "WeeklyRashiLuckyColor", MONTHLY_COLOR = "MonthlyRashiLuckyColor", PUJA_END = "pujakalEndTime",
            DAILY_NUMBER = "DailyRashiLuckyNumber", WEEKLY_NUMBER = "WeeklyRashiLuckyNumber", MONTHLY_NUMBER = "MonthlyRashiLuckyNumber",
            PUJA_START = "pujakalStartTime", DAILY_COL_DESC = "DailyRashiLuckyColorDesc", WEEKLY_COL_DESC = "WeeklyRashiLuckyColorDesc", MONTHLY_COL_DESC = "MonthlyRashiLuckyColorDesc",
            DAILY_NUM_DESC = "DailyRashiLuckyNumberDesc", WEEKLY_NUM_DESC = "WeeklyRashiLuckyNumberDesc", MONTHLY_NUM_DESC = "MonthlyRashiLuckyNumberDesc",
            RASHI_NAME = "RashiName", ABHIJEET_END = "abhijitkalEndTime", RAHU_END = "rahukalEndTime", ABHIJEET_START = "abhijitkalStartTime",
            RAHU_START = "rahukalStartTime", CITY_NAME_HINDI = "citynameH", CITY_NAME_ENGLISH = "citynameE", DAILY_RASHI_DATE="DailyRashiDate",
            WEEKLY_RASHI_DATE="WeeklyRashiDate", MONTH_RASHI_DATE="MonthlyRashiDate", YEARLY_RASHI_DATE="YearlyRashiDate";
    /**
     * Static copies of response values, which the onPostExecute of GetKaal and GetKaalByLatLong
     * write into SharedPreferences. Because they are static, they outlive a single fragment
     * instance and hold whatever the last task set.
     */
    private static String valueRN, valueDR, valueWR, valueMR, valueYR, valueDRLC, valueWRLC, valueMRLC, valueDRLN, valueWRLN, valueMRLN, valueDRLCD, valueWRLCD,
            valueMRLCD, valueDRLND, valueWRLND, valueMRLND, valuepujaend, valuepujastart, valueabhistart, valueabhiend, valuerahuend, valuerahustart,
            kaalLatLong, cityNameH, cityNameE, cityName;
    /**
     * Kaal times and city names parsed by GetKaal or GetKaalByLatLong. In the lenient parse, any
     * field missing from the response keeps its earlier value, and that value is then cached.
     */
    private String abhijitStart, abhijitEnd, rahuStart, rahuEnd, pujaStart, pujaEnd, city, statebyShared, citybyShared;
    private boolean isGPSDialogShow;
    /**
     * The private MyPrefs store, opened in onCreateView; dialogs and task callbacks read and write
     * it, so it must be set before any of them run.
     */
    private SharedPreferences preferences;
    private Location location;
    /**
     * Created only in GetToken.onPreExecute and dismissed by the last task of the chain; GetKaal
     * and GetKaalByLatLong assume it already exists.
     */
    private ProgressDialog pDialog;

    /**
     * Builds the tab row and pager, selects the first tab, hides the content and reads the saved
     * date and location from MyPrefs. It then decides from the cached data whether a network
     * refresh is needed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        // The fixed size of four matches the four tab ids and the pages 0 to 3 that onClick and
        // onPageSelected handle.
        tabs = new ImageView[4];

        tabs[0] = (ImageView) rootView.findViewById(R.id.Imgdainik);
        tabs[1] = (ImageView) rootView.findViewById(R.id.ImgSaaptahik);
        tabs[2] = (ImageView) rootView.findViewById(R.id.ImgMaasik);
        tabs[3] = (ImageView) rootView.findViewById(R.id.ImgVaarshik);
        // Resets all four images to their unselected drawables first; tab 0 is then marked because
        // the pager starts on page 0.
        setTabs();

        // The "h" language setting uses one drawable family, and every other value uses the
        // daily/weekly/monthly/yearly family. The same test recurs wherever a tab is highlighted.
        if ("h".equals(SettingsFragment.language)) {
            tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
        } else {
            tabs[0].setBackgroundResource(R.drawable.daily_selected);
        }

        rlv = (RelativeLayout) rootView.findViewById(R.id.dainikLayout);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        tabs[2].setOnClickListener(this);
        tabs[3].setOnClickListener(this);


        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Pages are nested fragments managed by this fragment's child fragment manager; the second
        // argument is passed through unchanged.
        Adapter adapter = new Adapter(getChildFragmentManager(), "fromAPi");
        pager.setAdapter(adapter);
        // Swipes reach onPageSelected, which highlights the matching tab image.
        pager.setOnPageChangeListener(this);
        // Stays hidden until either the cache check below or the last fetch task shows it.
        rlv.setVisibility(View.GONE);


        preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Missing keys read as null. statebyShared and citybyShared go into the kaal URL by string
        // concatenation, so a null becomes the text "null" in the query.
        statebyShared = preferences.getString("Statekey", null);
        citybyShared = preferences.getString("CityValue", null);
        String month = preferences.getString("Monthkey", null);
        String date = preferences.getString("DateKey", null);
        // Example: DateKey "12" and Monthkey "08" give "date=12/08". A missing key concatenates as
        // the text null.
        dateValue = "date=" + date +"/"+ month;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("internet_key", "start");
        // commit writes synchronously on the calling thread, so the value is stored before the
        // fetch logic below runs.
        editor.commit();

        SaveDateBasedOnDate rashiData = RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate();

        // A null entry means nothing has been stored yet, or GetKaal cleared it after an
        // incomplete fetch.
        if (rashiData == null) {
            makeAPICall();
        } else {
            // Cached data counts as current only when its stored date string equals today's date
            // formatted with the same Constants.DATE_FORMAT. Any mismatch, such as an entry
            // written the day before, triggers a refresh.
            if (!rashiData.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                makeAPICall();
            } else {
                // The cache is current, so no request is made and the content is shown at once.
                rlv.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Puts every tab back to its unselected drawable. Callers then set one selected drawable, so
     * exactly one tab appears selected afterwards.
     */
    private void setTabs() {
        if ("h".equals(SettingsFragment.language)) {
            tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_unselected);
            tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_unselected);
            tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_unselected);
            tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_unselected);
        } else {
            tabs[0].setBackgroundResource(R.drawable.daily_unselected);
            tabs[1].setBackgroundResource(R.drawable.weekly_unselected);
            tabs[2].setBackgroundResource(R.drawable.monthly_unselected);
            tabs[3].setBackgroundResource(R.drawable.yearly_unselected);
        }
    }


    /**
     * Switches the pager to the tapped tab's page and highlights that tab. setCurrentItem also
     * fires onPageSelected when the page changes, and that repeats the same highlighting, so the
     * order of the two steps within each case does not change the result.
     */
    @Override
    public void onClick(View v) {
        // Clearing first makes the previously selected tab lose its highlight.
        setTabs();
        switch (v.getId()) {
            case R.id.Imgdainik:
                pager.setCurrentItem(0);
                if ("h".equals(SettingsFragment.language))
                    tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
                else
                    tabs[0].setBackgroundResource(R.drawable.daily_selected);
                break;
            case R.id.ImgSaaptahik:
                pager.setCurrentItem(1);
                if ("h".equals(SettingsFragment.language))
                    tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_selected);
                else
                    tabs[1].setBackgroundResource(R.drawable.weekly_selected);
                break;
            case R.id.ImgMaasik:
                if ("h".equals(SettingsFragment.language))
                    tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_selected);
                else
                    tabs[2].setBackgroundResource(R.drawable.monthly_selected);
                pager.setCurrentItem(2);
                break;
            case R.id.ImgVaarshik:
                pager.setCurrentItem(3);
                if ("h".equals(SettingsFragment.language))
                    tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_selected);
                else
                    tabs[3].setBackgroundResource(R.drawable.yearly_selected);
                break;
        }
    }


    /**
     * Required by ViewPager.OnPageChangeListener; tab highlighting does not need scroll offsets.
     */
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Keeps the tab row in step with swipes: page index i highlights tabs[i]. An index outside 0
     * to 3 leaves every tab unselected after setTabs.
     */
    @Override
    public void onPageSelected(int i) {
        // Clears the old highlight before the new one is set.
        setTabs();
        if (i == 0) {
            if ("h".equals(SettingsFragment.language))
                tabs[0].setBackgroundResource(R.drawable.dainik_rashifal_tab_selected);
            else
                tabs[0].setBackgroundResource(R.drawable.daily_selected);

        } else if (i == 1) {
            if ("h".equals(SettingsFragment.language))
                tabs[1].setBackgroundResource(R.drawable.saaptahik_rashifal_tab_selected);
            else
                tabs[1].setBackgroundResource(R.drawable.weekly_selected);

        } else if (i == 2) {
            if ("h".equals(SettingsFragment.language))
                tabs[2].setBackgroundResource(R.drawable.maasik_rashifal_tab_selected);
            else
                tabs[2].setBackgroundResource(R.drawable.monthly_selected);

        } else if (i == 3) {
            if ("h".equals(SettingsFragment.language))
                tabs[3].setBackgroundResource(R.drawable.vaarshik_rashifal_tab_selected);
            else
                tabs[3].setBackgroundResource(R.drawable.yearly_selected);

        }
    }

    /**
     * Required by the listener interface; scroll state changes need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Shows a dialog with only a title and a message and no buttons. Touching outside does not
     * close it, but back still does, since it stays cancelable.
     */
    private void showAlertDialog(Context context, String title, String message,
                                 Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Finds the framework's action_bar_container view in the given activity. It then reads that
     * view's private mTabContainer field through reflection to show or hide the action bar's tab
     * strip.
     */
    public static void setActionBarNavigationVisibility(Activity a,
                                                        boolean visible) {
        int actionViewResId = Resources.getSystem().getIdentifier(
                "action_bar_container", "id", "android");

        View container = a.findViewById(actionViewResId);
        try {
            // getDeclaredField throws when the field does not exist. That case, a missing
            // container view and any access failure all reach the catch below and are only logged.
            Field mTabContainerField = container.getClass().getDeclaredField(
                    "mTabContainer");
            if (mTabContainerField != null) {
                // The field is private, so access checks must be turned off before it can be read.
                mTabContainerField.setAccessible(true);
                View tabContainer = (View) mTabContainerField.get(container);
                // A null tab container means there is no tab strip to change, so nothing happens.
                if (tabContainer != null)
                    tabContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Log.e(MainFragment.class.getSimpleName(), e.getMessage());
        }
    }


    /**
     * Offline dialog with a retry button and a cancel button; because it is not cancelable, back
     * cannot dismiss it. Retry checks connectivity and the daily cache again before calling
     * makeAPICall. While the device is still offline, retry shows the same builder again, so the
     * user stays in this loop until connected or cancels.
     */
    private void showAlartDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        // Language "h" gets the escaped button labels; the listener logic in both branches is the
        // same.
        if ("h".equals(SettingsFragment.language)) {
            alertDialog.setPositiveButton("\u092a\u0941\u0928: \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (ConnectivityController
                                    .isNetworkAvailable(getActivity())) {
                                // Runs the same null-or-not-today test as onCreateView. When the
                                // cache is already current, retry only closes the dialog without
                                // fetching.
                                SaveDateBasedOnDate rashiDate = RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate();

                                if (rashiDate == null) {
                                    makeAPICall();
                                } else {
                                    if (!rashiDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                                        makeAPICall();
                                    }
                                }
                            } else {
                                // Still offline: builds and shows a new dialog from the same
                                // builder, with the same buttons.
                                alertDialog.show();
                            }
                        }
                    });
            alertDialog.setNegativeButton("\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; nothing is fetched.
                            dialog.cancel();
                        }
                    });
            alertDialog.show();

        } else {
            alertDialog.setPositiveButton("Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (ConnectivityController
                                    .isNetworkAvailable(getActivity())) {
                                SaveDateBasedOnDate rashiData = RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate();

                                if (rashiData == null) {
                                    makeAPICall();
                                } else {
                                    if (!rashiData.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                                        makeAPICall();
                                    }
                                }
                            } else {
                                alertDialog.show();
                            }
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        }

    }


    /**
     * Returns the last fix from whichever of the GPS and network providers are enabled, preferring
     * the more accurate one. It returns null when neither provider is enabled or neither has a
     * fix.
     */
    private Location getLastKnownLocation() {
        Location l=null;
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location gpsLoc=null,networkLoc=null;
        if(isGPSEnabled)
            gpsLoc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(isNetworkEnabled)
            networkLoc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(gpsLoc!=null && networkLoc!=null){
            // getAccuracy is a radius in meters, so the smaller value wins: GPS at 8 and network
            // at 40 selects GPS. A tie also selects GPS.
            if(gpsLoc.getAccuracy()<=networkLoc.getAccuracy())
                l = gpsLoc;
            else
                l = networkLoc;
        }else{
            // When only one fix is available, that one is used regardless of its accuracy.
            if(gpsLoc!=null)
                l = gpsLoc;
            else if(networkLoc!=null)
                l= networkLoc;
            else
                l= null;
        }
        return l;
    }

    /**
     * Asks the user to turn on location access. Settings opens the system location settings
     * screen; Ignore starts makeAPICall and stores ikey = 1 in MyPrefs.
     */
    private void showAlertDialogForGPS(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Setting Dialog Title
        TextView txt=new TextView(getActivity());
        // A custom TextView title gives centered text at a chosen size and padding instead of the
        // default dialog title.
        txt.setText("Location services Disabled");
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(20);
        txt.setPadding(10, 20, 10, 20);
        alertDialogBuilder.setCustomTitle(txt);

        // Setting Dialog Message
        alertDialogBuilder.setMessage("Sky Chart needs to access your location.Please turn on location access.");
        alertDialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This button only opens the settings screen and starts no fetch.
                Intent intentSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentSettings);
            }
        });

        alertDialogBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                makeAPICall();
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is written synchronously with commit, after the fetch has been started.
                editor.putInt("ikey", 1);
                editor.commit();
            }
        });

        // Showing Alert Message

        Dialog alertDialog = alertDialogBuilder.create();
        // Touching outside does not close it, but back still cancels it because setCancelable is
        // left at its default.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }


    /**
     * First step of the fetch chain. It shows a non-cancelable progress dialog and requests a
     * token on a background thread. It then builds the rashi and kaal URLs on the main thread and
     * starts GetRashi.
     */
    class GetToken extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Not cancelable, so it stays up until the last task of the chain dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            String url = "http://api.astro-service.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY";

            // Every request in this chain passes mode 1 to ServiceHandler; GetKaalByLatLong passes
            // 2.
            String jsonStr = sh.makeServiceCall(url, 1);

            // The response carries the access token, so only its presence is logged
            Log.d("Response: ", "> " + (jsonStr != null ? "received" : "null"));

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // On a parse failure or a null response, tokenVal keeps its previous value
                    // (null on a new fragment), and onPostExecute still builds the URLs and
                    // continues the chain.
                    tokenVal = jsonObj.getString(TOKEN);

                } catch (JSONException e) {
                    Log.e(MainFragment.class.getSimpleName(), e.getMessage());
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the URL fields are set before GetRashi
         * starts from here.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Language "h" omits the lang parameter, and any other value adds lang=en. Example:
            // dateValue "date=12/08" and token "abc" give the query lang=en&date=12/08&token=abc.
            if ("h".equals(SettingsFragment.language)) {

                finalRashiUrl = "http://api.astro-service.example/astrologyapi_new/values?" + dateValue + "&token=" + tokenVal;
            } else {
                finalRashiUrl = "http://api.astro-service.example/astrologyapi_new/values?lang=en&" + dateValue + "&token=" + tokenVal;
            }
            // Only spaces are escaped, so "a b" becomes "a%20b"; other reserved characters pass
            // through unchanged.
            finalRashiUrl = finalRashiUrl.replace(" ", "%20");
            // State and city come from the Statekey and CityValue preferences read in
            // onCreateView.
            finalkaalurl = "http://api.astro-service.example/astrologyapi_new/values?state="+statebyShared+"&city="+citybyShared+"&token=" + tokenVal;
            finalkaalurl = finalkaalurl.replace(" ", "%20");
            new GetRashi().execute();
        }
    }


    /**
     * Second step of the chain. It fetches the rashi response and caches it under today's date,
     * both as the current entry and under the key that matches its RashiName. It then always
     * starts GetKaal, whether or not this fetch succeeded.
     */
    class GetRashi extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            jsonStr1 = sh.makeServiceCall(finalRashiUrl, 1);

            Log.d("Response: ", "> " + jsonStr1);

            if (jsonStr1 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr1);
                    // getString throws JSONException for any of these 21 fields that is absent, so
                    // a response missing even one of them caches nothing.
                    RashiResponse rashi = new RashiResponse(jsonObj.getString(RASHI_NAME), jsonObj.getString(DAILY_RASHI), jsonObj.getString(WEEKLY_RASHI), jsonObj.getString(MONTHLY_RASHI), jsonObj.getString(YEARLY_RASHI), jsonObj.getString(DAILY_COLOR), jsonObj.getString(WEEKLY_COLOR), jsonObj.getString(MONTHLY_COLOR), jsonObj.getString(DAILY_NUMBER), jsonObj.getString(WEEKLY_NUMBER), jsonObj.getString(MONTHLY_NUMBER), jsonObj.getString(DAILY_COL_DESC), jsonObj.getString(WEEKLY_COL_DESC), jsonObj.getString(MONTHLY_COL_DESC), jsonObj.getString(DAILY_NUM_DESC), jsonObj.getString(WEEKLY_NUM_DESC), jsonObj.getString(MONTHLY_NUM_DESC), jsonObj.getString(DAILY_RASHI_DATE), jsonObj.getString(WEEKLY_RASHI_DATE), jsonObj.getString(MONTH_RASHI_DATE), jsonObj.getString(YEARLY_RASHI_DATE));

                    // The entry is stamped with today's date string; onCreateView and makeAPICall
                    // compare against it to skip refetching later the same day.
                    SaveDateBasedOnDate rashiData = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), rashi);

                    setRashiData(jsonObj.getString(RASHI_NAME), rashiData);
                } catch (JSONException e) {
                    Log.e(MainFragment.class.getSimpleName(), e.getMessage());
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

            return null;

        }

        /**
         * Stores the data as the current rashi entry. When RashiName matches one of the
         * Constants.Rashi English names, ignoring case, it also stores it under the matching
         * RaftarDataController key. Example: a name equal to MESH's English name in any letter
         * case also writes the MESH key. A name that matches none is stored only as the current
         * entry.
         */
        private void setRashiData(String rashiName, SaveDateBasedOnDate rashiData) {
            RaftarDataController.getInstance(getActivity()).setRashiBasedOnDate(rashiData);

            if (Constants.Rashi.MESH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MESH, rashiData);
            } else if (Constants.Rashi.VRISHABH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHABH, rashiData);
            } else if (Constants.Rashi.MITHUN.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MITHUN, rashiData);
            } else if (Constants.Rashi.KARK.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KARK, rashiData);
            } else if (Constants.Rashi.SINGH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.SINGH, rashiData);
            } else if (Constants.Rashi.KANYA.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KANYA, rashiData);
            } else if (Constants.Rashi.TULA.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.TULA, rashiData);
            } else if (Constants.Rashi.VRISHCHIK.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHCHIK, rashiData);
            } else if (Constants.Rashi.DHANU.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.DHANU, rashiData);
            } else if (Constants.Rashi.MAKAR.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MAKAR, rashiData);
            } else if (Constants.Rashi.KUMBH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.KUMBH, rashiData);
            } else if (Constants.Rashi.MEEN.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(getActivity()).setAnyRashiBasedOnDate(RaftarDataController.key.MEEN, rashiData);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Chained here so that GetKaal starts only after the rashi cache has been written.
            new GetKaal().execute();
        }
    }


    /**
     * Last step of the chain. It fetches the kaal times and city names for the saved state and
     * city and caches them under today's date. It then dismisses the progress dialog, writes the
     * static values to MyPrefs, and either shows the content or resets the rashi cache.
     */
    class GetKaal extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            String jsonStr = sh.makeServiceCall(finalkaalurl, 1);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Strict pass: every field must be present. At the first missing field the
                    // catch block below takes over, and the fields already assigned here keep
                    // their new values.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    abhijitStart = jsonObj.getString(ABHIJEET_START);
                    abhijitEnd = jsonObj.getString(ABHIJEET_END);
                    rahuStart = jsonObj.getString(RAHU_START);
                    rahuEnd = jsonObj.getString(RAHU_END);
                    pujaStart = jsonObj.getString(PUJA_START);
                    pujaEnd = jsonObj.getString(PUJA_END);
                    cityName = jsonObj.getString(CITY_NAME);
                    cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
                    cityNameH = jsonObj.getString(CITY_NAME_HINDI);

                    HashMap<String, String> kaal = new HashMap<String, String>();

                    kaal.put(ABHIJEET_START, abhijitStart);
                    kaal.put(ABHIJEET_END, abhijitEnd);
                    kaal.put(RAHU_START, rahuStart);
                    kaal.put(RAHU_END, rahuEnd);
                    kaal.put(PUJA_START, pujaStart);
                    kaal.put(PUJA_END, pujaEnd);

                    valueabhistart = kaal.get(ABHIJEET_START);
                    valueabhiend = kaal.get(ABHIJEET_END);
                    valuerahustart = kaal.get(RAHU_START);
                    valuerahuend = kaal.get(RAHU_END);
                    valuepujastart = kaal.get(PUJA_START);
                    valuepujaend = kaal.get(PUJA_END);
                } catch (JSONException e) {
                    Log.e(MainFragment.class.getSimpleName(), e.getMessage());
                    // Lenient pass: parses the response again and reads each field on its own, so
                    // a missing field is logged and skipped while the others are still taken. The
                    // puja fields are not read again here and keep whatever the strict pass or an
                    // earlier run set.
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonStr);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                        // The response is not valid JSON at all: nothing is cached and this method
                        // ends here, though onPostExecute still runs.
                        return null;
                    }
                    try {
                        abhijitStart = jsonObj.getString(ABHIJEET_START);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        abhijitEnd = jsonObj.getString(ABHIJEET_END);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        rahuStart = jsonObj.getString(RAHU_START);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        rahuEnd = jsonObj.getString(RAHU_END);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityName = jsonObj.getString(CITY_NAME);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityNameH = jsonObj.getString(CITY_NAME_HINDI);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }

                    // In this path only the abhijit and rahu values are copied into the static
                    // fields; the puja copies keep their earlier values.
                    HashMap<String, String> kaal = new HashMap<String, String>();

                    kaal.put(ABHIJEET_START, abhijitStart);
                    kaal.put(ABHIJEET_END, abhijitEnd);
                    kaal.put(RAHU_START, rahuStart);
                    kaal.put(RAHU_END, rahuEnd);

                    valueabhistart = kaal.get(ABHIJEET_START);
                    valueabhiend = kaal.get(ABHIJEET_END);
                    valuerahustart = kaal.get(RAHU_START);
                    valuerahuend = kaal.get(RAHU_END);
                }

                // Reached after either pass, so the cached entry may mix fresh fields with values
                // left from an earlier response, or with nulls.
                GetKaalResponse getKaalResponse = new GetKaalResponse(abhijitStart, abhijitEnd, rahuStart, rahuEnd, pujaStart, pujaEnd, cityName, cityNameE, cityNameH);
                SaveDateBasedOnDate kaalTime = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), getKaalResponse);
                // Stamped with today's date, just like the rashi entry.
                RaftarDataController.getInstance(getActivity()).setKaalBasedOnDate(kaalTime);
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // pDialog is non-null only because GetToken started this chain.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Reads CityValue again, so cityByLocation mirrors the saved city.
            String city = preferences.getString("CityValue", null);

            SharedPreferences.Editor editor = preferences.edit();

            // Writes each static value field to MyPrefs under its Key name; putString with a null
            // value removes that key instead of storing it.
            editor.putString("KeyRashiName", valueRN);
            editor.putString("cityByLocation", city);
            editor.putString("KeyRashiDescDaily", valueDR);
            editor.putString("KeyRashiDescWeek", valueWR);
            editor.putString("KeyRashiDescMonth", valueMR);
            editor.putString("KeyRAshiDescYear", valueYR);
            editor.putString("KeyDRLC", valueDRLC);
            editor.putString("KeyWRLC", valueWRLC);
            editor.putString("KeyMRLC", valueMRLC);
            editor.putString("KeyDRLN", valueDRLN);
            editor.putString("KeyWRLN", valueWRLN);
            editor.putString("KeyMRLN", valueMRLN);
            editor.putString("KeyDRLCD", valueDRLCD);
            editor.putString("KeyWRLCD", valueWRLCD);
            editor.putString("KeyMRLCD", valueMRLCD);
            editor.putString("KeyDRLND", valueDRLND);
            editor.putString("KeyWRLND", valueWRLND);
            editor.putString("KeyMRLND", valueMRLND);
            editor.putString("KeyRS", valuerahustart);
            editor.putString("KeyRE", valuerahuend);
            editor.putString("KeyAS", valueabhistart);
            editor.putString("KeyAE", valueabhiend);
            editor.putString("KeyPS", valuepujastart);
            editor.putString("KeyPE", valuepujaend);
            // commit finishes the write synchronously before the visibility check below.
            editor.commit();
            // Shows the content only when the controller returns both a current rashi entry and
            // kaal data. Otherwise it clears the rashi entry, so the next onCreateView finds a
            // null cache and fetches again.
            if (RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate() != null && RaftarDataController.getInstance(getActivity()).getKaalBasedOnState() != null)
                rlv.setVisibility(View.VISIBLE);
            else
                RaftarDataController.getInstance(getActivity()).clearRashiBasedOnDate();
        }

    }


    /**
     * Entry point for fetching. When offline, it shows the retry dialog, using indexes 0 and 1 of
     * the language-specific message array as title and message. When online, it starts GetToken
     * only if the cache is null or not from today, so a current cache makes this call do nothing.
     */
    private void makeAPICall() {
        if (!ConnectivityController.isNetworkAvailable(getActivity())) {
            if ("h".equals(SettingsFragment.language))
                showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE_HINDI[0], Constants.INTERNET_MESSAGE_HINDI[1]);
            else
                showAlartDialog(getActivity(), Constants.INTERNET_MESSAGE[0], Constants.INTERNET_MESSAGE[1]);

        } else {
            // Retry and Ignore reach this method directly, so the freshness test is repeated here
            // rather than relying on the caller.
            SaveDateBasedOnDate rashiData = RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate();

            if (rashiData == null) {
                new GetToken().execute();
            } else {
                if (!rashiData.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                    new GetToken().execute();
                }
            }
        }

    }

    /**
     * Same parsing, caching and finishing steps as GetKaal. It requests the kaalLatLong URL with
     * mode 2 and writes the city field as cityByLocation instead of reading CityValue again.
     */
    class GetKaalByLatLong extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            String jsonStr = sh.makeServiceCall(kaalLatLong, 2);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    abhijitStart = jsonObj.getString(ABHIJEET_START);
                    abhijitEnd = jsonObj.getString(ABHIJEET_END);
                    rahuStart = jsonObj.getString(RAHU_START);
                    rahuEnd = jsonObj.getString(RAHU_END);
                    pujaStart = jsonObj.getString(PUJA_START);
                    pujaEnd = jsonObj.getString(PUJA_END);
                    cityName = jsonObj.getString(CITY_NAME);
                    cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
                    cityNameH = jsonObj.getString(CITY_NAME_HINDI);

                    HashMap<String, String> kaal = new HashMap<String, String>();

                    abhijitStart = jsonObj.getString(ABHIJEET_START);
                    abhijitEnd = jsonObj.getString(ABHIJEET_END);
                    rahuStart = jsonObj.getString(RAHU_START);
                    rahuEnd = jsonObj.getString(RAHU_END);
                    pujaStart = jsonObj.getString(PUJA_START);
                    pujaEnd = jsonObj.getString(PUJA_END);

                    kaal.put(ABHIJEET_START, abhijitStart);
                    kaal.put(ABHIJEET_END, abhijitEnd);
                    kaal.put(RAHU_START, rahuStart);
                    kaal.put(RAHU_END, rahuEnd);
                    kaal.put(PUJA_START, pujaStart);
                    kaal.put(PUJA_END, pujaEnd);

                    valueabhistart = kaal.get(ABHIJEET_START);
                    valueabhiend = kaal.get(ABHIJEET_END);
                    valuerahustart = kaal.get(RAHU_START);
                    valuerahuend = kaal.get(RAHU_END);
                    valuepujastart = kaal.get(PUJA_START);
                    valuepujaend = kaal.get(PUJA_END);
                } catch (JSONException e) {
                    // Same lenient fallback as GetKaal: each field is read on its own, and the
                    // puja fields are left as they were.
                    Log.e(MainFragment.class.getSimpleName(), e.getMessage());
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonStr);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                        return null;
                    }
                    try {
                        abhijitStart = jsonObj.getString(ABHIJEET_START);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        abhijitEnd = jsonObj.getString(ABHIJEET_END);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        rahuStart = jsonObj.getString(RAHU_START);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        rahuEnd = jsonObj.getString(RAHU_END);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityName = jsonObj.getString(CITY_NAME);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityNameE = jsonObj.getString(CITY_NAME_ENGLISH);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }
                    try {
                        cityNameH = jsonObj.getString(CITY_NAME_HINDI);
                    } catch (JSONException ex) {
                        Log.e(MainFragment.class.getSimpleName(), ex.getMessage());
                    }

                    HashMap<String, String> kaal = new HashMap<String, String>();

                    kaal.put(ABHIJEET_START, abhijitStart);
                    kaal.put(ABHIJEET_END, abhijitEnd);
                    kaal.put(RAHU_START, rahuStart);
                    kaal.put(RAHU_END, rahuEnd);

                    valueabhistart = kaal.get(ABHIJEET_START);
                    valueabhiend = kaal.get(ABHIJEET_END);
                    valuerahustart = kaal.get(RAHU_START);
                    valuerahuend = kaal.get(RAHU_END);
                }

                // Cached under today's date whichever pass ran, like the entry in GetKaal.
                GetKaalResponse getKaalResponse = new GetKaalResponse(abhijitStart, abhijitEnd, rahuStart, rahuEnd, pujaStart, pujaEnd, cityName, cityNameE, cityNameH);
                SaveDateBasedOnDate kaalTime = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), getKaalResponse);
                RaftarDataController.getInstance(getActivity()).setKaalBasedOnDate(kaalTime);
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Like GetKaal, this assumes pDialog was already created by GetToken.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("KeyRashiName", valueRN);
            // Uses the city field rather than reading the CityValue preference.
            editor.putString("cityByLocation", city);
            editor.putString("KeyRashiDescDaily", valueDR);
            editor.putString("KeyRashiDescWeek", valueWR);
            editor.putString("KeyRashiDescMonth", valueMR);
            editor.putString("KeyRAshiDescYear", valueYR);
            editor.putString("KeyDRLC", valueDRLC);
            editor.putString("KeyWRLC", valueWRLC);
            editor.putString("KeyMRLC", valueMRLC);
            editor.putString("KeyDRLN", valueDRLN);
            editor.putString("KeyWRLN", valueWRLN);
            editor.putString("KeyMRLN", valueMRLN);
            editor.putString("KeyDRLCD", valueDRLCD);
            editor.putString("KeyWRLCD", valueWRLCD);
            editor.putString("KeyMRLCD", valueMRLCD);
            editor.putString("KeyDRLND", valueDRLND);
            editor.putString("KeyWRLND", valueWRLND);
            editor.putString("KeyMRLND", valueMRLND);
            editor.putString("KeyRS", valuerahustart);
            editor.putString("KeyRE", valuerahuend);
            editor.putString("KeyAS", valueabhistart);
            editor.putString("KeyAE", valueabhiend);
            editor.putString("KeyPS", valuepujastart);
            editor.putString("KeyPE", valuepujaend);
            editor.commit();
            // Same rule as GetKaal: the content is shown only when both cached parts are present;
            // otherwise the rashi entry is cleared so the next load fetches again.
            if (RaftarDataController.getInstance(getActivity()).getRashiBasedOnDate() != null && RaftarDataController.getInstance(getActivity()).getKaalBasedOnState() != null)
                rlv.setVisibility(View.VISIBLE);
            else
                RaftarDataController.getInstance(getActivity()).clearRashiBasedOnDate();
        }

    }


}
