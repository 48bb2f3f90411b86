/*
 * Builds a month grid of "MM/dd/yyyy" date strings and binds each one to a day cell. refreshDays
 * fills the static day_string list with whole weeks, starting with the trailing days of the
 * previous month, and getView turns each string into a day number. Days outside the month are
 * grayed, dates in dateArrayList get a gray circular border, and the date in curentDateString gets
 * a blue circle through setSelected. The dayView, previousView and date fields carry the most
 * recently bound and selected cells between these calls.
 */
package com.zenvavan.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavan.PurchaseHistoryActivity;
import com.zenvavan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    /**
     * calendar instance for previous month for getting complete view
     */
    public GregorianCalendar pmonth;
    /**
     * calendar instance for previous month
     */
    public GregorianCalendar pmonthmaxset;
    /**
     * calendar instance for the selected date
     */
    public GregorianCalendar selectedDate;
    /**
     * 1-based weekday of the month's first day from Calendar.DAY_OF_WEEK; firstDay - 1 cells from
     * the previous month come before the 1st.
     */
    int firstDay;
    int maxWeeknumber;
    /**
     * Length of the previous month; calMaxP is the last previous-month day that is not shown, so
     * calMaxP + 1 starts the grid.
     */
    int maxP;
    int calMaxP;
    int mnthlength;
    String itemvalue;
    DateFormat df;
    String curentDateString;
    /**
     * Days in Current Month
     */
    public static List<String> day_string;
    /**
     * Dates in the same "MM/dd/yyyy" format; matching cells get a gray circular border.
     */
    ArrayList<String> dateArrayList = new ArrayList<String>();
    String date;
    /**
     * The TextView of the cell bound most recently in getView; setCurrentDateBackground passes it
     * to setSelected.
     */
    TextView dayView;
    /**
     * The cell last painted blue; setSelected resets it before painting the next one.
     */
    private View previousView;
    private ArrayList<String> items;
    private Calendar month;
    private Context context;

    /**
     * The caller's calendar is moved to the 1st of its month; selectedDate is cloned first, so it
     * keeps the original day.
     */
    public CalendarAdapter(Context context, GregorianCalendar monthCalendar, ArrayList<String> dateArrayList) {
        this.dateArrayList = dateArrayList;
        this.day_string = new ArrayList<String>();
        // Changes the process-wide default locale, not only this adapter's.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        curentDateString = df.format(selectedDate.getTime());
        Calendar today = Calendar.getInstance();

        // If the given calendar falls in the current month and year, today's date is highlighted
        // instead of the given day.
        if (selectedDate.get(Calendar.MONTH) + 1 == today.get(Calendar.MONTH) + 1 && selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            curentDateString = df.format(today.getTime());
        }
        refreshDays();
    }

    public int getCount() {
        return day_string.size();
    }

    public Object getItem(int position) {
        return day_string.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, inflate a new one
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.cal_list, null);

        }
        dayView = (TextView) convertView.findViewById(R.id.date);
        // Clears any circle left on a recycled cell before the event and current-date backgrounds
        // are applied again.
        if (dayView.getBackground() != null) {
            dayView.setBackgroundDrawable(null);
        }
        // separates daystring into parts.
        String date = day_string.get(position) ;
        String[] separatedTime = date.split("/");
        // taking the day part of the date. ie; 2 from 12/02/2012
        String gridvalue = separatedTime[1].replaceFirst("^0*", "");
        // checking whether the day is in current month or not.
        if (Integer.parseInt(gridvalue) > 1 && position < firstDay) {
            // setting offdays to gray color.
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if (Integer.parseInt(gridvalue) < 7 && position > 28) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else {
            // a recycled cell may have shown an off day in gray
            dayView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Runs before setCurrentDateBackground so that the blue current-date circle replaces any
        // gray event border on the same cell.
        setEventView(convertView, position, dayView);
        setCurrentDateBackground(position);

        dayView.setText(gridvalue);

        return convertView;
    }


    /**
     * Returns the previous selection to white, or to the gray border if its date is in
     * dateArrayList. It then paints the given view blue and records it and its date for the next
     * call.
     */
    public View setSelected(View view, int pos) {
        if (previousView != null) {

            previousView.setBackgroundColor(Color.WHITE);
            if (dateArrayList.indexOf(this.date) != -1)
                previousView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circulagrayborder));
        }

        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circularblue));


        // A position outside day_string still paints the view blue but leaves the recorded
        // selection unchanged.
        if (day_string.size() > pos) {

            if (day_string.get(pos).equals(curentDateString)) {
                this.date = day_string.get(pos);
                this.previousView = view;
            } else {

                this.date = day_string.get(pos);
                this.previousView = view;
            }
        }


        return view;
    }

    /**
     * Rebuilds day_string from month, which must be on day 1; the steps below rely on that.
     */
    public void refreshDays() {
        // clear items
        items.clear();
        day_string.clear();
        Locale.setDefault(Locale.US);
        pmonth = (GregorianCalendar) month.clone();
        // month start day. ie; sun, mon, etc
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        // finding number of weeks in current month.
        maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        // allocating maximum row number for the gridview.
        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP(); // previous month maximum day 31,30....
        // Worked case for March 2024: firstDay 6 and February's 29 days give calMaxP 24, so the
        // grid starts on Feb 25. Six weeks give 42 cells, running to April 6.
        calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
        // Cloned after getMaxP has moved pmonth back a month, so it starts in the previous month.
        pmonthmaxset = (GregorianCalendar) pmonth.clone();

        // setting the start date as previous month's required date.
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
        for (int n = 0; n < mnthlength; n++) {
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            day_string.add(itemvalue);
            // dayView here is whatever cell getView bound last, if any.
            setCurrentDateBackground(n);
        }
    }

    /**
     * Any exception, including an out-of-range index or one thrown inside setSelected, ends the
     * call silently.
     */
    public void setCurrentDateBackground(int index) {
        try {
            if (day_string.get(index).equals(curentDateString)) {
                setSelected(dayView, index);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Moves pmonth to the previous month and returns that month's number of days.
     */
    private int getMaxP() {
        int maxP;
        // January steps back to December of the previous year instead of to month -1.
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            // Safe to decrement directly because pmonth is cloned from month, which is on day 1,
            // so no day overflow rolls into another month.
            pmonth.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }

    /**
     * Adds a gray border to the cell's dayView when its date is in dateArrayList. For the current
     * date, it passes that date to getEventData on a new PurchaseHistoryActivity; exceptions are
     * printed and ignored.
     */
    public void setEventView(View v, int pos, TextView txt) {

        try {
            int len = dateArrayList.size();
            for (int i = 0; i < len; i++) {
                String date = dateArrayList.get(i);

                if (day_string.get(pos).equals(date)) {
                    dayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circulagrayborder));

                }

                if (day_string.get(pos).equals(curentDateString)) {
                    String orderDate = day_string.get(pos);

                    PurchaseHistoryActivity purchaseHistoryActivity = new PurchaseHistoryActivity();
                    purchaseHistoryActivity.getEventData(orderDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
