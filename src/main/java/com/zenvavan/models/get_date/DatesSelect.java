/*
 * Holds one date entry as three strings with plain accessors and no parsing. It is Serializable
 * and serves as the element type of GetDateResponse's packet list.
 */
package com.zenvavan.models.get_date;

import java.io.Serializable;

public class DatesSelect implements Serializable {

    /**
     * WorkingDate and WorkingDateStr are independent fields, and nothing keeps them in step.
     */
    private String WorkingDate;
    private String DateWithDayName;
    private String WorkingDateStr;

    public String getWorkingDate() {
        return WorkingDate;
    }

    public void setWorkingDate(String WorkingDate) {
        this.WorkingDate = WorkingDate;
    }

    public String getDateWithDayName() {
        return DateWithDayName;
    }

    public void setDateWithDayName(String DateWithDayName) {
        this.DateWithDayName = DateWithDayName;
    }

    public String getWorkingDateStr() {
        return WorkingDateStr;
    }

    public void setWorkingDateStr(String WorkingDateStr) {
        this.WorkingDateStr = WorkingDateStr;
    }
}
