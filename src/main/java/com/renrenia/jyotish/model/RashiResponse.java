/*
 * Immutable carrier for one sign's forecast: text for four periods, a colour and a number with
 * descriptions for the daily, weekly and monthly periods only, and a date string per period. Every
 * field is final and set once by the single constructor, and only getters are exposed, so a shared
 * instance cannot change. Constants.getRashiResponse returns objects of this type by casting
 * stored data.
 */
package com.renrenia.jyotish.model;

/**
 * Description : This is the raw response model of the rashi.
 */
public class RashiResponse {

    /**
     * Text as supplied; nothing ties it to the Rashi or RashiName enums.
     */
    private final String rashiName;

    /**
     * Forecast text per period; yearly is the only period without colour and number fields.
     */
    private final String dailyRashi;
    private final String weeklyRashi;
    private final String monthlyRashi;
    private final String yearlyRashi;

    private final String dailyColor;
    private final String weeklyColor;
    private final String monthlyColor;

    /**
     * Numbers are kept as strings, so any arithmetic or formatting is left to readers.
     */
    private final String dailyNumber;
    private final String weeklyNumber;
    private final String monthlyNumber;

    private final String dailyColorDesc;
    private final String weeklyColorDesc;
    private final String monthlyColorDesc;

    private final String dailyNumberDesc;
    private final String weeklyNumberDesc;
    private final String monthlyNumberDesc;

    /**
     * One date string per period, stored as given and never parsed here.
     */
    private final String dailyDate;
    private final String weeklyDate;
    private final String monthlyDate;
    private final String yearlyDate;

    /**
     * Twenty-one positional String parameters grouped by kind (text, colour, number, colour
     * description, number description, date), each group ordered daily, weekly, monthly and then
     * yearly where present; since all share one type, swapped arguments compile without error.
     * Null values are accepted and stored.
     */
    public RashiResponse(String rashiName,
                         String dailyRashi, String weeklyRashi, String monthlyRashi, String yearlyRashi,
                         String dailyColor, String weeklyColor, String monthlyColor,
                         String dailyNumber, String weeklyNumber, String monthlyNumber,
                         String dailyColorDesc, String weeklyColorDesc, String monthlyColorDesc,
                         String dailyNumberDesc, String weeklyNumberDesc, String monthlyNumberDesc,
                         String dailyDate, String weeklyDate, String monthlyDate, String yearlyDate){
        this.rashiName = rashiName;

        this.dailyRashi = dailyRashi;
        this.weeklyRashi = weeklyRashi;
        this.monthlyRashi = monthlyRashi;
        this.yearlyRashi = yearlyRashi;

        this.dailyColor = dailyColor;
        this.weeklyColor = weeklyColor;
        this.monthlyColor = monthlyColor;

        this.dailyNumber = dailyNumber;
        this.weeklyNumber = weeklyNumber;
        this.monthlyNumber = monthlyNumber;

        this.dailyColorDesc = dailyColorDesc;
        this.weeklyColorDesc = weeklyColorDesc;
        this.monthlyColorDesc = monthlyColorDesc;

        this.dailyNumberDesc = dailyNumberDesc;
        this.weeklyNumberDesc = weeklyNumberDesc;
        this.monthlyNumberDesc = monthlyNumberDesc;

        this.dailyDate = dailyDate;
        this.weeklyDate = weeklyDate;
        this.monthlyDate = monthlyDate;
        this.yearlyDate = yearlyDate;
    }

    /**
     * Each date getter pairs with the text getter of the same period, for example getWeeklyDate
     * with getWeeklyRashi.
     */
    public String getDailyDate() {
        return dailyDate;
    }

    public String getWeeklyDate() {
        return weeklyDate;
    }

    public String getMonthlyDate() {
        return monthlyDate;
    }

    public String getYearlyDate() {
        return yearlyDate;
    }

    public String getRashiName() {
        return rashiName;
    }

    public String getDailyRashi() {
        return dailyRashi;
    }

    public String getWeeklyRashi() {
        return weeklyRashi;
    }

    public String getMonthlyRashi() {
        return monthlyRashi;
    }

    public String getYearlyRashi() {
        return yearlyRashi;
    }

    public String getDailyColor() {
        return dailyColor;
    }

    public String getWeeklyColor() {
        return weeklyColor;
    }

    public String getMonthlyColor() {
        return monthlyColor;
    }

    public String getDailyNumber() {
        return dailyNumber;
    }

    public String getWeeklyNumber() {
        return weeklyNumber;
    }

    public String getMonthlyNumber() {
        return monthlyNumber;
    }

    public String getDailyColorDesc() {
        return dailyColorDesc;
    }

    public String getWeeklyColorDesc() {
        return weeklyColorDesc;
    }

    public String getMonthlyColorDesc() {
        return monthlyColorDesc;
    }

    public String getDailyNumberDesc() {
        return dailyNumberDesc;
    }

    public String getWeeklyNumberDesc() {
        return weeklyNumberDesc;
    }

    public String getMonthlyNumberDesc() {
        return monthlyNumberDesc;
    }
}
