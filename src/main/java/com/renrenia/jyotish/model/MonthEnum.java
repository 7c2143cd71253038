/*
 * Links month names to month numbers 1 to 12, finding names by a linear scan of the twelve
 * constants in declaration order. Both name fields hold the same English text, so the
 * English-Hindi conversions return their input for a valid name.
 */
package com.renrenia.jyotish.model;

public enum MonthEnum {
    JAN("January","January", 1),
    FEB("February","February", 2),
    MAR("March","March", 3),
    APR("April","April", 4),
    MAY("May","May", 5),
    JUN("June","June", 6),
    JUL("July","July", 7),
    AUG("August","August", 8),
    SEP("September","September", 9),
    OCT("October","October", 10),
    NOV("November","November", 11),
    DEC("December","December", 12);

    String hindiName;
    String englishName;
    int monthNumber;
    MonthEnum(String hindiName, String englishName, int number){
        this.hindiName = hindiName;
        this.englishName = englishName;
        monthNumber = number;
    }

    public int getMonthInNumber(){
        return monthNumber;
    }

    public String getHindi(){
        return hindiName;
    }

    public String getEnglish(){
        return englishName;
    }

    /**
     * Match is exact and case-sensitive; no match, including null input, gives null.
     */
    public static String getMonthInEnglish(String hindiName){
        String returnString = null;
        for(MonthEnum monthEnum: MonthEnum.values()){
            if(monthEnum.getHindi().equals(hindiName)){
                returnString = monthEnum.getEnglish();
                break;
            }
        }
        return returnString;
    }

    public static String getMonthInHindi(String englishName){
        String returnString = null;
        for(MonthEnum monthEnum: MonthEnum.values()){
            if(monthEnum.getEnglish().equals(englishName)){
                returnString = monthEnum.getHindi();
                break;
            }
        }
        return returnString;
    }

    /**
     * Accepts either name field; returns 0 when nothing matches, for example january in lower
     * case, so 0 signals an unknown name.
     */
    public static int getMonthInNumber(String name){
        int returnNum = 0;
        for(MonthEnum monthEnum: MonthEnum.values()){
            if(monthEnum.getEnglish().equals(name) || monthEnum.getHindi().equals(name)){
                returnNum = monthEnum.getMonthInNumber();
                break;
            }
        }
        return returnNum;
    }
}
