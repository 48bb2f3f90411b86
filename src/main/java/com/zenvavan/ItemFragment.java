/*
 * A basket screen that fetches the customer's cart from the server and shows it as a swipeable
 * list. Each row has plus, minus and delete actions, and the screen shows the total and the area's
 * minimum order. A Next button checks the cart against that minimum before it switches tab. State
 * is shared through GlobalVariable: the inflated root view, the context, parallel lists of titles,
 * ids, prices and quantities, the formatted total and the minimum. Most methods reach views and
 * data through those globals, not this instance's fields. When frm_Scrn is "PurchaseHistory", the
 * same adapter shows stored history lists read-only and no requests are sent.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.models.PreOrderDetailsServiceResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance lazily creates one static instance. It is never set to a fragment the framework
 * creates, so callers of getInstance reach only the instance made there.
 */
public class ItemFragment extends Fragment implements ServiceCallback {
    SwipeLayout swipeLayout;
    TextView txtVwTotal;
    Button buttonNext;
    LinearLayout linearLayout, linearLayout1;
    /**
     * Running cart total. getItemData resets it before each cart request, and serverResponse only
     * adds to it.
     */
    double totalPrice = 0;
    TextView textBasket;
    String result;
    ScrollView scrollView;
    private RecyclerView recyclerView;
    SharedPreferences sharedPref;
    private static ItemFragment mInstance;
    /**
     * The two request codes let onSuccessResponse tell an add/remove reply from a pre-order reply,
     * since both arrive through the same callback.
     */
    private int addRemoveRequestCode = 123;
    private ServiceCallback serviceCallback;
    private TextView tvMinOrder;
    private int preOrderDetailRequestCode = 234;
    /**
     * These static flags are shared by every instance. isAlertShow stops the empty-cart dialog
     * from stacking, and alertVisible does the same for the minimum-order dialog.
     */
    static boolean isAlertShow = false;
    static boolean alertVisible = false;


    public ItemFragment() {

    }

