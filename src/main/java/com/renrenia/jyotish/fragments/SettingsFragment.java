/*
 * Shows a form for changing the stored birth details (day, month, year, state, city) and the
 * Hindi/English choice, starting from values in the "MyPrefs" SharedPreferences. The state list
 * comes from a per-day cache in RaftarDataController or from the network. GetToken first fetches a
 * token and the server's year, then starts GetStateName or GetCity according to its apiName. Those
 * tasks parse JSON arrays and bind pick-lists to the state or city button. Saving validates the
 * date, writes the preferences, clears content caches and restarts UserRashiActivity. The tasks
 * share data through fields such as tokenVal, the URL strings, selectedState, strArrayCity and
 * pDialog, and the flags flag and setting tell the offline alert's retry which action to repeat.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.jyotish.Handler.ServiceHandler;
import com.renrenia.jyotish.R;
import com.renrenia.jyotish.UserRashiActivity;
import com.renrenia.jyotish.controlers.ConnectivityController;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.model.Constants;
import com.renrenia.jyotish.model.MonthEnum;
import com.renrenia.jyotish.model.SaveDateBasedOnDate;
import com.renrenia.jyotish.utils.HttpClientUtil;

import java.io.IOException;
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

public class SettingsFragment extends Fragment {

    /**
     * These names only choose which request GetToken starts after it gets the token.
     */
    private final String STATE_API_NAME = "state api", CITY_API_NAME = "city api";
    /**
     * Day strings "1" to "31", filled in onCreateView and offered for every month; impossible days
     * such as 31 April are caught only when the form is saved.
     */
    private String[] date;
    /**
     * Holds 100 year strings written by setYear, oldest first. They come from the stored
     * "currentYear" and are rebuilt when GetToken reads a year from the server.
     */
    private final String[] year = new String[100];
    /**
     * Shared by the three tasks: GetToken.onPreExecute creates and shows it, and GetStateName or
     * GetCity dismisses it in onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the form keys DateKey, Monthkey (English month name), YearKey, Statekey and CityValue,
     * plus "lang" and the server year under "currentYear".
     */
    private SharedPreferences preferences;
    /**
     * tokenVal is written by GetToken on its worker thread and read by the URL builders
     * afterwards. stateByShared is the state saved when the form opened, and selectedState is the
     * state whose cities are requested next.
     */
    private String tokenVal, urlStates, finalUrlCity, stateByShared, selectedState, cityInList, yearInList, dateInList,
            monthInlist;
    private ListView listView;
    private Button btnDate, btnMonth, btnYear, btnState, btnCity;
    /**
     * These flags choose what the retry button of showAlartDialog repeats: flag true fetches
     * cities, setting true repeats the save, and both false fetch the state list. Each offline
     * branch that sets one also clears the other.
     */
    private boolean flag = false, setting = false;
    /**
     * Replaced as a whole by GetCity after each successful parse. If a fetch or parse fails, the
     * previous list stays in place.
     */
    private String[] strArrayCity = {};

    private static final String ACCEPT_TYPE = "text/json";
    /**
     * Name of the query parameter that carries tokenVal in the state and city URLs.
     */
    private static final String TOKEN = "token";

    /**
     * Static, so the choice is shared across instances and screens. "h" selects Hindi text, and
     * any other value, null included, selects English. The save button sets it to "e" or "h".
     */
    public static String language;

    /**
     * Fragments are recreated through a public no-argument constructor, so it must stay present
     * and empty.
     */
    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, container, false);

        btnDate = (Button) rootView.findViewById(R.id.buttonDate);
        btnMonth = (Button) rootView.findViewById(R.id.buttonMonth);
        btnYear = (Button) rootView.findViewById(R.id.buttonYear);
        btnState = (Button) rootView.findViewById(R.id.buttonState);
        btnCity = (Button) rootView.findViewById(R.id.buttonCity);
        Button btnSave = (Button) rootView.findViewById(R.id.buttonSave);
        final CheckBox btnLang = (CheckBox) rootView.findViewById(R.id.buttonLang);
        TextView description = (TextView) rootView.findViewById(R.id.deceription);

        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        // Fills slot i-1 with the text of i, so date[0] is "1" and date[30] is "31".
        date = new String[31];
        for (int i = 1; i <= date.length; i++) {
            date[i - 1] = String.valueOf(i);
        }

        if ("h".equals(language)) {
            description
                    .setText("जन्म  तिथि, स्थान आदि बदलने हेतु निम्नलिखित \nविवरण प्रदान करें।");
        } else {
            description
                    .setText("To change date, place of birth fill\nthe form below. ");
        }

        // The cached state list is reused only when its stored date string equals today's date in
        // Constants.DATE_FORMAT. A list from any earlier day triggers a new token and state fetch.
        SaveDateBasedOnDate basedOnDate = RaftarDataController.getInstance(getActivity()).getStateBasedOnDate();
        if (basedOnDate != null && basedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
            ArrayList<String> stateArray = (ArrayList<String>) basedOnDate.getData();
            setState(stateArray);
        } else {
            if (ConnectivityController.isNetworkAvailable(getActivity())) {
                new GetToken(STATE_API_NAME).execute();
            } else {
                // Both flags are still false here, so a retry from this alert goes to the
                // state-list branch.
                if ("h".equals(language)) {
                    showAlartDialog(getActivity(),
                            Constants.INTERNET_MESSAGE_HINDI[0],
                            Constants.INTERNET_MESSAGE_HINDI[1]);
                } else {
                    showAlartDialog(getActivity(),
                            Constants.INTERNET_MESSAGE[0],
                            Constants.INTERNET_MESSAGE[1]);
                }
            }
        }

        // Builds the year picker from the stored year before any network reply, falling back to
        // "2000" when none is stored; GetToken may rebuild it later.
        if (preferences.getString("currentYear", "2000") != null)
            setYear(preferences.getString("currentYear", "2000"));

        preferences.edit();
        // The saved state becomes the one whose cities the city button requests until another
        // state is picked.
        stateByShared = preferences.getString("Statekey", null);

        btnDate.setText(preferences.getString("DateKey", null));
        // Monthkey holds the English name, which the save code produces with getMonthInEnglish;
        // the button shows it converted by getMonthInHindi.
        String value = MonthEnum.getMonthInHindi(preferences.getString("Monthkey", null));
        btnMonth.setText(value);
        btnYear.setText(preferences.getString("YearKey", null));
        btnState.setText(stateByShared);
        btnCity.setText(preferences.getString("CityValue", null));
        // Checked stands for English. For any language other than "h", the box's initial layout
        // state is inverted.
        if (!"h".equals(language)) {
            btnLang.setChecked(!btnLang.isChecked());
        }

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked means English. The content caches are dropped only once the form is
                // saved.
                SharedPreferences.Editor editor1 = preferences.edit();
                // The language is set and committed before any validation, so it changes even when
                // the date or city is rejected, and the messages below already use the new
                // language.
                if (btnLang.isChecked()) {
                    language = "e";
                    editor1.putString("lang", language);
                    editor1.commit();
                } else {
                    language = "h";
                    editor1.putString("lang", language);
                    editor1.commit();
                }

                String getDate = btnDate.getText().toString();
                String getMonth = btnMonth.getText().toString();

                // The picker lists English names, but a button loaded from preferences shows the
                // getMonthInHindi form, so the text is converted back to English before any check
                // or save.
                getMonth = MonthEnum.getMonthInEnglish(getMonth);

                // For example, day "29", "February" and year "2001" give "29/February";
                // isLeapYear(2001) is false, so the date is rejected, while year "2000" passes on
                // to the next checks.
                String val = getDate + "/" + getMonth;
                // These six day/month pairs, and 29 February outside a leap year, are rejected
                // here. Every other day goes on to the future-date check.
                if (val.equals("31/February")
                        || val.equals("31/April")
                        || val.equals("31/June")
                        || val.equals("31/September")
                        || val.equals("31/November")
                        || val.equals("30/February")
                        || (val.equals("29/February") && !new GregorianCalendar().isLeapYear(Integer.parseInt(btnYear.getText().toString())))) {
                    if ("h".equals(language)) {
                        Toast.makeText(getActivity(),
                                "दर्ज किया गया जन्म तिथि मान्य नहीं है।",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(),
                                "Date of Birth is not valid.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if ("आपका शहर".equals(btnCity.getText().toString())
                        || "Your City".equals(btnCity.getText().toString())) {
                    if ("h".equals(language)) {
                        Toast.makeText(getActivity(), "अपना शहर दर्ज करें।",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Fill Your City.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Calendar months count from 0, hence the -1. set() keeps the current time of
                    // day, so a birth date of today comes out a few milliseconds before the second
                    // getInstance() and is accepted.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(btnYear.getText().toString()), MonthEnum.getMonthInNumber(getMonth) - 1,
                            Integer.parseInt(getDate));
                    if (cal.after(Calendar.getInstance())) {
                        if ("h".equals(language)) {
                            Toast.makeText(
                                    getActivity(),
                                    "जन्म तिथि भविष्य की तारीख नहीं हो सकती।",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Date of birth is invalid.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Preferences are written only while the network is available; offline,
                        // setting is raised so the retry performs this same save.
                        if (ConnectivityController.isNetworkAvailable(getActivity())) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("DateKey", btnDate.getText()
                                    .toString());
                            editor.putString("Monthkey", getMonth);
                            editor.putString("YearKey", btnYear.getText()
                                    .toString());
                            editor.putString("Statekey", btnState.getText()
                                    .toString());
                            editor.putString("CityValue", btnCity.getText()
                                    .toString());
                            editor.commit();
                            // This language toast is always in English, and the success toast
                            // after it follows the new language.
                            if (btnLang.isChecked()) {
                                Toast.makeText(getActivity(),
                                        "English Language Set", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        "Hindi Language Set", Toast.LENGTH_SHORT).show();
                            }

                            if ("h".equals(language)) {
                                Toast.makeText(getActivity(),
                                        "सेटिंग्स सफलतापूर्वक अपडेट किया गया।",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Database Updated Successfully.",
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Dropping the static caches and the per-date rashi data makes the
                            // next screen reload its content with the new details. The "setting"
                            // extra is passed as true, and finish() removes this form from the
                            // back stack.
                            RaftarDataController.mCache = null;
                            RaftarDataController.mCacheList = null;
                            RaftarDataController.getInstance(getActivity()).clearRashiBasedOnDate();
                            Intent intent = new Intent(getActivity(), UserRashiActivity.class);
                            intent.putExtra("setting", true);
                            startActivity(intent);
                            getActivity().finish();

                        } else {
                            // setting=true and flag=false make the retry in showAlartDialog repeat
                            // the save.
                            setting = true;
                            flag = false;
                            if ("h".equals(language)) {
                                showAlartDialog(
                                        getActivity(),
                                        Constants.INTERNET_MESSAGE_HINDI[0],
                                        Constants.INTERNET_MESSAGE_HINDI[1]);
                            } else {
                                showAlartDialog(getActivity(),
                                        Constants.INTERNET_MESSAGE[0],
                                        Constants.INTERNET_MESSAGE[1]);
                            }
                        }
                    }

                }
            }
        });

        btnCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests cities for the state saved in preferences. After a new state is picked,
                // the city fetch is started from setState instead.
                selectedState = stateByShared;
                if (ConnectivityController.isNetworkAvailable(getActivity())) {
                    new GetToken(CITY_API_NAME).execute();
                } else {
                    flag = true;
                    setting = false;
                    if ("h".equals(language)) {
                        showAlartDialog(getActivity(),
                                Constants.INTERNET_MESSAGE_HINDI[0],
                                Constants.INTERNET_MESSAGE_HINDI[1]);
                    } else {
                        showAlartDialog(getActivity(),
                                Constants.INTERNET_MESSAGE[0],
                                Constants.INTERNET_MESSAGE[1]);
                    }

                }
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a day picker; picking an item copies it to the button and closes the
                // dialog, and tapping outside closes it without a change.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_popup, null);
                alertDialog.setView(convertView);
                // listView is a shared field, overwritten by whichever picker opened last; each
                // item listener reads from its own parent argument.
                listView = (ListView) convertView.findViewById(R.id.listView1);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.custom_text_date, date);
                listView.setAdapter(adapter);

                TextView title = new TextView(getActivity());
                if ("h".equals(language)) {
                    title.setText("आपका जन्म दिन");
                } else {
                    title.setText("Your Birth Day");
                }
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setPadding(10, 20, 10, 20);

                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCustomTitle(title);
                alertDialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dateInList = (String) parent.getItemAtPosition(position);
                        btnDate.setText(dateInList);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        btnMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Month picker built from MonthEnum's English names, which is the form the save
                // code converts and stores.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_popup, null);
                alertDialog.setView(convertView);
                listView = (ListView) convertView.findViewById(R.id.listView1);

                // rebuild the month list so repeated opens don't duplicate entries
                months.clear();
                for (MonthEnum month : MonthEnum.values()) {
                    months.add(month.getEnglish());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.custom_text_date, months);
                listView.setAdapter(adapter);

                TextView title = new TextView(getActivity());
                if ("h".equals(language)) {
                    title.setText("आपका जन्म माह");
                } else {
                    title.setText("Your Birth Month");
                }
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setPadding(10, 20, 10, 20);

                alertDialog.setCustomTitle(title);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Stored on the button in English, unlike the getMonthInHindi text loaded
                        // from preferences.
                        monthInlist = (String) parent.getItemAtPosition(position);
                        btnMonth.setText(monthInlist);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        btnYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Year picker over the 100 entries of year, oldest first, so the most recent years
                // are at the bottom.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_popup, null);
                alertDialog.setView(convertView);
                listView = (ListView) convertView.findViewById(R.id.listView1);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.custom_text_date, year);
                listView.setAdapter(adapter);

                TextView title = new TextView(getActivity());
                if ("h".equals(language)) {
                    title.setText("आपका जन्म  वर्ष");
                } else {
                    title.setText("Your Birth Year");
                }
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setPadding(10, 20, 10, 20);

                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCustomTitle(title);
                alertDialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        yearInList = (String) parent.getItemAtPosition(position);
                        btnYear.setText(yearInList);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Runs on the GetToken worker thread. The JSON body must hold a "token" field, and the
     * response's Date header supplies the current year.
     */
    private HttpResponse makeCallForToken() {
        String url = "http://api.astrology.example/astrologyapi_new/values?"
                + "mid=YOUR_MID&key=YOUR_API_KEY";

        return HttpClientUtil.get(url, ACCEPT_TYPE, null);
    }

    /**
     * Must run on the UI thread after GetToken has set tokenVal. The Hindi URL carries only the
     * token, and the English one adds lang=en before it.
     */
    private void makeApiCallForState() {
        if ("h".equals(language)) {
            urlStates = "http://api.astrology.example/astrologyapi_new/values?"
                    + TOKEN + "=" + tokenVal;
        } else {
            urlStates = "http://api.astrology.example/astrologyapi_new/values?"
                    + "lang=" + "en" + "&" + TOKEN + "=" + tokenVal;
        }
        // Spaces are the only characters encoded; any other special character goes into the query
        // as it is.
        urlStates = urlStates.replace(" ", "%20");
        new GetStateName().execute();
    }

    /**
     * The state name is lowercased and its spaces become %20, so "Uttar Pradesh" is sent as
     * "uttar%20pradesh". selectedState must be set before this runs.
     */
    private void makeApiCallForCity() {
        if ("h".equals(language)) {
            finalUrlCity = "http://api.astrology.example/astrologyapi_new/values?"
                    + "state=" + selectedState.toLowerCase() + "&" + TOKEN
                    + "=" + tokenVal;
        } else {
            finalUrlCity = "http://api.astrology.example/astrologyapi_new/values?"
                    + "lang=" + "en" + "&" + "state="
                    + selectedState.toLowerCase() + "&" + TOKEN + "="
                    + tokenVal;
        }
        finalUrlCity = finalUrlCity.replace(" ", "%20");
        new GetCity().execute();
    }

    /**
     * Each call replaces the state button's listener, and the listener keeps the given list.
     * Before the first call, tapping the state button does nothing that this class sets.
     */
    private void setState(final ArrayList<String> stateArray) {
        btnState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_popup,
                        null);
                alertDialog.setView(convertView);

                listView = (ListView) convertView.findViewById(R.id.listView1);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.custom_text_date, stateArray);
                listView.setAdapter(adapter);

                TextView title = new TextView(getActivity());
                if ("h".equals(language)) {
                    title.setText("आपका राज्य");
                } else {
                    title.setText("Your State");
                }
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setPadding(10, 20, 10, 20);

                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCustomTitle(title);
                alertDialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Picking a state immediately fetches its cities, so the city picker
                        // matches the new state without a separate tap.
                        selectedState = (String) parent.getItemAtPosition(position);
                        btnState.setText(selectedState);
                        alertDialog.dismiss();
                        if (ConnectivityController.isNetworkAvailable(getActivity())) {
                            new GetToken(CITY_API_NAME).execute();
                        } else {
                            // flag=true makes the retry fetch the picked state's cities.
                            setting = false;
                            flag = true;
                            if ("h".equals(language)) {
                                showAlartDialog(
                                        getActivity(),
                                        Constants.INTERNET_MESSAGE_HINDI[0],
                                        Constants.INTERNET_MESSAGE_HINDI[1]);
                            } else {
                                showAlartDialog(
                                        getActivity(),
                                        Constants.INTERNET_MESSAGE[0],
                                        Constants.INTERNET_MESSAGE[1]);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the 100 years ending at currentYear: "2000" gives pYear 1900, year[0] "1901" and
     * year[99] "2000". Text that is not a number makes parseInt throw NumberFormatException.
     */
    private void setYear(String currentYear) {
        int cYear = Integer.parseInt(currentYear);
        int pYear = cYear - 100;

        int i = 0;
        while (i < 100) {
            year[i] = String.valueOf(pYear + i + 1);
            i++;
        }
    }

    /**
     * First stage of every state or city fetch: the token request runs in the background, and
     * onPostExecute starts the second request named by apiName on the UI thread.
     */
    class GetToken extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read in onPostExecute; it stays null when no response
         * arrived.
         */
        private String currentYear;
        private final String apiName;

        public GetToken(String apiName){
            this.apiName = apiName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the form stays blocked until GetStateName or GetCity dismisses
            // the dialog.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpResponse response = makeCallForToken();
            // No reply: neither token nor year, and the state or city request fails in turn.
            if (response == null) {
                return null;
            }

            HttpEntity entity = response.getEntity();

            String jsonStr = null;
            try {
                // A parse or IO failure leaves jsonStr null; the year is still taken from the
                // headers and the token step is skipped.
                jsonStr = EntityUtils.toString(entity);
            } catch (ParseException e1) {
                Log.e(SettingsFragment.class.getSimpleName(), e1.getMessage());
            } catch (IOException e1) {
                Log.e(SettingsFragment.class.getSimpleName(), e1.getMessage());
            }

            Header dateHeader = response.getLastHeader("Date");

            // the year is the fourth token of the HTTP Date header
            currentYear = dateHeader.getValue().split(" ")[3];
            // Stored so the next onCreateView can build the year list before any network reply.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("currentYear", currentYear);
            editor.commit();

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // When this fails, tokenVal keeps any earlier value, and the follow-up request
                    // is sent with it.
                    tokenVal = jsonObj.getString("token");
                } catch (JSONException e) {
                    Log.e(SettingsFragment.class.getSimpleName(), e.getMessage());
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Rebuilds the picker years only when the server supplied a year; otherwise the list
            // from preferences stays.
            if (currentYear != null) {
                setYear(currentYear);
            }
            // Each GetToken goes on to exactly one second request, and only that request's task
            // closes the progress dialog.
            if(this.apiName.equals(STATE_API_NAME)){
                makeApiCallForState();
            } else if(this.apiName.equals(CITY_API_NAME)){
                makeApiCallForCity();
            }

        }
    }

    /**
     * Second stage of the state flow: downloads the state names and returns them as a list, or
     * null when nothing usable arrived.
     */
    class GetStateName extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... arg0) {
            // Creating service handler class instance
            ArrayList<String> namefinalarray = null;
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlStates, 1);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONArray arr = new JSONArray(jsonStr);
                    // The list is created only after the body parses as a JSON array, so a missing
                    // or non-array body returns null.
                    namefinalarray = new ArrayList<String>();
                    for (int i = 0; i < arr.length(); i++) {
                        namefinalarray.add(arr.getString(i));
                    }
                } catch (JSONException e) {
                    Log.e(SettingsFragment.class.getSimpleName(), e.getMessage());
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return namefinalarray;
        }

        /**
         * Caches the fetched states for today and binds them to the state button.
         */
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();
            // No state list came: none is cached, and Try again asks for it once more.
            if (result == null) {
                if ("h".equals(language)) {
                    showAlartDialog(getActivity(), Constants.NO_DATA_MESSAGE_HINDI[0], Constants.NO_DATA_MESSAGE_HINDI[1]);
                } else {
                    showAlartDialog(getActivity(), Constants.NO_DATA_MESSAGE[0], Constants.NO_DATA_MESSAGE[1]);
                }
                return;
            }
            // Tagged with today's date, so onCreateView and the retry reuse this list until the
            // date string changes.
            SaveDateBasedOnDate saveDateBasedOnDate = new SaveDateBasedOnDate(Constants.DATE_FORMAT.format(new Date()), result);
            RaftarDataController.getInstance(getActivity()).setStateBasedOnDate(saveDateBasedOnDate);
            setState(result);
        }
    }

    /**
     * Second stage of the city flow: fills strArrayCity in the background, then binds the city
     * picker on the UI thread.
     */
    class GetCity extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStrCity = sh.makeServiceCall(finalUrlCity,
                    1);

            Log.d("Response: ", "> " + jsonStrCity);

            if (jsonStrCity != null) {
                try {
                    JSONArray arrCity = new JSONArray(jsonStrCity);
                    // The array is sized from the parsed JSON array and replaced as a whole, so a
                    // fetch that fails leaves the last good city list unchanged.
                    strArrayCity = new String[arrCity.length()];
                    for (int i = 0; i < arrCity.length(); i++) {
                        strArrayCity[i] = arrCity.getString(i);
                    }
                } catch (JSONException e) {
                    Log.e(SettingsFragment.class.getSimpleName(), e.getMessage());
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        /**
         * Resets the city button and lets it pick from the fetched cities.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // Resets the button to a placeholder from resources, so a city chosen for another
            // state is cleared.
            if ("h".equals(language)) {
                btnCity.setText(getResources().getString(R.string.aap_ka_shahar));
            } else {
                btnCity.setText(getResources().getString(R.string.aap_ka_shahar_en));
            }

            // Replaces the listener set in onCreateView. From now on, tapping the city button
            // opens the picker instead of fetching; a new fetch comes only through picking a
            // state.
            btnCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(
                            getActivity()).create();
                    LayoutInflater inflater = getActivity()
                            .getLayoutInflater();
                    View convertView = inflater.inflate(
                            R.layout.list_popup, null);
                    alertDialog.setView(convertView);

                    listView = (ListView) convertView
                            .findViewById(R.id.listView1);
                    // strArrayCity is read when the button is tapped, so the picker shows the
                    // latest fetched list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.custom_text_date, strArrayCity);
                    listView.setAdapter(adapter);

                    TextView title = new TextView(getActivity());
                    if ("h".equals(language)) {
                        title.setText("आपका शहर");
                    } else {
                        title.setText("Your City");
                    }
                    title.setGravity(Gravity.CENTER);
                    title.setTextSize(20);
                    title.setPadding(10, 20, 10, 20);

                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setCustomTitle(title);
                    alertDialog.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            cityInList = (String) parent.getItemAtPosition(position);
                            btnCity.setText(cityInList);
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a non-cancelable alert whose retry re-checks the network before acting. If still
     * offline, it shows another dialog from the same builder, so the user stays in the loop until
     * online or until they cancel.
     */
    private void showAlartDialog(Context context, String title, String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        String retry = "Try Again?";
        String cancel = "Cancel";

        if ("h".equals(language)) {
            retry = "पुन: प्रयास करें";
            cancel = "रद्द करें";
        }
        alertDialog.setPositiveButton(retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ConnectivityController.isNetworkAvailable(getActivity())) {
                            // flag is checked before setting; each offline branch sets only one of
                            // them, so exactly one action is repeated.
                            if (flag) {
                                new GetToken(CITY_API_NAME).execute();
                            } else if (setting) {
                                // setting becomes true only in the save button's offline branch,
                                // after its date and city checks; this branch writes the current
                                // button values and reloads like the online save.
                                String getMonth = btnMonth.getText().toString();
                                getMonth = MonthEnum.getMonthInEnglish(getMonth);

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("DateKey", btnDate.getText()
                                        .toString());
                                editor.putString("Monthkey", getMonth);
                                editor.putString("YearKey", btnYear.getText()
                                        .toString());
                                editor.putString("Statekey", btnState.getText()
                                        .toString());
                                editor.putString("CityValue", btnCity.getText()
                                        .toString());
                                editor.commit();

                                if ("h".equals(language)) {
                                    Toast.makeText(getActivity(),
                                            "सेटिंग्स सफलतापूर्वक अपडेट किया गया।",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(),
                                            "Settings Updated Successfully.",
                                            Toast.LENGTH_SHORT).show();
                                }

                                RaftarDataController.mCache = null;
                                RaftarDataController.mCacheList = null;
                                RaftarDataController.getInstance(getActivity()).clearRashiBasedOnDate();
                                Intent intent = new Intent(getActivity(), UserRashiActivity.class);
                                intent.putExtra("setting", true);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // With both flags false, the retry is for the state list, and a
                                // new fetch starts only when no list is cached for today.
                                SaveDateBasedOnDate basedOnDate = RaftarDataController.getInstance(getActivity()).getStateBasedOnDate();
                                if (basedOnDate != null && basedOnDate.getDate().equals(Constants.DATE_FORMAT.format(new Date()))) {
                                    ArrayList<String> stateArray = (ArrayList<String>) basedOnDate.getData();
                                } else {
                                    new GetToken(STATE_API_NAME).execute();
                                }
                            }
                        } else {
                            alertDialog.show();
                        }
                    }
                });
        alertDialog.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the alert; no request or save is repeated, and the
                        // flags keep their values for the next alert.
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Filled each time the month picker opens, after being cleared, so its 12 names appear once
     * each.
     */
    public List<String> months = new ArrayList<String>();
}
