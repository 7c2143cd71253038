/*
 * Central store of shared values: request URL prefixes that callers complete by appending query
 * values, English and Hindi message pairs, one shared date format, and the Rashi enum with
 * per-sign resources. The Rashi constants are grouped four pages of three, and the scroll,
 * indicator and rank arrays are indexed by that page number. getRashiResponse links sign names to
 * stored data by matching a name against Rashi englishName values and fetching that entry from
 * RaftarDataController, so renaming a sign through its setter changes which names match.
 */
package com.renrenia.jyotish.model;

import android.content.Context;

import com.renrenia.jyotish.R;
import com.renrenia.jyotish.controlers.RaftarDataController;
import com.renrenia.jyotish.controlers.RaftarDataController.key;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Anything constant is added here.
 */
public class Constants {
    /**
     * Unlike the prefixes below, this one is a complete request that already carries its mid and
     * key values.
     */
    public static final String URL = "http://api.horoscope.example/astrologyapi_new/values?mid=YOUR_MID&key=YOUR_API_KEY";

    /**
     * Ends at the question mark, so the caller appends the whole query string; the _ENG variant
     * differs only by lang=en placed ahead of the caller's parameters.
     */
    public static final String URL_RASHI = "http://api.horoscope.example/astrologyapi_new/values?";

    public static final String URL_RASHI_ENG = "http://api.horoscope.example/astrologyapi_new/values?lang=en&";

    /**
     * Ends with token=, so the value is appended directly; URL_STATE_ENG is the same request with
     * lang=en in front.
     */
    public static final String URL_STATE = "http://api.horoscope.example/astrologyapi_new/values?token=";

    /**
     * Ends with state=, so a state value is appended; URL_KAAL below has the identical text.
     */
    public static final String URL_CITY = "http://api.horoscope.example/astrologyapi_new/values?state=";

    public static final String URL_STATE_ENG = "http://api.horoscope.example/astrologyapi_new/values?lang=en&token=";

    public static final String URL_CITY_ENG = "http://api.horoscope.example/astrologyapi_new/values?lang=en&state=";

    public static final String URL_KAAL = "http://api.horoscope.example/astrologyapi_new/values?state=";

    public static final String URL_KAAL_LATLONG = "http://api.horoscope.example/astrologyapi_new/values?Latitude=";

    public static final String MY_PREFERENCES =            "MyPrefs";

    /**
     * Passed in place of a sign name to getRashiResponse, which then asks for the keyless
     * date-based rashi; matched case-insensitively and only after all twelve sign names fail.
     */
    public static final String FROM_API = "fromAPi";

    public static final String   LANGUAGE_HINDI = "h";

    /**
     * Index 0 holds a short heading and index 1 the full sentence; the Hindi array keeps the same
     * order, so one index picks matching text in either language.
     */
    public static final String[] INTERNET_MESSAGE = {
            "No Internet Connectivity","Your mobile has no internet connection"};


    public static final String[] INTERNET_MESSAGE_HINDI = {
            "इंटरनेट कनेक्टिविटी","आपके मोबाइल पर कोई इंटरनेट कनेक्टिविटी नहीं है।"};

    /**
     * For a request that brought no usable reply; same order as INTERNET_MESSAGE.
     */
    public static final String[] NO_DATA_MESSAGE = {
            "No Data","The server's reply could not be read."};

    public static final String[] NO_DATA_MESSAGE_HINDI = {
            "जानकारी नहीं मिली","सर्वर से जानकारी नहीं मिल सकी।"};

    /**
     * One SimpleDateFormat shared by every caller, including RashiName's constructors;
     * SimpleDateFormat keeps state while parsing, so use from several threads at once needs
     * outside synchronization. Single-digit fields still parse, so 2000-3-21 is read as 21 March
     * 2000.
     */
    public final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each sign carries an English name used for matching, a drawable id, a string resource id for
     * its shown name, its page (0 to 3) and a date fragment in date=day/month form; declaration
     * order runs three signs per page, so MESH, VRISHABH and MITHUN share page 0.
     */
    public static enum Rashi {

        MESH ("Mesh", R.drawable.mesh_rashi, R.string.rashi_Mesh, 0, "date=22/march"),
        VRISHABH ("Vrishabh", R.drawable.vrishabh_rashi, R.string.rashi_vrisabh, 0, "date=22/april"),
        MITHUN ("Mithun", R.drawable.mithun_rashi, R.string.rashi_mithun, 0, "date=23/may"),

        KARK ("Kark", R.drawable.kark_rashi, R.string.rashi_kark, 1, "date=23/june"),
        SINGH ("Singh", R.drawable.singha_rashi, R.string.rashi_singh, 1, "date=23/july"),
        KANYA ("Kanya", R.drawable.kanya_rashi, R.string.rashi_kanya, 1, "date=23/august"),

