package com.zenvavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the available-dates and time-slot requests. Every date string read or written
 * here is in WORKING_DATE_FORMAT, the format of the server's WorkingDateStr.
 */
public class UtilitiesMethod {

    public static final String WORKING_DATE_FORMAT = "dd/MM/yyyy";
    public static final String TIME_SLOT_DATE_FORMAT = "dd MMM, yyyy";

    /**
     * Today, for example "05/03/2024".
     */
    public static String currentDatet() {
        return new SimpleDateFormat(WORKING_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Today plus days.
     */
    public static String addDaysToToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(WORKING_DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * The given working date plus days, for example ("10/03/2024", 1) gives "11/03/2024". An
     * unparsable date gives "".
     */
    public static String addDateToDate(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat(WORKING_DATE_FORMAT, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A working date as the time-slot request wants it, for example "05/03/2024" gives
     * "05 Mar, 2024". An unparsable date gives "".
     */
    public static String getFormatedDateForTimeSlot(String date) {
        try {
            Date parsed = new SimpleDateFormat(WORKING_DATE_FORMAT, Locale.US).parse(date);
            return new SimpleDateFormat(TIME_SLOT_DATE_FORMAT, Locale.US).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