    public static ItemFragment getInstance() {
        if (mInstance == null)
            mInstance = new ItemFragment();

        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.itemfragment, null);
        // The root view is published globally. serverResponse, showNoitemBasket and
        // setDataPurchaseHistory find their views through it, so they update whichever view was
        // inflated last.
        GlobalVariable.view1 = view;
        // Any voucher amount is dropped each time the basket view is built, so a total shown here
        // never includes one.
        clearVoucher();
        new HideKeyboard().keyboard(getActivity());
        // The context and callback must be set before initView. initView reaches getItemData,
        // which reads GlobalVariable.context for preferences and for the request.
        GlobalVariable.context = getActivity();
        serviceCallback = this;
        initView(view);
        // This runs after initView so that tvMinOrder exists when the reply arrives. It also runs
        // after getItemData, which has just loaded customerID from preferences.
        getPreOrderDetail();
        return view;
    }

    public void initView(View pView) {
        txtVwTotal = (TextView) pView.findViewById(R.id.txtVwTotal);
        // The same Next button is held both globally and in buttonNext. Only the global reference
        // gets the click listener.
        GlobalVariable.btnNextIG = (Button) pView.findViewById(R.id.btnNext);
        linearLayout = (LinearLayout) pView.findViewById(R.id.linearLayout);
        linearLayout1 = (LinearLayout) pView.findViewById(R.id.linearLayout1);
        buttonNext = (Button) pView.findViewById(R.id.btnNext);
        textBasket = (TextView) pView.findViewById(R.id.textBasket);
        recyclerView = (RecyclerView) pView.findViewById(R.id.listView);
        tvMinOrder = (TextView) pView.findViewById(R.id.tvMinOrder);
        initListeners();
    }

    public void initListeners() {
        sharedPref = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // frm_Scrn_2 is cleared here. It becomes "ItemFragment" only when the user goes on to
        // checkout after accepting the minimum-order warning.
        GlobalVariable.frm_Scrn_2 = "";
        // In history mode the stored lists are shown without any request, and no Next listener is
        // attached. If serviceArray is null or empty, nothing is populated.
        if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
            if (GlobalVariable.serviceArray != null && GlobalVariable.serviceArray.size() > 0)
                setDataPurchaseHistory();
        } else {

            // When offline, the cart is not requested and the empty-basket layout is shown in its
            // place.
            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                getItemData();
            } else {
                new ShowMessageAlert().showNetworkAlert(getActivity());
                showNoitemBasket();
            }

            // Next has three outcomes: go to tab 1, go to tab 1 after the warning was accepted, or
            // stay on tab 0. Example with a minimum of 15: price "12.00" fails the check, so the
            // first tap shows the warning. OK sets isAlertShow, so the next tap reaches the
            // frm_Scrn_2 branch and moves on. Cancel leaves isAlertShow false, so the next tap
            // warns again.
            GlobalVariable.btnNextIG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (GlobalVariable.serviceTitle.size() > 0) {
                            // price is the formatted total written by serverResponse. If it cannot
                            // be parsed, the catch below keeps the user on tab 0.
                            if (Double.parseDouble(GlobalVariable.price) >= GlobalVariable.minAreaOrderCost) {
                                GlobalVariable.isAlertShow = true;
                                BasketActivity.switchTab(1);
                            } else {
                                if (!GlobalVariable.isAlertShow) {
                                    // While the dialog is open, further taps skip it but still
                                    // call switchTab(0).
                                    if (!alertVisible) {
                                        alertVisible = true;
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.clickCleanClothes)
                                                .setCancelable(false)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setMessage(getResources().getString(R.string.minimumOrderAlert) + getFormatDouble(GlobalVariable.minAreaOrderCost) + getResources().getString(R.string.minimumOrderAlert1))
                                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        GlobalVariable.isAlertShow = true;
                                                        alertVisible = false;
                                                    }
                                                })
                                                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        GlobalVariable.isAlertShow = false;
                                                        alertVisible = false;
                                                    }
                                                })
                                                .show();
                                    }
                                    // switchTab(0) runs right after show() and does not wait for a
                                    // button, so the user stays on the basket.
                                    BasketActivity.switchTab(0);

                                } else {
                                    // This branch is reached only after OK was pressed on the
                                    // minimum-order warning, which set isAlertShow to true.
                                    GlobalVariable.frm_Scrn_2 = "ItemFragment";
                                    BasketActivity.switchTab(1);
                                }
                            }
                        } else {
                            // Empty cart: the add-item dialog is shown once, and both flags block
                            // a second one until OK resets them.
                            if (!GlobalVariable.isAlertShow && !isAlertShow) {
                                isAlertShow = true;
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.clickCleanClothes)
                                        .setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage(R.string.addItemAlert)
                                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                GlobalVariable.isAlertShow = false;
                                                isAlertShow = false;

                                            }
                                        })
                                        .show();
                                // The global flag is set after show() so repeated taps are
                                // ignored. It is only cleared by OK.
                                GlobalVariable.isAlertShow = true;
                            }
                            BasketActivity.switchTab(0);
                        }
                    } catch (Exception e) {
                        BasketActivity.switchTab(0);
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Shows four parallel lists by position. getItemCount uses the titles list, so all four must
     * be the same length. A shorter list throws inside onBindViewHolder, the catch swallows it,
     * and the row is left partly bound.
     */
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
        ArrayList<String> arrayTitle, arrayItem, arrayPrice, quantity;
        private Context mContext;

        public RecyclerViewAdapter(Context context, ArrayList<String> titles, ArrayList<String> items, ArrayList<String> prices, ArrayList<String> quantities) {
            this.mContext = context;
            this.arrayTitle = titles;
            this.arrayItem = items;
            this.arrayPrice = prices;
            this.quantity = quantities;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listdesign, parent, false);
            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            try {
                // Purchase history rows cannot be swiped or changed, so the swipe-revealed delete
                // button and the plus/minus buttons are unreachable.
                if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
                    viewHolder.swipeLayout.setSwipeEnabled(false);
                    viewHolder.ll_Add_remove.setVisibility(View.GONE);
                }


                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }
                });

                viewHolder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                    @Override
                    public void onDoubleClick(SwipeLayout layout, boolean surface) {
                        Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT).show();
                    }
                });


                // Delete stores the row's id and position in globals for deleteCart. No callback
                // is passed here, so this fragment's onSuccessResponse does not see the reply.
                viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                                // The position was captured at bind time. It stays correct only
                                // while idArray has not changed since this row was bound.
                                GlobalVariable.id = GlobalVariable.idArray.get(position);
                                GlobalVariable.position = position;
                                new GetDataFromServer().callAPI("CartDelete", GlobalVariable.context);
                            } else {
                                new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                viewHolder.bt_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                                GlobalVariable.id = GlobalVariable.idArray.get(position);
                                GlobalVariable.position = position;

                                JSONObject jsonObject = new JSONObject();

                                jsonObject.put("ID", GlobalVariable.id);
                                // Each tap changes one unit of the item. ActionType 0 is sent by
                                // plus and 1 by minus. A success with addRemoveRequestCode triggers
                                // a full cart reload.
                                jsonObject.put("Quantity", 1);
                                jsonObject.put("ActionType", 0);
                                // The customer and area identify which cart the server changes.
                                // customerID was loaded from preferences by getItemData.
                                jsonObject.put("CustomerID", GlobalVariable.customerID);
                                jsonObject.put("AreaID", Prefs.getAreaCode(GlobalVariable.context));

                                // A success comes back as addRemoveRequestCode, and
                                // onSuccessResponse then reloads the whole cart. The row is not
                                // updated locally.
                                new GetDataFromServer().callAPI("AddRemoveCartItem", GlobalVariable.context, serviceCallback, jsonObject, addRemoveRequestCode);
                            } else {
                                new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                viewHolder.bt_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                                // This mirrors the plus handler. It sends ActionType 1 with the
                                // same id, customer and area fields.
                                GlobalVariable.id = GlobalVariable.idArray.get(position);
                                GlobalVariable.position = position;

                                JSONObject jsonObject = new JSONObject();

                                jsonObject.put("ID", GlobalVariable.id);
                                jsonObject.put("Quantity", 1);
                                jsonObject.put("ActionType", 1);
                                jsonObject.put("CustomerID", GlobalVariable.customerID);
                                jsonObject.put("AreaID", Prefs.getAreaCode(GlobalVariable.context));

                                new GetDataFromServer().callAPI("AddRemoveCartItem", GlobalVariable.context, serviceCallback, jsonObject, addRemoveRequestCode);
                            } else {
                                new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                viewHolder.title.setText(arrayTitle.get(position));
                viewHolder.item.setText(arrayItem.get(position));
                // The quantity shows with an x prefix, for example "x3". The price is the line
                // total built in serverResponse, not the unit price.
                viewHolder.tvQuantity.setText("x" + quantity.get(position));
                viewHolder.price.setText("\u00A3" + arrayPrice.get(position));
                // Lets the swipe library record this row's position, so recycled views keep the
                // correct open or closed swipe state.
                mItemManger.bindView(viewHolder.itemView, position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayTitle.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // This id must match the SwipeLayout in the listdesign layout, or the library cannot
            // manage the row.
            return R.id.swipe1;
        }

        public class SimpleViewHolder extends RecyclerView.ViewHolder {

            Button buttonDelete;
            SwipeLayout swipeLayout;
            TextView title, item, price, tvQuantity;
            ImageButton bt_plus, bt_minus;
            LinearLayout ll_Add_remove;

            public SimpleViewHolder(View itemView) {
                super(itemView);
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe1);
                title = (TextView) itemView.findViewById(R.id.tvTitle);
                item = (TextView) itemView.findViewById(R.id.tvSubTitle);
                price = (TextView) itemView.findViewById(R.id.tvPrice);
                buttonDelete = (Button) itemView.findViewById(R.id.btn_remove);
                bt_plus = (ImageButton) itemView.findViewById(R.id.bt_plus);
                bt_minus = (ImageButton) itemView.findViewById(R.id.bt_minus);
                ll_Add_remove = (LinearLayout) itemView.findViewById(R.id.ll_Add_remove);
                tvQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a row only logs its title. Selection has no other effect.
                        Log.d(getClass().getSimpleName(), "onItemSelected: " + title.getText().toString());
                    }
                });
            }
        }
    }


    /**
     * Reloads the cart after a plus or minus succeeds. It falls back to the empty-basket layout
     * when offline.
     */
    public void hitGetItems() {
        if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
            getItemData();
        } else {
            new ShowMessageAlert().showNetworkAlert(getActivity());
            showNoitemBasket();
        }
    }


    /**
     * A ResponseCode of "0" counts as success. The row at GlobalVariable.position is removed from
     * four lists, and its quantity is subtracted from the stored CartCount. Example: a count of
     * "5" minus a quantity of "2" stores "3". If CartCount is missing or not a number, parseInt
     * throws and the catch skips the reload and the message.
     */
    public void deleteCart(String pServerResponse) {
        try {
            JSONObject jsonObject = new JSONObject(pServerResponse);
            if (jsonObject.getString("ResponseCode").trim().equalsIgnoreCase("0")) {
                GlobalVariable.serviceTitle.remove(GlobalVariable.position);
                GlobalVariable.clothTitle.remove(GlobalVariable.position);
                GlobalVariable.priceArray.remove(GlobalVariable.position);
                GlobalVariable.idArray.remove(GlobalVariable.position);
                // The quantity is read but not removed. The reload below rebuilds every list from
                // the server anyway.
                String quantity = GlobalVariable.quantityArray.get(GlobalVariable.position);
                SharedPreferences sharedPref = GlobalVariable.context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                int count = Integer.parseInt(sharedPref.getString("CartCount", ""));
                count = count - Integer.parseInt(quantity);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("CartCount", "" + count);
                editor.commit();
                // The cart is reloaded from the server so the total and item count match after the
                // delete.
                getItemData();
                new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.itemDeleted), (Activity) GlobalVariable.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads customerID into the global for every later request, resets the running total, and asks
     * for the cart with no callback.
     */
    void getItemData() {
        try {
            SharedPreferences sharedPref = GlobalVariable.context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
            GlobalVariable.customerID = sharedPref.getString("CustomerID", "");
            totalPrice = 0;
            new GetDataFromServer().callAPI("GetCustomerCart", GlobalVariable.context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Replaces all five global lists with new ones, so an adapter built earlier keeps the old
     * lists. Example: items 2.50×3 and 4.00×1 give lines "7.50" and "4.00", totalPrice 11.50,
     * noOfItems "4" and price "11.50".
     */
    public void serverResponse(String pServerResponse) {
        try {
            JSONObject jsonObject = new JSONObject(pServerResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("ResponsePacket");

            GlobalVariable.serviceTitle = new ArrayList<>();
            GlobalVariable.clothTitle = new ArrayList<>();
            GlobalVariable.priceArray = new ArrayList<>();
            GlobalVariable.idArray = new ArrayList<>();
            GlobalVariable.quantityArray = new ArrayList<>();

            if (jsonArray.length() > 0) {
                int totalQty = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cartItem = (JSONObject) jsonArray.get(i);
                    GlobalVariable.serviceTitle.add(cartItem.getString("ServicetTitle"));
                    GlobalVariable.idArray.add(cartItem.getString("ID"));
                    GlobalVariable.quantityArray.add(cartItem.getString("Quantity"));
                    // A leading space is added to the cloth title for display next to the service
                    // title.
                    GlobalVariable.clothTitle.add(" " + cartItem.getString("ClothTitle"));
                    // The line price is unit price times quantity, for example 2.50 × 3 = 7.50,
                    // stored as "7.50". The ".00" pattern drops a leading zero, so 0.5 becomes
                    // ".50", which still parses back to 0.5. UK symbols keep the decimal point on
                    // devices whose locale writes a comma, which would not parse.
                    double linePrice = Double.parseDouble(cartItem.getString("Price")) * Double.parseDouble(cartItem.getString("Quantity"));
                    GlobalVariable.priceArray.add(new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK)).format(linePrice));
                    // The total adds the rounded line strings, so it always equals the sum of the
                    // prices shown.
                    totalPrice = totalPrice + Double.parseDouble(GlobalVariable.priceArray.get(i));
                    totalQty += Integer.parseInt(GlobalVariable.quantityArray.get(i));
                }

                // This is the total quantity across rows, not the number of rows.
                GlobalVariable.noOfItems = "" + totalQty;
                recyclerView = (RecyclerView) GlobalVariable.view1.findViewById(R.id.listView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                final RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), GlobalVariable.serviceTitle, GlobalVariable.clothTitle, GlobalVariable.priceArray, GlobalVariable.quantityArray);
                recyclerView.setAdapter(adapter);
                try {
                    // Nested scrolling is off, so the list gets a fixed height of 100dp per row to
                    // show every row inside the outer scroll view. Example: 3 rows give 300dp
                    // converted to pixels. If this fails, the layout keeps its default height.
                    recyclerView.getLayoutParams().height = adapter.getItemCount() * ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                            .getDisplayMetrics()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This formatted total, with a decimal point for every locale, is what the Next
                // handler parses against the minimum order.
                GlobalVariable.price = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK)).format(totalPrice);
                TextView txtVwTotal = (TextView) GlobalVariable.view1.findViewById(R.id.txtVwTotal);
                txtVwTotal.setText("\u00A3" + GlobalVariable.price);
                LinearLayout scrollLinear = (LinearLayout) GlobalVariable.view1.findViewById(R.id.scrollLinear);
                scrollLinear.setVisibility(View.VISIBLE);
            } else {
                // An empty packet leaves the lists empty as well, so Next shows the add-item
                // dialog.
                showNoitemBasket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides Next, the totals and the list, and shows the empty-basket text. The views are found
     * through the global root view.
     */
    public void showNoitemBasket() {
        try {
            Button buttonNext = (Button) GlobalVariable.view1.findViewById(R.id.btnNext);
            buttonNext.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) GlobalVariable.view1.findViewById(R.id.linearLayout);
            linearLayout.setVisibility(View.GONE);
            ScrollView scrollView = (ScrollView) GlobalVariable.view1.findViewById(R.id.scrollView);
            scrollView.setVisibility(View.GONE);
            TextView textBasket = (TextView) GlobalVariable.view1.findViewById(R.id.textBasket);
            textBasket.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows serviceArray and clothArray with the shared priceArray and quantityArray, all of which
     * must already be filled. Next, the totals and linearLayout1 are hidden. Unlike
     * serverResponse, no row height is set.
     */
    public void setDataPurchaseHistory() {
        try {
            GlobalVariable.btnNextIG.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) GlobalVariable.view1.findViewById(R.id.linearLayout);
            linearLayout.setVisibility(View.GONE);
            recyclerView = (RecyclerView) GlobalVariable.view1.findViewById(R.id.listView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setEnabled(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            final RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), GlobalVariable.serviceArray, GlobalVariable.clothArray, GlobalVariable.priceArray, GlobalVariable.quantityArray);
            recyclerView.setAdapter(adapter);
            LinearLayout linearLayout1 = (LinearLayout) GlobalVariable.view1.findViewById(R.id.linearLayout1);
            linearLayout1.setVisibility(View.GONE);
            LinearLayout scrollLinear = (LinearLayout) GlobalVariable.view1.findViewById(R.id.scrollLinear);
            scrollLinear.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for the area's pre-order details with preOrderDetailRequestCode so the reply comes back
     * to onSuccessResponse. It is skipped in history mode and does not check the network.
     */
    public void getPreOrderDetail() {
        if (!GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CustomerID", GlobalVariable.customerID);
                jsonObject.put("AreaID", Prefs.getAreaCode(GlobalVariable.context));
                new GetDataFromServer().callAPI("PreOrderDetails", GlobalVariable.context, ItemFragment.this, jsonObject, preOrderDetailRequestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies are routed by request code. Only the first ResponsePacket entry is used for the area
     * minimum, which feeds both the Next check and the label.
     */
    @Override
    public void onSuccessResponse(String response, int requestCode) {
        if (requestCode == addRemoveRequestCode)
            hitGetItems();
        if (requestCode == preOrderDetailRequestCode) {
            GlobalVariable.preOrderDetailsServiceResponse = new Gson().fromJson(response, PreOrderDetailsServiceResponse.class);
            // Until this reply arrives, the Next check uses whatever minAreaOrderCost already
            // held.
            GlobalVariable.minAreaOrderCost = GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder();
            tvMinOrder.setText(GlobalVariable.context.getResources().getString(R.string.minimumOrder) + getFormatDouble((GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder())));
        }
    }

    /**
     * Failures are ignored, so the list, total and minimum keep their previous values.
     */
    @Override
    public void onFailure() {

    }


    /**
     * Called when this page becomes visible or hidden. Each time the basket becomes visible
     * outside history mode, the voucher is cleared again.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (!GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
                clearVoucher();
            }
        }
    }

    public void clearVoucher() {
        GlobalVariable.vouID = null;
        GlobalVariable.vouAmount = null;
    }
    /**
     * Uses the default locale symbols, unlike the UK symbols in serverResponse, so 15 shows as
     * "15.00" or "15,00" depending on the device. It only builds display text. A value below 1
     * loses its leading zero, so 0.5 shows as ".50".
     */
    public String getFormatDouble(double x) {

        return new DecimalFormat(".00").format(x);
    }


}
