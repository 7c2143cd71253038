/*
 * Supplies the pages of a ViewPager in which each page shows three sign tiles, each with an image,
 * a name and a time text taken from parallel arrays at the page's position. Tapping a tile commits
 * the chosen sign under preference "key2". If RaftarDataController holds an entry for that sign
 * dated today, it opens UserRashiActivity at once; otherwise it starts the network chain. The
 * chain runs GetToken, whose onPostExecute builds finalUrl from the token and the sign, then
 * GetRashi, which parses the reply, caches it by date and opens the activity. The two tasks pass
 * data through adapter fields (tokenVal, finalUrl, valueRN, pDialog), so they must run in that
 * order; with no network, a retry dialog is shown instead.
 */
package com.renrenia.jyotish.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.UserRashiActivity;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.fragments.SettingsFragment;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.RashiResponse;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page count comes from rank alone, so every other array must hold at least rank.length
 * entries or instantiateItem indexes past its end.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * JSON field holding the token in the first response.
     */
    private static final String TOKEN = "token";
    /**
     * Field names read from the sign response; GetRashi needs every one of them, since getString
     * throws when any is absent and the whole entry is then dropped.
     */
    private static final String RASHI_NAME = "RashiName";
    private static final String DAILY_RASHI = "DailyRashi";
    private static final String WEEKLY_RASHI = "WeeklyRashi";
    private static final String MONTHLY_RASHI = "MonthlyRashi";
    private static final String YEARLY_RASHI = "YearlyRashi";
    private static final String DAILY_RASHI_LUCKY_COLOR = "DailyRashiLuckyColor";
    private static final String WEEKLY_RASHI_LUCKY_COLOR = "WeeklyRashiLuckyColor";
    private static final String MONTHLY_RASHI_LUCKYCOLOR = "MonthlyRashiLuckyColor";
    private static final String DAILY_RASHI_LUCKY_NUMBER = "DailyRashiLuckyNumber";
    private static final String WEEKLY_RASHI_LUCKY_NUMBER = "WeeklyRashiLuckyNumber";
    private static final String MONTHLY_RASHI_LUCKY_NUMBER = "MonthlyRashiLuckyNumber";
    private static final String DAILY_RASHI_LUCKYCOLOR_DESC = "DailyRashiLuckyColorDesc";
    private static final String WEEKLY_RASHI_LUCKYCOLOR_DESC = "WeeklyRashiLuckyColorDesc";
    private static final String MONTHLY_RASHI_LUCKYCOLOR_DESC = "MonthlyRashiLuckyColorDesc";
    private static final String DAILY_RASHI_LUCKYNUMBER_DESC = "DailyRashiLuckyNumberDesc";
    private static final String WEEKLY_RASHI_LUCKYNUMBER_DESC = "WeeklyRashiLuckyNumberDesc";
    private static final String MONTHLY_RASHI_LUCKYNUMBER_DESC = "MonthlyRashiLuckyNumberDesc";
    private static final String DAILY_RASHI_DATE = "DailyRashiDate";
    private static final String WEEKLY_RASHI_DATE = "WeeklyRashiDate";
    private static final String MONTHLY_RASHI_DATE = "MonthlyRashiDate";
    private static final String YEARLY_RASHI_DATE = "YearlyRashiDate";
    /**
     * Used for inflation, preferences, dialogs and starting activities; changeFragment casts it to
     * Activity, so it must be one.
     */
    private final Context context;
    /**
     * Only its length is used, as the page count.
     */
    private final String[] rank;
    /**
     * Image resource ids for the three tiles, indexed by page position.
     */
    private final int[] first;
    private final int[] second;
    private final int[] third;
    /**
     * Name and time texts for the three tiles, indexed by page position like the image arrays.
     */
    private final String[] FirstName;
    private final String[] SecondName;
    private final String[] ThirdName;
    private final String[] FirstTime;
    private final String[] SecondTime;
    private final String[] ThirdTime;
    /**
     * Overwritten on every instantiateItem call, so these only point at the page built last; the
     * click listeners capture position, not these fields.
     */
    private ImageView img1, img2, img3;
    private TextView txtname1, txtname2, txtname3, txttime1, txttime2, txttime3;
    private LinearLayout layout1, layout2, layout3;
    private LayoutInflater inflater;
    private View itemView;
    /**
     * Default shared preferences; "key2" carries the selected sign from the click to the retry
     * dialog and to GetToken.
     */
    private SharedPreferences preferences;
    private String selectedRashi;
    /**
     * Shown by GetToken and dismissed by GetRashi or by GetToken's failure path, so one dialog
     * spans both tasks.
     */
    private ProgressDialog pDialog;
    /**
     * Set by GetToken in the background and read in its onPostExecute on the main thread.
     */
    private String tokenVal;
    /**
     * Built by GetToken.onPostExecute and read by GetRashi; it keeps its value between taps, so a
     * tap whose sign matches nothing reuses the previous URL.
     */
    private String finalUrl;
    /**
     * Raw body of the sign response, logged as is.
     */
    private String jsonStr1;
    /**
     * Sign name from the last parsed response; reset to null on a parse failure, which keeps
     * GetRashi from opening the activity.
     */
    private String valueRN;


    /**
     * Stores the array references as given; nothing is copied or checked for equal length.
     */
    public ViewPagerAdapter(Context context, String[] rank, int[] first, int[] second,
                            int[] third, String[] FirstName, String[] SecondName,
                            String[] ThirdName, String[] FirstTime, String[] SecondTime, String[] ThirdTime) {
        this.context = context;
        this.rank = rank;
        this.first = first;
        this.second = second;
        this.third = third;
        this.FirstName = FirstName;
        this.SecondName = SecondName;
        this.ThirdName = ThirdName;
        this.FirstTime = FirstTime;
        this.SecondTime = SecondTime;
        this.ThirdTime = ThirdTime;


    }

    /**
     * One page per entry of rank.
     */
    @Override
    public int getCount() {
        return rank.length;
    }

    /**
     * Pages are keyed by the root view that instantiateItem returns; the cast requires that root
     * to be a RelativeLayout.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    /**
     * Builds the page at position, fills its three tiles from the arrays, adds it to the pager and
     * wires each tile to one sign per position. For positions 0 to 3, layout1 gives mesh, kark,
     * tula, makar; layout2 gives vrishabh, singh, vrishchik, kumbh; and layout3 gives mithun,
     * kanya, dhanu, meen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the pager's addView call below attaches the view.
        itemView = inflater.inflate(R.layout.data_in_slider, container, false);

        img1 = (ImageView) itemView.findViewById(R.id.imageViewmesh);
        img2 = (ImageView) itemView.findViewById(R.id.imageVrisb);
        img3 = (ImageView) itemView.findViewById(R.id.imageViewmithun);

        txtname1 = (TextView) itemView.findViewById(R.id.textViewmesh);
        txtname2 = (TextView) itemView.findViewById(R.id.textviewVrisb);
        txtname3 = (TextView) itemView.findViewById(R.id.textViewmithun);

        txttime1 = (TextView) itemView.findViewById(R.id.textViewmeshtime);
        txttime2 = (TextView) itemView.findViewById(R.id.textviewVrisbtime);
        txttime3 = (TextView) itemView.findViewById(R.id.textViewmithuntime);


        // The id-to-field mapping is rotated: layout2 is position1, layout3 is position2 and
        // layout1 is position3. The click cases below follow the fields, not the ids.
        layout2 = (LinearLayout) itemView.findViewById(R.id.position1);
        layout3 = (LinearLayout) itemView.findViewById(R.id.position2);
        layout1 = (LinearLayout) itemView.findViewById(R.id.position3);


        // All arrays are read at the same position, so they must stay parallel.
        img1.setImageResource(first[position]);
        img2.setImageResource(second[position]);
        img3.setImageResource(third[position]);


        txtname1.setText(FirstName[position]);
        txtname2.setText(SecondName[position]);
        txtname3.setText(ThirdName[position]);

        txttime1.setText(FirstTime[position]);
        txttime2.setText(SecondTime[position]);
        txttime3.setText(ThirdTime[position]);


        // The field is read later by the dialog buttons and by GetToken, so it must be set before
        // any tile can be clicked.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        ((ViewPager) container).addView(itemView);
        // One editor is shared by all three listeners of this page, and each commit writes
        // whatever has been put on it so far.
        final SharedPreferences.Editor editor = preferences.edit();
        // Each case writes the sign under "key2" and commits it before the cache check. GetToken
        // and the retry dialog read the sign back from preferences, not from a parameter.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Put before the switch, so it is committed only together with a matching case; at
                // a position above 3 it stays pending in the shared editor.
                editor.putString("key3", "mesh");
                // Only positions 0 to 3 have cases; a tile on a later page saves and opens
                // nothing.
                switch (position) {
                    case 0:
                        editor.putString("key2", "mesh");
                        editor.commit();
                        SaveDateBasedOnDate rashi = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.MESH);
                        // The cached entry counts as current only when its stored date string
                        // equals today formatted with Constants.DATE_FORMAT, the same format
                        // GetRashi stores with. For example, an entry saved earlier today opens
                        // the activity without a request. An entry from yesterday, or no entry at
                        // all, leads to showRashi.
                        if (rashi == null || !(rashi.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.MESH.getEnglishName());
                        }
                        break;

                    case 1:
                        editor.putString("key2", "kark");
                        editor.commit();
                        SaveDateBasedOnDate rashi1 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.KARK);
                        if (rashi1 == null || !(rashi1.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.KARK.getEnglishName());
                        }
                        break;

                    case 2:
                        editor.putString("key2", "tula");
                        editor.commit();
                        SaveDateBasedOnDate rashi2 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.TULA);
                        if (rashi2 == null || !(rashi2.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.TULA.getEnglishName());
                        }
                        break;

                    case 3:
                        editor.putString("key2", "makar");
                        editor.commit();
                        SaveDateBasedOnDate rashi3 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.MAKAR);
                        if (rashi3 == null || !(rashi3.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.MAKAR.getEnglishName());
                        }
                        break;

                }
            }
        });
        // Same flow as layout1, with the second set of signs.
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("key3", "mesh");
                switch (position) {
                    case 0:
                        editor.putString("key2", "vrishabh");
                        editor.commit();
                        SaveDateBasedOnDate rashi = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.VRISHABH);
                        if (rashi == null || !(rashi.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.VRISHABH.getEnglishName());
                        }
                        break;

                    case 1:
                        editor.putString("key2", "singh");
                        editor.commit();
                        SaveDateBasedOnDate rashi1 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.SINGH);
                        if (rashi1 == null || !(rashi1.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.SINGH.getEnglishName());
                        }
                        break;

                    case 2:
                        editor.putString("key2", "vrishchik");
                        editor.commit();
                        SaveDateBasedOnDate rashi2 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.VRISHCHIK);
                        if (rashi2 == null || !(rashi2.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.VRISHCHIK.getEnglishName());
                        }
                        break;

                    case 3:
                        editor.putString("key2", "kumbh");
                        editor.commit();
                        SaveDateBasedOnDate rashi3 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.KUMBH);
                        if (rashi3 == null || !(rashi3.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.KUMBH.getEnglishName());
                        }
                        break;

                }

            }
        });
        // Same flow again, with the third set of signs.
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("key3", "mesh");
                switch (position) {
                    case 0:
                        editor.putString("key2", "mithun");
                        editor.commit();
                        SaveDateBasedOnDate rashi = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.MITHUN);
                        if (rashi == null || !(rashi.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.MITHUN.getEnglishName());
                        }
                        break;

                    case 1:
                        editor.putString("key2", "kanya");
                        editor.commit();
                        SaveDateBasedOnDate rashi1 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.KANYA);
                        if (rashi1 == null || !(rashi1.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.KANYA.getEnglishName());
                        }
                        break;

                    case 2:
                        editor.putString("key2", "dhanu");
                        editor.commit();
                        SaveDateBasedOnDate rashi2 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.DHANU);
                        if (rashi2 == null || !(rashi2.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.DHANU.getEnglishName());
                        }
                        break;

                    case 3:
                        editor.putString("key2", "meen");
                        editor.commit();
                        SaveDateBasedOnDate rashi3 = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.MEEN);
                        if (rashi3 == null || !(rashi3.getDate().equals(Constants.DATE_FORMAT.format(new Date())))) {
                            showRashi();
                        } else {
                            changeFragment(Constants.Rashi.MEEN.getEnglishName());
                        }
                        break;

                }
            }
        });
        // The returned root is the key object later passed to isViewFromObject and destroyItem.
        return itemView;

    }

    /**
     * Removes the page root added in instantiateItem; the object must be that RelativeLayout for
     * the cast to hold.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

    /**
     * Opens UserRashiActivity with the sign name as the "rashiName" extra and finishes the current
     * activity. FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) together suppress
     * the transition animation, so the swap looks instant.
     */
    private void changeFragment(String rashiName) {
        Intent in = new Intent(context, UserRashiActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        in.putExtra("rashiName", rashiName);
        context.startActivity(in);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Shows a dialog with Hindi or English buttons depending on SettingsFragment.language. Retry
     * re-checks connectivity and restarts GetToken only when the cached entry for the sign in
     * "key2" is missing or not from today; if the device is still offline, it shows the same
     * builder again. Cancel writes "fragment2" under "key3".
     */
    private void showAlartDialog(final Context context, final String title, final String message) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Not cancelable, so only the two buttons close it.
        alertDialog.setCancelable(false);
        if ("h".equals(SettingsFragment.language)) {
            alertDialog.setPositiveButton("पुन: प्रयास करें", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityController.isNetworkAvailable(context)) {
                        // "key2" holds a lower-case sign such as "mesh"; upper-casing it gives the
                        // enum constant name, here MESH, for valueOf. An empty or unknown value
                        // makes valueOf throw IllegalArgumentException.
                        SaveDateBasedOnDate rashiBasedOnDate = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.valueOf(preferences.getString("key2", "").toUpperCase()));
                        if (rashiBasedOnDate == null) {
                            // A missing entry fetches, and so does one from an earlier day. An
                            // entry dated today matches neither branch, so the button only closes
                            // the dialog.
                            new GetToken().execute();
                        } else if (!rashiBasedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                            new GetToken().execute();
                        }

                    } else {
                        // Still offline: the same builder is shown again, creating a fresh dialog
                        // with the same buttons.
                        alertDialog.show();
                    }
                }
            });
        } else {
            // English variant, with the same behaviour as the Hindi button above.
            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityController.isNetworkAvailable(context)) {
                        SaveDateBasedOnDate rashiBasedOnDate = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(RaftarDataController.key.valueOf(preferences.getString("key2", "").toUpperCase()));
                        if (rashiBasedOnDate == null) {
                            new GetToken().execute();
                        } else if (!rashiBasedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                            new GetToken().execute();
                        }

                    } else {
                        alertDialog.show();
                    }
                }
            });
        }
        if ("h".equals(SettingsFragment.language)) {
            alertDialog.setNegativeButton("रद्द करें", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Replaces the "key3" value written by the tile click with "fragment2" before
                    // closing the dialog.
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("key3", "fragment2");
                    editor.commit();
                    dialog.cancel();
                }
            });

        } else {
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("key3", "fragment2");
                    editor.commit();
                    dialog.cancel();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Starts the token-then-data chain when a network is available. Otherwise it shows the retry
     * dialog with the message pair for the current language, using element 0 as the title and
     * element 1 as the message.
     */
    private void showRashi() {
        if (ConnectivityController.isNetworkAvailable(context)) {
            new GetToken().execute();
        } else if ("h".equals(SettingsFragment.language)) {
            showAlartDialog(context, Constants.INTERNET_MESSAGE_HINDI[0], Constants.INTERNET_MESSAGE_HINDI[1]);
        } else {
            showAlartDialog(context, Constants.INTERNET_MESSAGE[0], Constants.INTERNET_MESSAGE[1]);
        }
    }

    /**
     * First of the two chained tasks: fetches a token in the background, then on the main thread
     * builds finalUrl and starts GetRashi.
     */
    class GetToken extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up across both tasks; GetRashi dismisses it, or the catch in
            // onPostExecute does when no URL could be built.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "http://api.astrology.example/astrologyapi_new/values?" + "mid=YOUR_MID&key=YOUR_API_KEY";
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(url, 1);
            // The response carries the access token, so its body is not logged
            Log.d("Response: ", "> " + (jsonStr != null ? "received" : "null"));

            // A null result skips parsing and only logs.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A failed or unparsable reply leaves tokenVal as it was, and onPostExecute
                    // still goes on to build the URL.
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
            // Reads the sign committed by the tile click; null when nothing was ever stored.
            selectedRashi = preferences.getString("key2", null);
            // Build the data URL for the rashi saved under "key2"
            for (Constants.Rashi rashi : Constants.Rashi.values()) {
                // Matching ignores case against getEnglishName(), and the first match wins. Hindi
                // requests use the plain query, while other languages add lang=en. The
                // sign-specific part comes from getStartDate().
                if (rashi.getEnglishName().equalsIgnoreCase(selectedRashi)) {
                    if ("h".equals(SettingsFragment.language)) {
                        finalUrl = "http://api.astrology.example/astrologyapi_new/values?" + rashi.getStartDate() + "&token=" + tokenVal;

                    } else {
                        finalUrl = "http://api.astrology.example/astrologyapi_new/values?lang=en&" + rashi.getStartDate() + "&token=" + tokenVal;
                    }
                    break;
                }
            }
            try {
                // Spaces are encoded as %20 before the request. If finalUrl is still null because
                // no sign has matched on any run, replace throws NullPointerException. The catch
                // then dismisses the dialog and shows a toast instead of starting GetRashi.
                finalUrl = finalUrl.replace(" ", "%20");
                new GetRashi().execute();
            } catch (NullPointerException ex) {
                // Dismissed here because GetRashi, which normally dismisses it, never starts.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (!"h".equals(SettingsFragment.language)) {
                    Toast.makeText(context, "Data Not Available, Please try after sometime.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "संबंधित राशि का डेटा उपलब्ध नहीं हैं, कुछ समय के बाद जाँच करें।", Toast.LENGTH_SHORT).show();
                }

            }
        }


    }

    /**
     * Second task: fetches the sign data from finalUrl, caches it under today's date and opens the
     * activity for the returned sign.
     */
    class GetRashi extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            jsonStr1 = sh.makeServiceCall(finalUrl, 1);

            Log.d("Response: ", "> " + jsonStr1);

            if (jsonStr1 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr1);

                    // Read before the other fields, so a later missing field still reaches the
                    // catch, which resets valueRN to null.
                    valueRN = jsonObj.getString(RASHI_NAME);
                    RashiResponse rashiResponse = new RashiResponse(jsonObj.getString(RASHI_NAME), jsonObj.getString(DAILY_RASHI),
                            jsonObj.getString(WEEKLY_RASHI), jsonObj.getString(MONTHLY_RASHI), jsonObj.getString(YEARLY_RASHI), jsonObj.getString(DAILY_RASHI_LUCKY_COLOR),
                            jsonObj.getString(WEEKLY_RASHI_LUCKY_COLOR), jsonObj.getString(MONTHLY_RASHI_LUCKYCOLOR), jsonObj.getString(DAILY_RASHI_LUCKY_NUMBER),
                            jsonObj.getString(WEEKLY_RASHI_LUCKY_NUMBER), jsonObj.getString(MONTHLY_RASHI_LUCKY_NUMBER), jsonObj.getString(DAILY_RASHI_LUCKYCOLOR_DESC),
                            jsonObj.getString(WEEKLY_RASHI_LUCKYCOLOR_DESC), jsonObj.getString(MONTHLY_RASHI_LUCKYCOLOR_DESC), jsonObj.getString(DAILY_RASHI_LUCKYNUMBER_DESC),
                            jsonObj.getString(WEEKLY_RASHI_LUCKYNUMBER_DESC), jsonObj.getString(MONTHLY_RASHI_LUCKYNUMBER_DESC),
                            jsonObj.getString(DAILY_RASHI_DATE), jsonObj.getString(WEEKLY_RASHI_DATE), jsonObj.getString(MONTHLY_RASHI_DATE), jsonObj.getString(YEARLY_RASHI_DATE));
                    // Stamped with today's date in the same format the tile clicks compare
                    // against, so the entry is reused until the date string changes.
                    SaveDateBasedOnDate rashiBasedOnDate = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), rashiResponse);
                    // The cache key follows the name in the response, not the value in "key2".
                    setRashiData(jsonObj.getString(RASHI_NAME), rashiBasedOnDate);
                } catch (final JSONException e) {
                    valueRN = null;
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        /**
         * Maps the response name, ignoring case, to the matching cache key. A name that matches no
         * sign saves nothing, though valueRN still opens the activity.
         */
        private void setRashiData(String rashiName, SaveDateBasedOnDate rashiBasedOnDate) {
            if (Constants.Rashi.MESH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.MESH, rashiBasedOnDate);
            } else if (Constants.Rashi.VRISHABH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHABH, rashiBasedOnDate);
            } else if (Constants.Rashi.MITHUN.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.MITHUN, rashiBasedOnDate);
            } else if (Constants.Rashi.KARK.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.KARK, rashiBasedOnDate);
            } else if (Constants.Rashi.SINGH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.SINGH, rashiBasedOnDate);
            } else if (Constants.Rashi.KANYA.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.KANYA, rashiBasedOnDate);
            } else if (Constants.Rashi.TULA.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.TULA, rashiBasedOnDate);
            } else if (Constants.Rashi.VRISHCHIK.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.VRISHCHIK, rashiBasedOnDate);
            } else if (Constants.Rashi.DHANU.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.DHANU, rashiBasedOnDate);
            } else if (Constants.Rashi.MAKAR.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.MAKAR, rashiBasedOnDate);
            } else if (Constants.Rashi.KUMBH.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.KUMBH, rashiBasedOnDate);
            } else if (Constants.Rashi.MEEN.getEnglishName().equalsIgnoreCase(rashiName)) {
                RaftarDataController.getInstance(context).setAnyRashiBasedOnDate(RaftarDataController.key.MEEN, rashiBasedOnDate);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // GetRashi has no onPreExecute, so this dismisses the dialog GetToken showed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Without the sign's data the screen stays as it is.
            if (valueRN != null)
                changeFragment(valueRN);

        }


    }


}
