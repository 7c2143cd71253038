/*
 * Gives each of twelve signs a fixed date range, parsed once through Constants.DATE_FORMAT when
 * the enum loads, and finds the sign for a date by scanning the ranges in declaration order.
 * Ranges sit in the year 2000, with MAKAR running into 2001, so only dates in that frame can
 * match.
 */
package com.renrenia.jyotish.model;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public enum RashiName {
    MESH (3, 21, 2000, 4,20,2000, "Mesh"),
    VRISHABH (4, 21, 2000, 5,21,2000, "VRISHABH"),
    MITHUN (5, 22, 2000, 6,21,2000, "Mithun"),

    KARK (6, 22, 2000, 7,22,2000, "Kark"),
    SINGH (7, 23, 2000, 8,22,2000, "Singh"),
    KANYA (8, 23, 2000, 9,22,2000, "Kanya"),

    TULA (9, 23, 2000, 10,23,2000, "Tula"),
    VRISHCHIK (10, 24, 2000, 11,22,2000, "Vrishchik"),
    DHANU (11, 23, 2000, 12,21,2000, "Dhanu"),

    MAKAR (12, 22, 2000, 1,20,2001, "Makar"),
    KUMBH (1, 21, 2000, 2,18,2000, "Kumbh"),
    MEEN (2, 19, 2000, 3,20,2000, "Meen");

    private Date startingDate;
    private Date endingDate;
    private String rashiName;

    @SuppressLint("SimpleDateFormat")
    RashiName(int startingMonth, int startingDay, int startingYear, int endMonth, int endDate, int endYear, String rashiName){
        DateFormat sdf = Constants.DATE_FORMAT;
        try {
            this.startingDate = sdf.parse(startingYear+"-"+startingMonth+"-"+startingDay);
            this.endingDate = sdf.parse(endYear+"-"+endMonth+"-"+endDate);
        } catch (ParseException e) {
            Log.e(RashiName.class.getSimpleName(), e.getMessage());
        }
        this.rashiName = rashiName;
    }

    public Date getStartingDate() {
        return startingDate;
    }

    public Date getEndingDate() {
        return endingDate;
    }

    public String getRashiName(){
        return rashiName;
    }

    /**
     * Both ends are inclusive and compareTo counts time of day, so 2000-06-25 at midnight gives
     * Kark while an end day matches only at midnight; null when no range holds the date. Returned
     * names mix case, such as VRISHABH, and match Rashi englishName only in a case-insensitive
     * comparison.
     */
    public static String getRashiNameByDuration(Date date){
        for(RashiName rashi: RashiName.values()){
            if(date.compareTo(rashi.getEndingDate())<=0 && date.compareTo(rashi.getStartingDate())>=0){
                return rashi.getRashiName();
            }
        }
        return null;
    }
}
