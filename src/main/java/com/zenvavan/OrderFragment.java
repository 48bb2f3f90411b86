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
    TextView tvOrderNo, tvPAddress1, tvPAddress2, tvDAddress1, tvDAddress2, tvStatus, tvPNotes, tvDNotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orderfragment, null);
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
            GlobalVariable.serviceArray = new ArrayList<>();
            GlobalVariable.clothArray = new ArrayList<>();
            GlobalVariable.priceArray = new ArrayList<>();
            GlobalVariable.quantityArray = new ArrayList<>();
            JSONObject jObj = (JSONObject) jsonArray.get(0);
            JSONObject jObj1 = jObj.getJSONObject("order");
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvOrderNo)).setText(jObj1.getString("ID"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvPAddress1)).setText(jObj1.getString("PickeupAddress"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvPAddress2)).setText(jObj1.getString("PickupDateTimeStr"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvDAddress1)).setText(jObj1.getString("DropoffAddress"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvDAddress2)).setText(jObj1.getString("DropoffDateTimeStr"));
            ((TextView) GlobalVariable.view3.findViewById(R.id.tvStatus)).setText(jObj1.getString("OrderStatusTitle"));
            if (jObj1.getString("CustomerPickupNote") != null &&
                    !jObj1.getString("CustomerPickupNote").equalsIgnoreCase("null"))
                ((TextView) GlobalVariable.view3.findViewById(R.id.tvPNotes)).setText(jObj1.getString("CustomerPickupNote"));
            if (jObj1.getString("CustomerDropoffNote") != null &&
                    !jObj1.getString("CustomerDropoffNote").equalsIgnoreCase("null"))
                ((TextView) GlobalVariable.view3.findViewById(R.id.tvDNotes)).setText(jObj1.getString("CustomerDropoffNote"));

            GlobalVariable.orderCost = jObj1.getString("OrderCost");
            GlobalVariable.vouCode = jObj1.getString("VoucherCode");
            GlobalVariable.vouAmount = jObj1.getString("VoucherAmount");
            try {
                GlobalVariable.minOrderCost = Double.parseDouble(jObj1.getString("MinimumOrder"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            JSONArray jsonArray1 = jObj.
                    getJSONArray("listItem");
            for (int j = 0; j < jsonArray1.length(); j++) {
                JSONObject jObj2 = jsonArray1.getJSONObject(j);

                GlobalVariable.serviceArray.add(jObj2.getString("SericeTypeTitle"));
                GlobalVariable.clothArray.add(" " + jObj2.getString("ClothTypeTitle"));
                GlobalVariable.quantityArray.add(jObj2.getString("Quantity"));
                DecimalFormat formatter = new DecimalFormat("0.00");
                GlobalVariable.priceArray.add(formatter.format(Double.parseDouble(jObj2.getString("Cost"))));
            }

            // Show the parsed order items in the item list
            ItemFragment.getInstance().setDataPurchaseHistory();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
