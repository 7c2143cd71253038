/*
 * Plain holder for one place's three daily time windows, each as a start and end string, and three
 * forms of the place name. The constructor fills every field and setters allow later changes.
 * Nothing is parsed or checked, so the strings keep whatever form the caller gave.
 */
package com.renrenia.jyotish.model;

public class GetKaalResponse {

    /**
     * Times are stored as text, so this class offers no comparison or arithmetic on them.
     */
    private String abhijitkalStartTime;
    private String abhijitkalEndTime;
    private String rahukalStartTime;
    private String rahukalEndTime;
    private String pujakalStartTime;
    private String pujakalEndTime;
    private String cityName;
    private String cityNameH;
    private String cityNameE;

    /**
     * The last three parameters run cityName, cityNameE, cityNameH while the fields declare H
     * before E; callers must follow the parameter order, since all nine are Strings and a swap
     * compiles without error.
     */
    public GetKaalResponse(String abhijitkalStartTime, String abhijitkalEndTime, String rahukalStartTime, String rahukalEndTime,
                           String pujakalStartTime, String pujakalEndTime, String cityName, String cityNameE, String cityNameH){
        this.abhijitkalStartTime = abhijitkalStartTime;
        this.abhijitkalEndTime = abhijitkalEndTime;
        this.rahukalStartTime = rahukalStartTime;
        this.rahukalEndTime = rahukalEndTime;
        this.pujakalStartTime = pujakalStartTime;
        this.pujakalEndTime = pujakalEndTime;
        this.cityName = cityName;
        this.cityNameE = cityNameE;
        this.cityNameH = cityNameH;
    }

    public String getAbhijitkalStartTime() {
        return abhijitkalStartTime;
    }

    public void setAbhijitkalStartTime(String abhijitkalStartTime) {
        this.abhijitkalStartTime = abhijitkalStartTime;
    }

    public String getAbhijitkalEndTime() {
        return abhijitkalEndTime;
    }

    public void setAbhijitkalEndTime(String abhijitkalEndTime) {
        this.abhijitkalEndTime = abhijitkalEndTime;
    }

    public String getRahukalStartTime() {
        return rahukalStartTime;
    }

    public void setRahukalStartTime(String rahukalStartTime) {
        this.rahukalStartTime = rahukalStartTime;
    }

    public String getRahukalEndTime() {
        return rahukalEndTime;
    }

    public void setRahukalEndTime(String rahukalEndTime) {
        this.rahukalEndTime = rahukalEndTime;
    }

    public String getPujakalStartTime() {
        return pujakalStartTime;
    }

    public void setPujakalStartTime(String pujakalStartTime) {
        this.pujakalStartTime = pujakalStartTime;
    }

    public String getPujakalEndTime() {
        return pujakalEndTime;
    }

    public void setPujakalEndTime(String pujakalEndTime) {
        this.pujakalEndTime = pujakalEndTime;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Returns the constructor's ninth argument, while getCityNameE returns the eighth.
     */
    public String getCityNameH() {
        return cityNameH;
    }

    public void setCityNameH(String cityNameH) {
        this.cityNameH = cityNameH;
    }

    public String getCityNameE() {
        return cityNameE;
    }

    public void setCityNameE(String cityNameE) {
        this.cityNameE = cityNameE;
    }
}
