/*
 * Shows one order's details. onCreateView saves its root view in GlobalVariable.view3 and requests
 * "OrderDetails". serverResponse parses the first "ResponsePacket" entry, fills the text views by
 * looking them up through view3, and saves cost, voucher and minimum order values in
 * GlobalVariable. It then rebuilds four parallel lists, one entry per item, and asks ItemFragment
 * to show them. Because serverResponse goes through view3 rather than its own fields, it updates
 * whichever OrderFragment view was created most recently.
 */
package com.zenvavan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.utils.HideKeyboard;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

    String result;
    /**
     * Bound in onCreateView; serverResponse looks the same views up through GlobalVariable.view3
     * instead.
     */
    TextView tvOrderNo, tvPAddress1, tvPAddress2, tvDAddress1, tvDAddress2, tvStatus, tvPNotes, tvDNotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orderfragment, null);
        // This lets serverResponse reach this view without holding a reference to the fragment.
        GlobalVariable.view3 = view;
        //Use instance to hide key board
        new HideKeyboard().keyboard(getActivity());
        GlobalVariable.context = getActivity();

        tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
        tvPAddress1 = (TextView) view.findViewById(R.id.tvPAddress1);
        tvPAddress2 = (TextView) view.findViewById(R.id.tvPAddress2);
        tvDAddress1 = (TextView) view.findViewById(R.id.tvDAddress1);
        tvDAddress2 = (TextView) view.findViewById(R.id.tvDAddress2);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvPNotes = (TextView) view.findViewById(R.id.tvPNotes);
        tvDNotes = (TextView) view.findViewById(R.id.tvDNotes);
        try {
            // If the request throws, the error is only printed and the empty layout is still
            // returned.
            new GetDataFromServer().callAPI("OrderDetails", getActivity());
        } catch (Exception e) {

            e.printStackTrace();
        }
        return view;
    }

    public void serverResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.
                    getJSONArray("ResponsePacket");
            // The lists are recreated before parsing, so items from an earlier order are dropped.
            // A failure partway through leaves them partly filled.
            GlobalVariable.serviceArray = new ArrayList<>();
            GlobalVariable.clothArray = new ArrayList<>();
            GlobalVariable.priceArray = new ArrayList<>();
            GlobalVariable.quantityArray = new ArrayList<>();
            JSONObject orderDetail = (JSONObject) jsonArray.get(0);
            JSONObject order = orderDetail.getJSONObject("order");
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvOrderNo)).setText(order.getString("ID"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvPAddress1)).setText(order.getString("PickeupAddress"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvPAddress2)).setText(order.getString("PickupDateTimeStr"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvDAddress1)).setText(order.getString("DropoffAddress"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvDAddress2)).setText(order.getString("DropoffDateTimeStr"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvStatus)).setText(order.getString("OrderStatusTitle"));
            // A JSON null note reads as the text "null", so the view keeps its layout text in that
            // case.
            if (order.getString("CustomerPickupNote") != null &&
                    !order.getString("CustomerPickupNote").equalsIgnoreCase("null"))
                ((TextView) GlobalVariable.view3.findViewById(R.id.tvPNotes)).setText(order.getString("CustomerPickupNote"));
            if (order.getString("CustomerDropoffNote") != null &&
                    !order.getString("CustomerDropoffNote").equalsIgnoreCase("null"))
                ((TextView) GlobalVariable.view3.findViewById(R.id.tvDNotes)).setText(order.getString("CustomerDropoffNote"));

            GlobalVariable.orderCost = order.getString("OrderCost");
            GlobalVariable.vouCode = order.getString("VoucherCode");
            GlobalVariable.vouAmount = order.getString("VoucherAmount");
            try {
                // A non-numeric MinimumOrder keeps the previous minOrderCost and does not stop the
                // item parsing below.
                GlobalVariable.minOrderCost = Double.parseDouble(order.getString("MinimumOrder"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            JSONArray listItems = orderDetail.
                    getJSONArray("listItem");
            // The same index j is used in all four lists, so the entries at one position describe
            // one item.
            for (int j = 0; j < listItems.length(); j++) {
                JSONObject listItem = listItems.getJSONObject(j);

                GlobalVariable.serviceArray.add(listItem.getString("SericeTypeTitle"));
                // The cloth title gets a leading space, for example "Shirt" is stored as " Shirt".
                GlobalVariable.clothArray.add(" " + listItem.getString("ClothTypeTitle"));
                GlobalVariable.quantityArray.add(listItem.getString("Quantity"));
                // The "0.00" pattern always gives two decimals. For example, Cost "12.5" becomes
                // "12.50" and "3" becomes "3.00".
                DecimalFormat formatter = new DecimalFormat("0.00");
                // A non-numeric Cost throws here and leaves the loop. Items added so far stay in
                // the lists and ItemFragment is not refreshed.
                GlobalVariable.priceArray.add(formatter.format(Double.parseDouble(listItem.getString("Cost"))));
            }

            // Show the parsed order items in the item list
            ItemFragment.getInstance().setDataPurchaseHistory();
        } catch (Exception e) {

            // Any missing key or empty "ResponsePacket" ends here, so later fields and the item
            // list are not updated.
            e.printStackTrace();
        }
    }

}