        TULA ("Tula", R.drawable.tula_rashi, R.string.rashi_tula, 2, "date=23/september"),
        VRISHCHIK ("Vrishchik", R.drawable.vrishchik_rashi, R.string.rashi_vrishchik, 2, "date=25/october"),
        DHANU ("Dhanu", R.drawable.dhanu_rashi, R.string.rashi_dhanu, 2, "date=23/november"),

        MAKAR ("Makar", R.drawable.makar_rashi, R.string.rashi_Makar, 3, "date=25/december"),
        KUMBH ("Kumbh", R.drawable.kumbh_rashi, R.string.rashi_kumbh, 3, "date=23/january"),
        MEEN ("Meen", R.drawable.meen_rashi, R.string.rashi_Meen, 3, "date=23/february");

        String englishName;
        int displayIcon;
        int displayName;
        int pageNumber;
        String startDate;


        Rashi(String englishName , int displayIcon , int displayName, int pageNumber, String startDate){
            this.englishName = englishName;
            this.displayIcon = displayIcon;
            this.displayName = displayName;
            this.pageNumber = pageNumber;
            this.startDate = startDate;
        }

        public String getEnglishName() {
            return englishName;
        }

        /**
         * Setters change the single shared enum constant for the rest of the process, so every
         * later reader, including getRashiResponse, sees the new value.
         */
        public void setEnglishName(String englishName) {
            this.englishName = englishName;
        }

        public int getDisplayIcon() {
            return displayIcon;
        }

        public void setDisplayIcon(int displayIcon) {
            this.displayIcon = displayIcon;
        }

        public int getDisplayName() {
            return displayName;
        }

        public void setDisplayName(int displayName) {
            this.displayName = displayName;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }



    /**
     * FIRST_SCROLL[p] is the icon of the first sign whose pageNumber is p, and SECOND_SCROLL and
     * THIRD_SCROLL give the second and third, so FIRST_SCROLL[1] is the KARK icon and
     * THIRD_SCROLL[3] the MEEN icon.
     */
    public static final int[] FIRST_SCROLL =  {R.drawable.mesh_rashi, R.drawable.kark_rashi, R.drawable.tula_rashi, R.drawable.makar_rashi};
    public static final int[] SECOND_SCROLL = {R.drawable.vrishabh_rashi,R.drawable.singha_rashi, R.drawable.vrishchik_rashi, R.drawable.kumbh_rashi};
    public static final int[] THIRD_SCROLL =  {R.drawable.mithun_rashi, R.drawable.kanya_rashi, R.drawable.dhanu_rashi, R.drawable.meen_rashi};
    /**
     * One entry per page, matching the four pageNumber values; RANK gives the page position as
     * text starting at 1.
     */
    public static final int[] INDICATOR =  {R.drawable.indicator1, R.drawable.indicator2, R.drawable.indicator3, R.drawable.indicator4};
    public static final String[] RANK = {"1","2","3","4"};

    /**
     * Maps a sign name, compared case-insensitively with Rashi englishName, to its stored
     * date-based data. FROM_API instead asks the controller for the date-based rashi without a
     * key. The result of getData is cast to RashiResponse; null when no data is stored for the
     * name.
     */
    public static RashiResponse getRashiResponse(String rashiName, Context context) {
        // Stays null when the name matches nothing, including a null name, since equalsIgnoreCase
        // returns false for null.
        SaveDateBasedOnDate response = null;
        try {
            // Example: kark or KARK matches KARK and reads the entry stored under key.KARK; the
            // chain stops at the first match.
            if(Constants.Rashi.MESH.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.MESH);
            }else if(Constants.Rashi.VRISHABH.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.VRISHABH);
            }else if(Constants.Rashi.MITHUN.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.MITHUN);
            }else if(Constants.Rashi.KARK.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.KARK);
            }else if(Constants.Rashi.SINGH.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.SINGH);
            }else if(Constants.Rashi.KANYA.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.KANYA);
            }else if(Constants.Rashi.TULA.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.TULA);
            }else if(Constants.Rashi.VRISHCHIK.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.VRISHCHIK);
            }else if(Constants.Rashi.DHANU.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.DHANU);
            }else if(Constants.Rashi.MAKAR.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.MAKAR);
            }else if(Constants.Rashi.KUMBH.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.KUMBH);
            }else if(Constants.Rashi.MEEN.getEnglishName().equalsIgnoreCase(rashiName)){
                response = RaftarDataController.getInstance(context).getAnyRashiBasedOnDate(key.MEEN);
            }else if(Constants.FROM_API.equalsIgnoreCase(rashiName)){
                // Reached only when the name matched no sign; this call takes no key.
                response = RaftarDataController.getInstance(context).getRashiBasedOnDate();
            }
        }catch(NullPointerException e){
            // ignored
        }
        // A NullPointerException inside the lookup is swallowed before response is assigned, so
        // callers get null both for missing data and for that failure; the cast sits outside the
        // try, so a stored object of another type raises ClassCastException here.
        return response == null ? null : (RashiResponse)response.getData();
    }
}
