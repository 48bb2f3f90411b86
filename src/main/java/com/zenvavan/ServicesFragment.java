/*
 * Runs the services screen: it inflates a layout with a toolbar, an expandable list with a footer
 * and a postcode banner, and publishes the activity, context and list view through static
 * GlobalVariable fields. When Prefs holds a postal code, it is shown and the "GetListService_V1"
 * list request is sent after a connectivity check. Without one, a no-data message appears and
 * openPostalDialog sends the same request if the device is online. getAreaCode sends a
 * "CheckPostCodeForService" lookup that reports back to onSuccessResponse, which saves the area
 * and postal code in Prefs and then requests the list again.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.models.CheckPostCodeForServiceResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallback so that the postcode lookup sent by getAreaCode delivers its reply to
 * this fragment.
 */
public class ServicesFragment extends Fragment implements ServiceCallback {
     /**
      * Holds whatever the two-argument callAPI returns in getserviceList.
      */
     String result;

    private TextView txtVwInfo;
    private TextView tv_postal_code;
    private ImageButton edit_postalcode;
    private RelativeLayout postcode_container;

    private TextView tvNooData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.servicefragment, null);
        new HideKeyboard().keyboard(getActivity());

        // Set before any request, because getAreaCode and the alert in onSuccessResponse read the
        // context from here rather than from the fragment.
        GlobalVariable.context = getActivity();

        postcode_container = (RelativeLayout) view.findViewById(R.id.postcode_container);
        // Hidden from the start, and no code in this class makes it visible again.
        postcode_container.setVisibility(View.GONE);

        tv_postal_code = (TextView) view.findViewById(R.id.tv_postal_code);
        edit_postalcode = (ImageButton) view.findViewById(R.id.edit_postalcode);
        edit_postalcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostalDialog();
            }
        });

        tv_postal_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostalDialog();
            }
        });

        tvNooData = (TextView)view.findViewById(R.id.tvNooData);
        if (Prefs.getPostalCode(getContext()) == null) {

            tvNooData.setVisibility(View.VISIBLE);
            openPostalDialog();

        } else {
            tvNooData.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.services);
        // Stored in a static GlobalVariable field instead of a fragment field, so it is shared
        // with any code that reads it from there.
        GlobalVariable.expandableListView = (ExpandableListView) view
                .findViewById(R.id.expListService);

        LayoutInflater inflater2 = getActivity().getLayoutInflater();
        View footer = inflater2.inflate(R.layout.explistviewfooter,
                GlobalVariable.expandableListView, false);

        LinearLayout footerLayout = (LinearLayout) footer
                .findViewById(R.id.footer_layout);

        txtVwInfo = (TextView) view.findViewById(R.id.txtVwInfo);

        txtVwInfo.setText(getResources().getText(R.string.createServInfo));

        // The footer is added while the view is being created, ahead of any setAdapter call, which
        // older ListView versions require.
        GlobalVariable.expandableListView.addFooterView(footerLayout);

        GlobalVariable.activity = getActivity();

        // showing the back arrow when opened from the home screen; missing arguments are ignored
        try {
            String frmScreen = getArguments().getString("frmScreen");

            // Only the exact word "Home", in any letter case, adds the back arrow; any other
            // value, such as "Menu", leaves the toolbar without a navigation icon.
            if (frmScreen.equalsIgnoreCase("Home")) {
                toolbar.setNavigationIcon(R.drawable.back_arrow);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and
                            // clears the activities above it; the host activity is then finished
                            // so that Back does not return to it.
                            Intent homeIntent = new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
        }

        if (Prefs.getPostalCode(getContext()) != null) {
            tv_postal_code.setText(Prefs.getPostalCode(getContext()));
            getserviceList();
        }

        return view;
    }


    /**
     * Shows the network alert when offline. Unlike getAreaCode, it uses the callAPI overload that
     * passes no ServiceCallback.
     */
    public void getserviceList() {
        if (new CheckInternetConnection().isNetworkAvailable(getActivity()))
        {
            result = new GetDataFromServer().callAPI("GetListService_V1", getActivity());

        }else {
            new ShowMessageAlert().showNetworkAlert(getActivity());
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        onResume();
    }

    /**
     * Sends the list request when online and shows the network alert when offline. getserviceList
     * checks connectivity once more before it calls.
     */
    public void openPostalDialog() {
        if (new CheckInternetConnection().isNetworkAvailable(getActivity()))
        {
            getserviceList();
        }else {
            new ShowMessageAlert().showNetworkAlert(getActivity());
        }
    }

    /**
     * The field must be attached to a window so that its token is valid; flag 0 hides the keyboard
     * without the implicit-only or not-always restrictions.
     */
    public void hideKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Sends the postcode and the email flag with request code 0; the reply arrives in
     * onSuccessResponse. For example, a stored CustomerID of "  " trims to length 0, so
     * IsSendEmail is true.
     */
    private void getAreaCode(String postal) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // email is only sent when no customer is logged in
        boolean emailPermission = sharedPreferences.getString("CustomerID", "").trim().length() <= 0;


        try {
            JSONObject json = new JSONObject();
            json.put("PostCodeNo", postal);
            json.put("IsSendEmail", emailPermission);
            new GetDataFromServer().callAPI("CheckPostCodeForService", GlobalVariable.context, this, json, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        Gson gson = new Gson();
        // Only the first entry of the response packet is read. A non-null packet counts as a
        // successful lookup, whatever it contains.
        CheckPostCodeForServiceResponse checkPostCodeForServiceResponse = gson.fromJson(response, CheckPostCodeForServiceResponse.class);
        if (checkPostCodeForServiceResponse.getResponsePacket() != null) {
            tv_postal_code.setText(checkPostCodeForServiceResponse.getResponsePacket().get(0).getPostCodeNo());
            Prefs.setAreaCode(checkPostCodeForServiceResponse.getResponsePacket().get(0).getAreaID(), getContext());
            // The postal code is saved with "" + so that whatever getPostCodeNo returns is stored
            // as text. Prefs is written before the list request, so a later onCreateView finds the
            // code and skips the empty state.
            Prefs.setPostalCode("" + checkPostCodeForServiceResponse.getResponsePacket().get(0).getPostCodeNo(), getContext());

            Log.e("PostalCode", response);

            getserviceList();

        } else {
            // A null packet shows the server's message instead; GlobalVariable.context is cast to
            // Activity for the alert.
            new ShowMessageAlert().showAlert(checkPostCodeForServiceResponse.getResponseMessage(), (Activity) GlobalVariable.context);
        }
    }

    /**
     * Failures from the postcode lookup produce no visible reaction here.
     */
    @Override
    public void onFailure() {

    }
}
