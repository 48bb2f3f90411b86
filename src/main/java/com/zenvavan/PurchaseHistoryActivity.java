/*
 * Shows a month calendar that marks the days on which the customer has orders and lists a tapped
 * day's orders below it. onCreate wires the toolbar, month arrows, refresh button and grid, then
 * callAPI asks for the order dates of the month held in GlobalVariable.cal_month under request
 * code 234. onSuccessResponse tells replies apart by request code: month replies become MM/dd/yyyy
 * strings in GlobalVariable.arrayList1 and a new CalendarAdapter, while one-day GetCustomerOrders
 * replies (code 123) fill the list through CustomAdapter and store order IDs by row in
 * GlobalVariable.arrayList. Tapping a row or its edit icon opens BasketActivity for that order and
 * closes this screen.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Calendar.CalendarAdapter;
import com.zenvavan.Interface.On_RecycleViewClciked;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in static GlobalVariable fields rather than in the activity: cal_month,
 * arrayList1, arrayList, cal_adapter, date and orderID. Each handler below reads or replaces them,
 * so they must be changed together.
 */
public class PurchaseHistoryActivity extends AppCompatActivity implements On_RecycleViewClciked, ServiceCallback {
    Context context;
    GridView gridView;
    ImageButton imgBtnRight;
    /**
     * The two request codes are passed with each call to GetDataFromServer, and onSuccessResponse
     * compares against them to decide which parser handles a reply.
     */
    private int GetCustomerOrdersRequestCode = 123;
    private int GetPurchaseHistoryForMonthRequestCode = 234;
    ListView listView;
    String result;
    private TextView tv_month;
    public boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchasehistory);
        new HideKeyboard().keyboard(this);
        this.context = this;
        // Stores this activity in a static field, so other code reading GlobalVariable.context
        // gets this screen while it is open.
        GlobalVariable.context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.purchaseHistory);
        this.listView = (ListView) findViewById(R.id.orderList);
        this.gridView = (GridView) findViewById(R.id.gv_calendar);
        this.tv_month = (TextView) findViewById(R.id.tv_month);
        ImageButton ib_prev = (ImageButton) findViewById(R.id.ib_prev);
        ImageButton ib_next = (ImageButton) findViewById(R.id.Ib_next);
        this.imgBtnRight = (ImageButton) findViewById(R.id.imgBtnRight);
        this.imgBtnRight.setVisibility(View.VISIBLE);
        this.imgBtnRight.setImageResource(R.drawable.ic_refresh);
        // Resets the shared month to the current date each time the screen is created, so the
        // calendar always opens on today's month, not the one last viewed.
        GlobalVariable.cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        setMonth(GlobalVariable.cal_month);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An existing HomeActivity in the task is brought forward and the activities
                    // above it are closed.
                    startActivity(new Intent(PurchaseHistoryActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Refresh redraws the calendar for the month already shown and then requests its order
        // dates again, without changing cal_month.
        this.imgBtnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshCalendar();
                callAPI();
            }
        });
        // The order is month change, then redraw, then fetch. The redraw rebuilds the days from
        // the updated cal_month, and the fetch then replaces the adapter with one that carries the
        // marked dates.
        ib_prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
                callAPI();
            }
        });
        ib_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
                callAPI();
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CalendarAdapter.day_string is a static list indexed by grid position, so the
                // position from the click picks the date string for that cell.
                String selectedGridDate = CalendarAdapter.day_string.get(position);
                try {
                    // The cell's first child is kept for the highlight applied after any month
                    // change below.
                    View dayView = ((ViewGroup) view).getChildAt(0);
                    // Only dates found in arrayList1, which holds the days the month reply
                    // reported, trigger an order request. Any other day clears the order list by
                    // removing its adapter.
                    if (GlobalVariable.arrayList1.indexOf(selectedGridDate) != -1) {
                        getEventData(selectedGridDate);
                    } else {
                        listView.setAdapter(null);
                    }
                    // A day from the adjacent month shown in the first/last grid row switches to that month
                    int dayOfMonth = Integer.parseInt(selectedGridDate.split("/")[1].replaceFirst("^0*", ""));
                    // The middle field is the day in the MM/dd/yyyy form. For example, a day of 28
                    // in the first eight cells belongs to the month before, and a day of 3 past
                    // cell 28 belongs to the month after. Days 7 to 10 never switch months.
                    if (dayOfMonth > 10 && position < 8) {
                        setPreviousMonth();
                        refreshCalendar();
                        callAPI();
                    } else if (dayOfMonth < 7 && position > 28) {
                        setNextMonth();
                        refreshCalendar();
                        callAPI();
                    }
                    ((CalendarAdapter) parent.getAdapter()).setSelected(dayView, position);
                } catch (Exception e) {
                    getEventData(selectedGridDate);
                    e.printStackTrace();
                }
            }
        });
        // The first load uses the current month set just above.
        callAPI();
    }

    /**
     * Requests the order dates for the month in cal_month. When there is no network it shows an
     * alert and installs a CalendarAdapter with an empty date list, so the grid still shows the
     * month with no days marked.
     */
    void callAPI() {
        try {
            if (new CheckInternetConnection().isNetworkAvailable(getApplicationContext())) {
                // The customer ID comes from the "Pref" preferences. An empty string is sent when
                // none has been stored.
                GlobalVariable.customerID = getSharedPreferences("Pref", MODE_PRIVATE).getString("CustomerID", "");
                // MONTH counts from 0, so +1 gives the calendar month. March gives 2, then "3",
                // padded to "03", and the request month becomes "03/01/" plus the year.
                String month = "" + (GlobalVariable.cal_month.get(Calendar.MONTH) + 1);
                if (month.length() < 2) {
                    month = "0" + month;
                }
                GlobalVariable.date = (month + "/01/") + GlobalVariable.cal_month.get(Calendar.YEAR);
                JSONObject json = new JSONObject();
                json.put("Month", GlobalVariable.date);
                json.put("CustomerID", GlobalVariable.customerID);
                // The request is sent with code 234, so the reply is parsed as month data by
                // onSuccessResponse.
                new GetDataFromServer().callAPI("GetPurchaseHistoryForMonth", getApplicationContext(), this, json, this.GetPurchaseHistoryForMonthRequestCode);
                return;
            }
            new ShowMessageAlert().showNetworkAlert(this);
            GlobalVariable.cal_adapter = new CalendarAdapter(this.context, GlobalVariable.cal_month, new ArrayList<>());
            this.gridView.setAdapter(GlobalVariable.cal_adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a month reply exactly like the code-234 branch of onSuccessResponse and rebuilds the
     * calendar from it.
     */
    public void serverResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            // arrayList1 is cleared before the response code is checked, so an error reply leaves
            // the calendar with no marked days.
            GlobalVariable.arrayList1 = new ArrayList<>();
            // A ResponseCode of "1" or "-1", after trimming, is treated as a message rather than
            // data. Any other code is read as a ResponsePacket array.
            if (jObject.getString("ResponseCode").trim().equalsIgnoreCase("1") || jObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {
                // The literal text "null", in any case, shows the generic alert instead of a
                // toast.
                if (jObject.getString("ResponseMessage").equalsIgnoreCase("null")) {
                    new ShowMessageAlert().showUnhandledAlert((Activity) this.context);
                } else {
                    Toast.makeText(this.context, jObject.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                }
            } else {
                JSONArray jsonArray = jObject.getJSONArray("ResponsePacket");
                // Each OrderDate such as "Mar 05" followed by a year is parsed with US month names
                // and reformatted to "03/05/" plus the same year. This matches the form that the
                // grid click looks up in arrayList1.
                SimpleDateFormat dateParser = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                for (int i = 0; i < jsonArray.length(); i++) {
                    long timeInMilliseconds = dateParser.parse(((JSONObject) jsonArray.get(i)).getString("OrderDate")).getTime();
                    GlobalVariable.arrayList1.add(formatter.format(timeInMilliseconds));
                }
            }
            // A fresh adapter is built for cal_month and the marked dates, and it replaces the
            // grid's adapter, so the days drawn by refreshCalendar are rebuilt here.
            GlobalVariable.cal_adapter = new CalendarAdapter(this.context, GlobalVariable.cal_month, GlobalVariable.arrayList1);
            GlobalVariable.cal_adapter.notifyDataSetChanged();
            this.gridView.invalidateViews();
            this.gridView.setAdapter(GlobalVariable.cal_adapter);
        } catch (Exception e) {
            GlobalVariable.cal_adapter = new CalendarAdapter(this.context, GlobalVariable.cal_month, GlobalVariable.arrayList1);
            this.gridView.setAdapter(GlobalVariable.cal_adapter);
            e.printStackTrace();
        }
    }

    /**
     * Changes the shared cal_month in place. Callers then call refreshCalendar and callAPI to
     * redraw the days and reload the data for the new month.
     */
    protected void setNextMonth() {
        try {
            // At the maximum MONTH (December, 11) the year advances and the month wraps to
            // January with day 1; otherwise the month is raised, also with day 1, so that
            // the 31st does not roll past a shorter month.
            if (GlobalVariable.cal_month.get(Calendar.MONTH) == GlobalVariable.cal_month.getActualMaximum(Calendar.MONTH)) {
                GlobalVariable.cal_month.set(GlobalVariable.cal_month.get(Calendar.YEAR) + 1, GlobalVariable.cal_month.getActualMinimum(Calendar.MONTH), 1);
            } else {
                GlobalVariable.cal_month.set(GlobalVariable.cal_month.get(Calendar.YEAR), GlobalVariable.cal_month.get(Calendar.MONTH) + 1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, January of a year becomes December 1 of the year before.
     */
    protected void setPreviousMonth() {
        try {
            // This mirrors setNextMonth: in January the year drops by one and the month becomes
            // December, day 1; otherwise the month is lowered, also with day 1.
            if (GlobalVariable.cal_month.get(Calendar.MONTH) == GlobalVariable.cal_month.getActualMinimum(Calendar.MONTH)) {
                GlobalVariable.cal_month.set(GlobalVariable.cal_month.get(Calendar.YEAR) - 1, GlobalVariable.cal_month.getActualMaximum(Calendar.MONTH), 1);
            } else {
                GlobalVariable.cal_month.set(GlobalVariable.cal_month.get(Calendar.YEAR), GlobalVariable.cal_month.get(Calendar.MONTH) - 1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the days of the current adapter and updates the month label. If cal_adapter is
     * still null, the exception is caught before setMonth runs, so the label keeps its old text.
     */
    public void refreshCalendar() {
        try {
            GlobalVariable.cal_adapter.refreshDays();
            GlobalVariable.cal_adapter.notifyDataSetChanged();
            setMonth(GlobalVariable.cal_month);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the month as its full name and four-digit year, splits the two at the space, and
     * shows them three spaces apart with the year in blue through HTML.
     */
    void setMonth(Calendar cal) {
        try {
            String[] monthAndYear = android.text.format.DateFormat.format("MMMM yyyy", cal).toString().split(" ");
            this.tv_month.setText(Html.fromHtml(monthAndYear[0] + "   " + "<font color='#2697dd'>" + monthAndYear[1] + "</font>"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the orders of a single day: StartDate and EndDate are both the tapped MM/dd/yyyy
     * string. It also overwrites GlobalVariable.date, which held the month string sent by callAPI.
     */
    public void getEventData(String selectedGridDate) {
        try {
            CheckInternetConnection checkInternetConnection = new CheckInternetConnection();
            if (checkInternetConnection.isNetworkAvailable(this.context)) {
                GlobalVariable.customerID = this.context.getSharedPreferences("Pref", MODE_PRIVATE).getString("CustomerID", "");
                GlobalVariable.date = selectedGridDate;
                JSONObject json = new JSONObject();
                json.put("StartDate", GlobalVariable.date);
                json.put("EndDate", GlobalVariable.date);
                json.put("CustomerID", GlobalVariable.customerID);
                new GetDataFromServer().callAPI("GetCustomerOrders", this.context, this, json, this.GetCustomerOrdersRequestCode);
                return;
            }
            new ShowMessageAlert().showNetworkAlert((Activity) this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an orders reply exactly like the code-123 branch of onSuccessResponse.
     */
    public void customerOrdersResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getString("ResponseCode").trim().equalsIgnoreCase("1") || jObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {
                if (jObject.getString("ResponseMessage").equalsIgnoreCase("null")) {
                    new ShowMessageAlert().showUnhandledAlert((Activity) this.context);
                } else {
                    Toast.makeText(this, jObject.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                }
            } else {
                JSONArray jsonArray = jObject.getJSONArray("ResponsePacket");
                ArrayList<String> title = new ArrayList<>();
                ArrayList<String> orderID = new ArrayList<>();
                ArrayList<String> pickUpDate = new ArrayList<>();
                ArrayList<String> dropOffDate = new ArrayList<>();
                // arrayList is replaced only on a data reply. After an error reply, the previous
                // day's order IDs and list stay in place.
                GlobalVariable.arrayList = new ArrayList<>();
                ArrayList<Boolean> arrayListIsEdit = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject order = (JSONObject) jsonArray.get(i);
                    title.add(order.getString("title"));
                    orderID.add(order.getString("orderID"));
                    pickUpDate.add(order.getString("PickupDateTimestr"));
                    dropOffDate.add(order.getString("DropoffDateTimestr"));
                    arrayListIsEdit.add(order.getBoolean("IsEditOrder"));
                    GlobalVariable.arrayList.add(order.getString("orderID"));
                }
                // The six lists are filled in the same loop, so index i in each refers to the same
                // order. Row positions in CustomAdapter therefore index arrayList directly.
                this.listView.setAdapter(new CustomAdapter(title, orderID, pickUpDate, dropOffDate, arrayListIsEdit, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the order at the given row in BasketActivity in edit mode. The order is passed through
     * GlobalVariable.orderID, not through the intent.
     */
    public void openAct(int position) {
        GlobalVariable.orderID = GlobalVariable.arrayList.get(position);
        Intent basketIntent = new Intent(this, BasketActivity.class);
        basketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        basketIntent.putExtra("frmScreen", "PurchaseHistory");
        basketIntent.putExtra("EditMode", true);
        startActivity(basketIntent);
        finish();
    }

    /**
     * After the default back handling, HomeActivity is started with CLEAR_TOP, so an existing home
     * screen is brought forward and the activities above it are closed.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this.context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Called by CustomAdapter with the clicked view. Its ID tells the edit icon, which opens the
     * basket with EditMode true, apart from the row body, which opens it with EditMode false. Both
     * look up the order ID by position in arrayList and finish this screen.
     */
    public void recyclerViewListClicked(View v, final int position, int section) {
        switch (v.getId()) {
            case R.id.iv_edit:
                GlobalVariable.orderID = GlobalVariable.arrayList.get(position);
                Intent editIntent = new Intent(this, BasketActivity.class);
                editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                editIntent.putExtra("frmScreen", "PurchaseHistory");
                editIntent.putExtra("EditMode", true);
                startActivity(editIntent);
                finish();
                break;

            case R.id.linearLayout:
                GlobalVariable.orderID = GlobalVariable.arrayList.get(position);
                Intent viewIntent = new Intent(this, BasketActivity.class);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.putExtra("frmScreen", "PurchaseHistory");
                viewIntent.putExtra("EditMode", false);
                startActivity(viewIntent);
                finish();
                break;
        }
    }

    /**
     * Lists one day's orders from parallel lists that are passed in. getCount uses orderIdArray,
     * so every other list must be at least as long.
     */
    public class CustomAdapter extends BaseAdapter {
        ArrayList<Boolean> isEditable = new ArrayList<>();
        ArrayList<String> orderIdArray = new ArrayList<>();
        ArrayList<String> pickUpDateTimeArray = new ArrayList<>();
        ArrayList<String> dropOffDateTimeArray = new ArrayList<>();
        On_RecycleViewClciked on_recycleViewClciked;
        ArrayList<String> statusArray = new ArrayList<>();


        public class Holder {
            ImageView iv_edit;
            LinearLayout linearLayout;
            TextView tvOrderValue;
            TextView tvPickUpValue;
            TextView tvStatusValue;
            TextView tvdropOffValue;
        }

        /**
         * The first argument is the list of order titles. It is stored as statusArray and shown in
         * the fourth text view of each row.
         */
        public CustomAdapter(ArrayList<String> statusArray, ArrayList<String> orderIdArray, ArrayList<String> pickUpDateTimeArray, ArrayList<String> dropOffDateTimeArray, ArrayList<Boolean> isEditable, On_RecycleViewClciked on_recycleViewClciked) {
            this.statusArray = statusArray;
            this.orderIdArray = orderIdArray;
            this.pickUpDateTimeArray = pickUpDateTimeArray;
            this.dropOffDateTimeArray = dropOffDateTimeArray;
            this.isEditable = isEditable;
            this.on_recycleViewClciked = on_recycleViewClciked;
        }

        public int getCount() {
            return this.orderIdArray.size();
        }

        /**
         * The item is just its position, and row data is read from the lists by position.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row on every call and ignores the recycled view, so the Holder only
         * groups the row's views within this call.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holderObj = new Holder();
            View rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.orderlistdesign, null);
            holderObj.tvOrderValue = (TextView) rowView.findViewById(R.id.tvSubTitle1);
            holderObj.tvPickUpValue = (TextView) rowView.findViewById(R.id.tvSubTitle2);
            holderObj.tvdropOffValue = (TextView) rowView.findViewById(R.id.tvSubTitle3);
            holderObj.tvStatusValue = (TextView) rowView.findViewById(R.id.tvSubTitle4);
            holderObj.linearLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout);
            holderObj.iv_edit = (ImageView) rowView.findViewById(R.id.iv_edit);
            holderObj.tvOrderValue.setText(this.orderIdArray.get(position));
            holderObj.tvPickUpValue.setText(this.pickUpDateTimeArray.get(position));
            holderObj.tvdropOffValue.setText(this.dropOffDateTimeArray.get(position));
            holderObj.tvStatusValue.setText(this.statusArray.get(position));


            // The edit icon appears only for orders whose IsEditOrder was true. GONE also removes
            // the icon's space from the row layout.
            if (this.isEditable.get(position)) {
                holderObj.iv_edit.setVisibility(View.VISIBLE);
            } else {
                holderObj.iv_edit.setVisibility(View.GONE);
            }

            // Even positions (0, 2, 4) get the limeWhite background. Odd rows keep the layout's
            // own background.
            if (position % 2 == 0) {
                try {
                    holderObj.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.limeWhite));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both listeners pass their own view and the row position to the callback with section
            // 0. The view's ID lets recyclerViewListClicked decide between edit and view.
            holderObj.iv_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    on_recycleViewClciked.recyclerViewListClicked(v, position, 0);
                }
            });
            holderObj.linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    on_recycleViewClciked.recyclerViewListClicked(v, position, 0);
                }
            });
            return rowView;
        }
    }

    /**
     * Dispatches a reply by request code: 123 fills the day's order list and 234 rebuilds the
     * month calendar. Replies with any other code are ignored.
     */
    public void onSuccessResponse(String result, int requestCode) {
        if (requestCode == this.GetCustomerOrdersRequestCode) {
            try {
                JSONObject jObject = new JSONObject(result);
                if (jObject.getString("ResponseCode").trim().equalsIgnoreCase("1") || jObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {
                    if (jObject.getString("ResponseMessage").equalsIgnoreCase("null")) {
                        new ShowMessageAlert().showUnhandledAlert((Activity) this.context);
                    } else {
                        Toast.makeText(this, jObject.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    JSONArray jsonArray = jObject.getJSONArray("ResponsePacket");
                    ArrayList<String> title = new ArrayList<>();
                    ArrayList<String> orderID = new ArrayList<>();
                    ArrayList<String> pickUpDate = new ArrayList<>();
                    ArrayList<String> dropOffDate = new ArrayList<>();
                    ArrayList<Boolean> arrayListIsEdit = new ArrayList<>();
                    GlobalVariable.arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject order = (JSONObject) jsonArray.get(i);
                        title.add(order.getString("title"));
                        orderID.add(order.getString("orderID"));
                        pickUpDate.add(order.getString("PickupDateTimestr"));
                        dropOffDate.add(order.getString("DropoffDateTimestr"));
                        arrayListIsEdit.add(order.getBoolean("IsEditOrder"));
                        GlobalVariable.arrayList.add(order.getString("orderID"));
                    }
                    this.listView.setAdapter(new CustomAdapter(title, orderID, pickUpDate, dropOffDate, arrayListIsEdit, this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == this.GetPurchaseHistoryForMonthRequestCode) {
            try {
                JSONObject jObject = new JSONObject(result);
                GlobalVariable.arrayList1 = new ArrayList<>();
                if (jObject.getString("ResponseCode").trim().equalsIgnoreCase("1") || jObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {
                    if (jObject.getString("ResponseMessage").equalsIgnoreCase("null")) {
                        new ShowMessageAlert().showUnhandledAlert((Activity) this.context);
                    } else {
                        Toast.makeText(this.context, jObject.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    JSONArray jsonArray = jObject.getJSONArray("ResponsePacket");
                    SimpleDateFormat dateParser = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        long timeInMilliseconds = dateParser.parse(((JSONObject) jsonArray.get(i)).getString("OrderDate")).getTime();
                        GlobalVariable.arrayList1.add(formatter.format(timeInMilliseconds));
                    }
                }
                GlobalVariable.cal_adapter = new CalendarAdapter(this.context, GlobalVariable.cal_month, GlobalVariable.arrayList1);
                GlobalVariable.cal_adapter.notifyDataSetChanged();
                this.gridView.invalidateViews();
                this.gridView.setAdapter(GlobalVariable.cal_adapter);
            } catch (Exception e) {
                GlobalVariable.cal_adapter = new CalendarAdapter(this.context, GlobalVariable.cal_month, GlobalVariable.arrayList1);
                this.gridView.setAdapter(GlobalVariable.cal_adapter);
                e.printStackTrace();
            }
        }
    }

    public void onFailure() {
    }
}
