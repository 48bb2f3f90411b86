/*
 * Edits the customer's pickup address: when the view is created it asks the server for the
 * customer profile, fills the address fields from the reply, and saves changes only after the
 * server has accepted the post code. The shared state lives in GlobalVariable. The inflated layout
 * is published as view1, and the response handlers look up their widgets through it rather than
 * through instance fields. isPostCodeCalled joins the two requests: checkPostCode sends
 * SearchPostcodeForProfilePickup, serverResponsePostCode sets the flag and re-clicks Done on code
 * "0", and Done then sends PickupAddressUpdate, whose reply pickupAddressUpdateResponse handles.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.models.GetCustomerProfileServerResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickUpFragment extends Fragment {

    /**
     * Inflated layout, also stored in GlobalVariable.view1 so the handlers below can reach its
     * widgets.
     */
    View view;
    TextView textViewTitle;
    EditText edTxtAddress1, edTxtAddress2, edTxtCity, edTxtCountry, edtxt_postcode;
    Button btnDone;
    String result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent, layout parameters declared on the XML root are not applied.
        view = inflater.inflate(R.layout.pickupfragment, null);

        // serverResponse, setData, serverResponsePostCode and setPostCodeField read widgets only
        // through this global, so it must be set before any of them runs.
        GlobalVariable.view1 = view;
        // Replaces the default handler for every thread of the process each time this view is
        // created, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        new HideKeyboard().keyboard(getActivity());
        GlobalVariable.context = getActivity();
        textViewTitle = (TextView) view.findViewById(R.id.txtVwTitle);
        textViewTitle.setText(R.string.pickUpAddress);
        edTxtAddress1 = (EditText) view.findViewById(R.id.edTxtAddress1);
        edTxtAddress2 = (EditText) view.findViewById(R.id.edTxtAddress2);
        edTxtCity = (EditText) view.findViewById(R.id.edTxtCity);
        edTxtCountry = (EditText)view.findViewById(R.id.edTxtCountry);
        edtxt_postcode = (EditText)view.findViewById(R.id.edtxt_postcode);
        btnDone = (Button)view.findViewById(R.id.btnDone);
        // Each new view starts with the post code unverified, so the first Done press sends a
        // check before any save.
        GlobalVariable.isPostCodeCalled = false;

        try {
            SharedPreferences sharedPref = GlobalVariable.context.getSharedPreferences(
                    "Pref", Context.MODE_PRIVATE);
            // Falls back to an empty string when no customer ID is stored, and is written to the
            // global before the profile request is made.
            GlobalVariable.customerID = sharedPref.getString("CustomerID", "");
            if (new CheckInternetConnection().isNetworkAvailable(GlobalVariable.context)) {
                // The profile fields are put on screen when serverResponse runs; if the network is
                // down, the fields stay empty and an alert is shown.
                new GetDataFromServer().callAPI("GetCustomerProfile", getActivity());
            } else {
                new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        edtxt_postcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves the post-code field, and never while
                // GlobalVariable.isClick is true. An empty field shows an error instead of sending
                // a request.
                if (!hasFocus) {
                    if (!GlobalVariable.isClick) {
                        if (edtxt_postcode.getText().toString().trim().length() > 0) {
                            edtxt_postcode.setError(null);
                            GlobalVariable.postCode = edtxt_postcode.getText().toString();
                            GlobalVariable.id = "1";
                            try {
                                // Set before the request. On code "0" serverResponsePostCode sees
                                // the flag already true and does not click Done, so the save waits
                                // for the user; any other code clears the flag.
                                GlobalVariable.isPostCodeCalled = true;
                                checkPostCode();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.pPostCodeError), getActivity());
                        }
                    }
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the first failing rule shows an alert, but an alert does not stop the
                    // method: the blocks below repeat the same tests. Example: "AB12" trims to
                    // length 4 and gets collectionPostalCodeError; "AB1 2CD" is length 7 and
                    // passes the 6 to 9 range.
                    if (edTxtAddress1.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.address1Error), (Activity) GlobalVariable.context);
                    } else if (edTxtCity.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.cityError), (Activity) GlobalVariable.context);
                    } else if (edtxt_postcode.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.postCodeError), (Activity) GlobalVariable.context);
                    } else if (edtxt_postcode.getText().toString().trim().length()<6 || edtxt_postcode.getText().toString().trim().length()>9) {
                        new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.collectionPostalCodeError), (Activity) GlobalVariable.context);
                    }

                    // Same range as the save condition below (more than 5, fewer than 10
                    // characters). The untrimmed text goes into GlobalVariable.postCode, and the
                    // post-code field gets focus on the first tab.
                    if(edtxt_postcode.getText().toString().trim().length()>5 && edtxt_postcode.getText().toString().trim().length()<10){
                        GlobalVariable.postCode = edtxt_postcode.getText().toString();
                        setPostCodeField();
                    }

                    if (edTxtAddress1.getText().toString().trim().length() > 0) {
                        if (edTxtCity.getText().toString().trim().length() > 0) {
                            if (edtxt_postcode.getText().toString().trim().length() > 5 && edtxt_postcode.getText().toString().trim().length() < 10) {
                                // Save only once the post code has been verified by the server
                                if (GlobalVariable.isPostCodeCalled) {
                                    // Cleared before saving so the next Done press verifies the
                                    // post code again.
                                    GlobalVariable.isPostCodeCalled = false;
                                    if (new CheckInternetConnection().isNetworkAvailable((Activity) GlobalVariable.context)) {
                                        // Trimmed field values are copied into the globals before
                                        // the update request is sent. The post code is the
                                        // untrimmed value stored above.
                                        GlobalVariable.pAddress1 = edTxtAddress1.getText().toString().trim();
                                        GlobalVariable.pAddress2 = edTxtAddress2.getText().toString().trim();
                                        GlobalVariable.pCity = edTxtCity.getText().toString().trim();
                                        GlobalVariable.pCountry = edTxtCountry.getText().toString().trim();
                                        GlobalVariable.pPostCode = GlobalVariable.postCode;
                                        new GetDataFromServer().callAPI("PickupAddressUpdate", (Activity) GlobalVariable.context);
                                    } else {
                                        new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
                                    }
                                } else {
                                    // Not verified yet. If the server answers "0",
                                    // serverResponsePostCode sets the flag and clicks Done again,
                                    // which then reaches the save branch.
                                    checkPostCode();
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Hides the keyboard before asking the server to check GlobalVariable.postCode. With no
     * network, it shows an alert and sends nothing.
     */
    public void checkPostCode(){
        try {
            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                new HideKeyboard().keyboard(getActivity());
                new GetDataFromServer().callAPI("SearchPostcodeForProfilePickup", GlobalVariable.context);
            } else {
                new ShowMessageAlert().showNetworkAlert(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the post-code check reply by its trimmed, case-insensitive ResponseCode. "1" toasts
     * the server's message and leaves the code unverified. "0" accepts it, but only clicks Done
     * when the flag was false. Any other code shows the message and clears the post-code field.
     * Bad JSON is caught and ignored.
     */
    public void serverResponsePostCode(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getString("ResponseCode").trim().equalsIgnoreCase("1")) {
                GlobalVariable.isPostCodeCalled = false;
                Toast.makeText((Activity) GlobalVariable.context, responseJson.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
            } else if (responseJson.getString("ResponseCode").trim().equalsIgnoreCase("0")) {
                if (!GlobalVariable.isPostCodeCalled) {
                    GlobalVariable.isPostCodeCalled = true;
                    // Looked up through view1 because this handler uses the published view rather
                    // than the instance fields.
                    Button btnDone = (Button)GlobalVariable.view1.findViewById(R.id.btnDone);
                    btnDone.performClick();
                }
            }else{
                GlobalVariable.isPostCodeCalled = false;
                new ShowMessageAlert().showAlert(responseJson.getString("ResponseMessage"), (Activity) GlobalVariable.context);
                EditText edtxt_postcode = (EditText)GlobalVariable.view1.findViewById(R.id.edtxt_postcode);
                edtxt_postcode.setText("");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts focus back on the post-code field, selects the first tab of UpdateProfileActivity and
     * sets its indicator colour.
     */
    public void setPostCodeField(){
        try {
            EditText edtxt_postcode = (EditText)GlobalVariable.view1.findViewById(R.id.edtxt_postcode);
            edtxt_postcode.requestFocus();
            UpdateProfileActivity.tabLayout.getTabAt(0).select();
            UpdateProfileActivity.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkBlue));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the profile reply twice: Gson fills mCustomerProfileServerResponse with the whole
     * reply, and org.json reads the first ResponsePacket entry into separate globals. An empty
     * packet array or a missing key throws, and the catch leaves the later fields and the screen
     * unfilled.
     */
    public void serverResponse(String response){

        try{
            JSONObject jObject = new JSONObject(response);
            JSONArray packetArray = jObject.getJSONArray("ResponsePacket");

            Gson gson = new Gson();
            GlobalVariable.mCustomerProfileServerResponse = gson.fromJson(response, GetCustomerProfileServerResponse.class);

            JSONObject customerDetailsObj = (JSONObject)packetArray.get(0);
            GlobalVariable.nameStr = customerDetailsObj.getString("Name");
            GlobalVariable.promoCode = customerDetailsObj.getString("ReferralCode");
            Prefs.setInviteAmount(customerDetailsObj.getString("ReferrelAmountForOldUser"), GlobalVariable.context);
            GlobalVariable.referralMessage = customerDetailsObj.getString("ReferralMessage");
            GlobalVariable.lastNameStr = customerDetailsObj.getString("LastName");
            GlobalVariable.emailID = customerDetailsObj.getString("EmailID");

            // A phone number sent as the text "null" becomes an empty string before it is shown.
            if(!customerDetailsObj.getString("PhoneNumber").equalsIgnoreCase("null")) {
                GlobalVariable.mblStr = customerDetailsObj.getString("PhoneNumber");
            }else{
                GlobalVariable.mblStr = "";
            }

            GlobalVariable.password = customerDetailsObj.getString("Password");

            // Header views held in GlobalVariable are updated directly, so they must already exist
            // when this reply arrives.
            GlobalVariable.tvUserName.setText(GlobalVariable.nameStr+" "+GlobalVariable.lastNameStr);
            GlobalVariable.tvUserEmail.setText(GlobalVariable.emailID);
            GlobalVariable.tvUserPhone.setText(GlobalVariable.mblStr);

            // The text is passed through Html.fromHtml, so any markup inside the referral code is
            // rendered, not shown literally.
            GlobalVariable.tvPromoCode.setText(Html.fromHtml("Discount Referral : " + GlobalVariable.promoCode));

            // The server sends the text "null" for empty address fields
            GlobalVariable.pAddress1 = customerDetailsObj.getString("PickupAddress1").equalsIgnoreCase("null")?"":customerDetailsObj.getString("PickupAddress1");
            GlobalVariable.pAddress2 = customerDetailsObj.getString("PickupAddress2").equalsIgnoreCase("null")?"":customerDetailsObj.getString("PickupAddress2");
            GlobalVariable.pCity = customerDetailsObj.getString("PickupTown").equalsIgnoreCase("null")?"":customerDetailsObj.getString("PickupTown");
            GlobalVariable.pCountry = customerDetailsObj.getString("PickupCounty").equalsIgnoreCase("null")?"":customerDetailsObj.getString("PickupCounty");
            GlobalVariable.pPostCode = customerDetailsObj.getString("PickupPostCode").equalsIgnoreCase("null")?"":customerDetailsObj.getString("PickupPostCode");
            GlobalVariable.dAddress1 = customerDetailsObj.getString("DroffAddress1").equalsIgnoreCase("null")?"":customerDetailsObj.getString("DroffAddress1");
            GlobalVariable.dAddress2 = customerDetailsObj.getString("DroffAddress2").equalsIgnoreCase("null")?"":customerDetailsObj.getString("DroffAddress2");
            GlobalVariable.dCity = customerDetailsObj.getString("DroffTown").equalsIgnoreCase("null")?"":customerDetailsObj.getString("DroffTown");
            GlobalVariable.dCountry = customerDetailsObj.getString("DroffCounty").equalsIgnoreCase("null")?"":customerDetailsObj.getString("DroffCounty");
            GlobalVariable.dPostCode = customerDetailsObj.getString("DroffPostcode").equalsIgnoreCase("null")?"":customerDetailsObj.getString("DroffPostcode");

            // Fills this screen's pickup fields. A new DropOffFragment instance is then created
            // only to call its setData with the drop-off globals just set.
            setData();
            DropOffFragment dropOffFragment = new DropOffFragment();
            dropOffFragment.setData();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the five pickup globals into the widgets found through view1, so it works whichever
     * instance calls it. An unset view1 or a missing widget throws, and the exception is caught.
     */
    public void setData(){
        try {
            EditText edTxtAddess1 = (EditText)GlobalVariable.view1.findViewById(R.id.edTxtAddress1);
            EditText edTxtAddess2 = (EditText)GlobalVariable.view1.findViewById(R.id.edTxtAddress2);
            EditText edTxtCity = (EditText)GlobalVariable.view1.findViewById(R.id.edTxtCity);
            EditText edTxtCountry = (EditText)GlobalVariable.view1.findViewById(R.id.edTxtCountry);
            EditText edtxt_postcode = (EditText)GlobalVariable.view1.findViewById(R.id.edtxt_postcode);

            edTxtAddess1.setText(GlobalVariable.pAddress1);
            edTxtAddess2.setText(GlobalVariable.pAddress2);
            edTxtCity.setText(GlobalVariable.pCity);
            edTxtCountry.setText(GlobalVariable.pCountry);
            edtxt_postcode.setText(GlobalVariable.pPostCode);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets HideKeyboard attach its handling to the whole view tree once it exists.
        new HideKeyboard().setupParent(view, getActivity());
    }

    /**
     * Handles the save reply. Code "1" toasts the server message, or shows a generic alert when
     * the message is the text "null". Any other code is treated as saved: a success toast is
     * shown, and AreaID and PostCode from the first ResponsePacket entry go into Prefs.
     */
    public void pickupAddressUpdateResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getString("ResponseCode").trim().equalsIgnoreCase("1")) {
                String msgStr = responseJson.getString("ResponseMessage");
                if (!msgStr.equalsIgnoreCase("null")) {
                    Toast.makeText(GlobalVariable.context, responseJson.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                } else {
                    new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
                }
            } else {
                Toast.makeText(GlobalVariable.context, GlobalVariable.context.getResources().getString(R.string.pickUpSavedSuccess), Toast.LENGTH_LONG).show();
                Prefs.setAreaCode( responseJson.getJSONArray("ResponsePacket").getJSONObject(0).getInt("AreaID"), GlobalVariable.context);
                Prefs.setPostalCode( responseJson.getJSONArray("ResponsePacket").getJSONObject(0).getString("PostCode"), GlobalVariable.context);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
