/*
 * Collects the inputs for a date query: start and end dates, each in two string fields, plus an
 * AreaID. All are set through plain setters with no validation.
 */
package com.zenvavan.models.get_date;

import java.io.Serializable;

public class GetDateRequest implements Serializable {

    /**
     * Nothing here keeps StartDate and StartDateStr (or EndDate and EndDateStr) consistent or
     * checks that the start precedes the end. The caller must set each pair coherently.
     */
    private String StartDate;
    private String EndDate;
    private String AreaID;
    private String StartDateStr;
    private String EndDateStr;

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getAreaID() {
        return AreaID;
    }

    public void setAreaID(String AreaID) {
        this.AreaID = AreaID;
    }

    public String getStartDateStr() {
        return StartDateStr;
    }

    public void setStartDateStr(String StartDateStr) {
        this.StartDateStr = StartDateStr;
    }

    public String getEndDateStr() {
        return EndDateStr;
    }

    public void setEndDateStr(String EndDateStr) {
        this.EndDateStr = EndDateStr;
    }
}
