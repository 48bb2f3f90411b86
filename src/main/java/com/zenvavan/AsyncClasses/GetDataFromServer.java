/*
 * Sends JSON requests to the app's own server and to payment endpoints on a background thread,
 * then hands each reply to the screen or callback that asked for it. A caller picks a request by a
 * string key passed to one of the callAPI overloads. The overload stores that key in shared
 * fields, together with the context and, depending on the overload, the request JSON or raw JSON
 * text, a callback and a request code, and then starts a GetServiceAsyncTask. The task's
 * doInBackground maps the key to an endpoint name and a body and sends it. The body is built
 * either from values held in GlobalVariable and Prefs or from the caller's JSON. onPostExecute
 * switches on the same key to route the reply text, or shows an alert when no reply came back.
 */
package com.zenvavan.AsyncClasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvavan.DropOffFragment;
import com.zenvavan.ForgotPasswordFragment;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.ItemFragment;
import com.zenvavan.LoginFragment;
import com.zenvavan.OrderFragment;
import com.zenvavan.PaymentFragment;
import com.zenvavan.PickUpDropOffFragment;
import com.zenvavan.PickUpFragment;
import com.zenvavan.R;
import com.zenvavan.SignUpFragment;
import com.zenvavan.UpdateProfileClass;
import com.zenvavan.constant.APIFile;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.expListAdapter.ExpandableListClass;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.Prefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a request in plain fields that callAPI writes and the inner task reads when
 * it runs. Each callAPI call overwrites those fields, so two requests started on one instance
 * before the first finishes share and overwrite the same key, body and callback.
 */
public final class GetDataFromServer {

    /**
     * Body text sent on the non-payment path: the built JSON as a string, or requestJsonStr when
     * json ends up null.
     */
    String data = null;
    /**
     * Reply text stored in onPostExecute: the server's body, or null when the request failed or
     * returned a non-200 status on the plain path.
     */
    String response;
    /**
     * Starts as an empty object and is replaced by each case in doInBackground; it becomes null
     * when a case copies a requestJson that is null.
     */
    JSONObject json = new JSONObject();
    Context context;
    String apiName;
    /**
     * Request key; it chooses the endpoint, the body, whether a progress dialog is shown and which
     * receiver gets the reply.
     */
    String frmClass;
    /**
     * Created in onPreExecute only for keys outside the no-dialog list; for those keys it stays
     * null unless an earlier run set it.
     */
    ProgressDialog progressDialog;
    /**
     * Handed back unchanged to serviceCallback with the reply, so one callback can tell its
     * requests apart.
     */
    private int requestCode;
    private ServiceCallback serviceCallback;
    /**
     * Caller-built body used by the keys whose case copies it into json; the string overload
     * clears it to null.
     */
    private JSONObject requestJson;
    /**
     * Raw JSON text used as the body only when json is null after the switch, for example for
     * GetAvailableDates.
     */
    private String requestJsonStr;

    public GetDataFromServer() {
    }

    /**
     * Checks the network first. With no connection it shows the network alert on
     * GlobalVariable.activity and never starts the task. It sets no callback or request JSON, so
     * it suits keys whose body comes from GlobalVariable and Prefs and whose reply goes to a fixed
     * handler.
     */
    public String callAPI(String frmClassPara, Context context) {

        try {

            this.context = context;
            frmClass = frmClassPara;

            CheckInternetConnection checkInternetConnection = new CheckInternetConnection();

            if (checkInternetConnection.isNetworkAvailable(context)) {
                GetServiceAsyncTask service = new GetServiceAsyncTask();
                // execute returns at once and the request finishes later, so the reply reaches the
                // caller through onPostExecute rather than through this method's return value.
                service.execute();
            } else {
                new ShowMessageAlert().showNetworkAlert(GlobalVariable.activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the response field as it stands now, which is the value left before this new
        // request completes.
        return response;
    }

    /**
     * Unlike the first overload, this one runs no network check. It stores the callback, code and
     * caller JSON for keys whose case copies requestJson. It leaves requestJsonStr as it was.
     */
    public String callAPI(String frmClassPara, Context context, ServiceCallback serviceCallback, JSONObject requestJson, int requestCode) {

        try {

            this.serviceCallback = serviceCallback;
            this.requestJson = requestJson;
            this.context = context;
            frmClass = frmClassPara;
            this.requestCode = requestCode;

            GetServiceAsyncTask service = new GetServiceAsyncTask();
            service.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Clears requestJson so that keys which copy it leave json null; the body then falls back to
     * requestJsonStr. For example, APIIsLive sends this text as is.
     */
    public String callAPI(String frmClassPara, Context context, ServiceCallback serviceCallback, String requestJsonStr, int requestCode) {

        try {

            this.serviceCallback = serviceCallback;
            this.requestJson = null;
            this.requestJsonStr = requestJsonStr;
            this.context = context;
            frmClass = frmClassPara;
            this.requestCode = requestCode;

            GetServiceAsyncTask service = new GetServiceAsyncTask();
            service.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * AsyncTask whose three callbacks run in order. onPreExecute and onPostExecute run on the UI
     * thread around doInBackground, and all three read the outer fields.
     */
    public class GetServiceAsyncTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {

            try {
                // These keys run without a dialog. The same list is repeated in onPostExecute, and
                // the two lists must stay identical, or a dialog is shown and never dismissed, or
                // a dismiss is tried on a null or stale dialog.
                if (!(frmClass.equalsIgnoreCase("worldPay")
                        || frmClass.equalsIgnoreCase("makePayment")
                        || frmClass.equalsIgnoreCase("Order")
                        || frmClass.equalsIgnoreCase("makePayment2")
                        || frmClass.equalsIgnoreCase("AddRemoveCartItem")
                        || frmClass.equalsIgnoreCase("GetCustomerCart"))) {
                    // Built on GlobalVariable.context rather than the context passed to callAPI,
                    // so that global must hold a live activity when the request starts.
                    progressDialog = new ProgressDialog(GlobalVariable.context);
                    // A dialog created on the line above is not yet showing, so this branch always
                    // runs.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setMessage(GlobalVariable.context.getResources().getString(R.string.pleaseWait));
                        // Not cancelable, so only the dismiss calls in doInBackground's failure
                        // path or in onPostExecute close it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Each case sets apiName, the endpoint path segment, and json, the body. A key
                // with no case leaves both as an earlier run left them, so a new request needs a
                // case here and a matching case in onPostExecute.
                switch (frmClass) {
                    // Sends customer 0, the signed-out form of the service list.
                    // GetListServiceUser calls the same endpoint with the signed-in ID, and the
                    // two replies are rendered in different modes.
                    case "GetListService_V1":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("AreaID", Prefs.getAreaCode(context));
                        json.put("CustomerID", 0);
                        break;

                    case "GetListServiceUser":
                        apiName = "GetListService_V1";
                        json = new JSONObject();
                        json.put("AreaID", Prefs.getAreaCode(context));
                        json.put("CustomerID", GlobalVariable.customerID);
                        break;
                    case "CustomerLogin_V1":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("Id", 0);
                        json.put("EmailID", GlobalVariable.emailID);
                        json.put("Password", GlobalVariable.password);
                        // Device fields are sent as fixed values; the token is the string "0", not
                        // a number.
                        json.put("DeviceType", "Android");
                        json.put("DeviceToken", "0");
                        break;
                    case "ForgotPassword":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("EmailID", GlobalVariable.emailID);
                        break;
                    case "CustomerRegistration_V3":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("FullName", GlobalVariable.nameStr);
                        json.put("LastName", GlobalVariable.lastNameStr);
                        json.put("UserName", GlobalVariable.emailID);
                        json.put("Password", GlobalVariable.password);
                        json.put("PhoneNumber", GlobalVariable.mblStr);
                        json.put("PostCode", GlobalVariable.postCodeStr);
                        json.put("ReferralCode", GlobalVariable.promoCode);
                        json.put("IsPromotionalEmail", GlobalVariable.IsPromotionalEmail);
                        break;
                    // Both keys call GetCustomerCart with the same body. GetCustomerCart runs
                    // without a dialog and goes to the item screen, while
                    // CheckCustomerCartFromPayment shows a dialog and goes to the payment screen.
                    case "GetCustomerCart":
                    case "CheckCustomerCartFromPayment":
                        apiName = "GetCustomerCart";
                        json = new JSONObject();
                        json.put("AreaID", Prefs.getAreaCode(context));
                        json.put("CustomerID", GlobalVariable.customerID);
                        break;
                    case "GetCustomerProfile":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        break;
                    // GetCustomerProfile2 and GetCustomerProfileUpdate are aliases of
                    // GetCustomerProfile with the same body. They differ only in who receives the
                    // reply.
                    case "GetCustomerProfile2":
                        apiName = "GetCustomerProfile";
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        break;
                    case "GetCustomerProfileUpdate":
                        apiName = "GetCustomerProfile";
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        break;
                    case "GetAvalableTimeSlot":
                        apiName = frmClass;
                        json = new JSONObject();
                        // Prefixing with "" turns each value into text, so a null date, time or
                        // area code is sent as the string "null".
                        json.put("TimeSlotDate", "" + GlobalVariable.date);
                        json.put("TimeSlotTimestr", "" + GlobalVariable.time);
                        json.put("AreaID", "" + Prefs.getAreaCode(context));
                        break;
                    // C and D send identical requests. onPostExecute passes true for C and false
                    // for D, so the pickup/drop-off screen knows which side the postcode was for.
                    case "SearchPostcodeC":
                    case "SearchPostcodeD":
                        apiName = "SearchPostcode";
                        json = new JSONObject();
                        json.put("PostCodeNo", GlobalVariable.postCode);
                        json.put("AreaID", Prefs.getAreaCode(context));
                        break;
                    // Same endpoint and body as the cases above; the reply goes to the pickup or
                    // drop-off fragment instead.
                    case "SearchPostcodePickup":
                    case "SearchPostcodeDropOff":
                        apiName = "SearchPostcode";
                        json = new JSONObject();
                        json.put("PostCodeNo", GlobalVariable.postCode);
                        json.put("AreaID", Prefs.getAreaCode(context));
                        break;
                    case "SearchPostcodeForProfilePickup":
                        apiName = "SearchPostcodeForProfilePickup";
                        json = new JSONObject();
                        json.put("PostCodeNo", GlobalVariable.postCode);
                        json.put("AreaID", Prefs.getAreaCode(context));

                        break;
                    case "GetVoucherByCode":
                        apiName = frmClass;
                        json = new JSONObject();

                        json.put("VoucherCode", GlobalVariable.vouCode);
                        json.put("AreaID", Prefs.getAreaCode(context));
                        json.put("CustomerID", GlobalVariable.customerID);
                        break;
                    case "GetCustomerCardDetailsList":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        break;
                    case "CustomerUpdateProfile":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        json.put("Password", GlobalVariable.password);
                        json.put("Name", GlobalVariable.nameStr);
                        json.put("LastName", GlobalVariable.lastNameStr);
                        json.put("EmailID", GlobalVariable.emailID);
                        json.put("PhoneNumber", GlobalVariable.mblStr);
                        break;
                    // Reuses the CustomerUpdateProfile endpoint and sends only the ID and pickup
                    // address fields.
                    case "PickupAddressUpdate":
                        apiName = "CustomerUpdateProfile";
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        json.put("PickupAddress1", GlobalVariable.pAddress1);
                        json.put("PickupAddress2", GlobalVariable.pAddress2);
                        json.put("PickupTown", GlobalVariable.pCity);
                        json.put("PickupCounty", GlobalVariable.pCountry);
                        json.put("PickupPostCode", GlobalVariable.pPostCode);
                        break;
                    // Sends the drop-off address under keys spelled "Droff…". The server is
                    // expected to match these names exactly.
                    case "DropoffAddressUpdate":
                        apiName = "CustomerUpdateProfile";
                        json = new JSONObject();
                        json.put("Id", GlobalVariable.customerID);
                        json.put("DroffAddress1", GlobalVariable.dAddress1);
                        json.put("DroffAddress2", GlobalVariable.dAddress2);
                        json.put("DroffTown", GlobalVariable.dCity);
                        json.put("DroffCounty", GlobalVariable.dCountry);
                        json.put("DroffPostCode", GlobalVariable.dPostCode);
                        break;
                    case "OrderDetails":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("OrderID", GlobalVariable.orderID);
                        break;
                    // Same endpoint as OrderDetails, but the body is the caller's JSON and the
                    // reply goes to serviceCallback.
                    case "OrderDetails1":
                        apiName = "OrderDetails";
                        json = requestJson;
                        break;
                    case "GetPurchaseHistoryForMonth":
                        apiName = frmClass;
                        json = requestJson;
                        break;
                    case "GetCustomerOrders":
                        apiName = frmClass;
                        json = requestJson;
                        break;
                    // The body is sent to the full URL that APIFile.getAPI gives for this key. It
                    // holds the client key, a reusable flag and the card fields nested under
                    // paymentMethod.
                    case "worldPay":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("clientKey", GlobalVariable.clientKey);
                        json.put("reusable", true);

                        JSONObject paymentMethod = new JSONObject();
                        paymentMethod.put("type", "Card");
                        paymentMethod.put("cvc", GlobalVariable.cvv);
                        paymentMethod.put("expiryMonth", GlobalVariable.expiryMonth);
                        paymentMethod.put("name", GlobalVariable.cardHName);
                        paymentMethod.put("expiryYear", GlobalVariable.expiryYear);
                        paymentMethod.put("cardNumber", GlobalVariable.cardNumber);
                        json.put("paymentMethod", paymentMethod);
                        break;
                    case "makePayment":
                        apiName = frmClass;
                        json = new JSONObject();

                        // amount is sent in minor currency units, rounded to the nearest penny
                        String paymentAmount = "" + Math.round(Double.parseDouble(GlobalVariable.orderCost) * 100);
                        // For example, an orderCost of "12.5" gives 1250.0, which is rounded and
                        // put in as the string "1250", so the amount field is text, not a number.
                        json.put("token", GlobalVariable.token);
                        json.put("orderDescription", GlobalVariable.orderDesc);
                        json.put("amount", paymentAmount);
                        json.put("currencyCode", "GBP");
                        json.put("is3DSOrder", true);
                        json.put("orderType", "ECOM");
                        json.put("name", "3D");

                        // The billing address is sent with every field empty, and
                        // customerIdentifiers is an empty object.
                        JSONObject billingAddress = new JSONObject();
                        billingAddress.put("address1", "");
                        billingAddress.put("postalCode", "");
                        billingAddress.put("city", "");
                        billingAddress.put("countryCode", "");
                        json.put("billingAddress", billingAddress);

                        JSONObject customerIdentifiers = new JSONObject();
                        json.put("customerIdentifiers", customerIdentifiers);

                        json.put("shopperAcceptHeader", "acceptheader");
                        json.put("shopperUserAgent", "Click Clean Clothes Android App");
                        // A null session ID or IP address is sent as the string "null" because of
                        // the "" prefix.
                        json.put("shopperSessionId", "" + GlobalVariable.randomString);
                        json.put("shopperIpAddress", "" + GlobalVariable.ipAddress);

                        break;
                    // Second payment step. It sends only the 3-D Secure result and shopper fields,
                    // and it goes by PUT to a URL that ends with the order code.
                    case "makePayment2":
                        apiName = frmClass;
                        json = new JSONObject();
                        // If threeDSecureResult has no "PaRes" entry, the code sent is the text "null".
                        json.put("threeDSResponseCode", "" + GlobalVariable.threeDSecureResult.get("PaRes"));

                        // The shopper fields are the same four that makePayment sends.
                        json.put("shopperAcceptHeader", "acceptheader");
                        json.put("shopperUserAgent", "Click Clean Clothes Android App");
                        json.put("shopperSessionId", "" + GlobalVariable.randomString);
                        json.put("shopperIpAddress", "" + GlobalVariable.ipAddress);

                        break;
                    // The order body comes entirely from the caller, so this key must be started
                    // through the JSONObject overload.
                    case "OrderAddAndUpdate":
                        apiName = frmClass;
                        json = requestJson;
                        break;
                    case "CartDelete":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("ID", GlobalVariable.id);
                        json.put("CustomerID", GlobalVariable.customerID);
                        json.put("AreaID", Prefs.getAreaCode(context));
                        break;

                    case "IsBasketValid":
                        apiName = frmClass;
                        json = new JSONObject();
                        json.put("CustomerID", GlobalVariable.customerID);
                        json.put("BasketAmount", GlobalVariable.basketAmount);
                        json.put("DropoffDateTime", GlobalVariable.dDateTime);
                        json.put("PickupDateTime", GlobalVariable.pDateTime);
                        json.put("DropoffPostcode", GlobalVariable.dPostCode);
                        json.put("PickupPostcode", GlobalVariable.pPostCode);
                        json.put("AreaID", Prefs.getAreaCode(context));
                        break;

                    case "GetCustomerPreviousOrderAddress":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "CheckPostCodeForService":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "AddRemoveCartItem":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "PreOrderDetails":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "UpdateHistoryOrderDetails":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    // Sets json to null, so the body is always requestJsonStr. This key therefore
                    // needs the string overload; with the JSONObject overload it would send
                    // whatever text an earlier call left.
                    case "GetAvailableDates":
                        apiName = frmClass;
                        json = null;
                        break;
                    case "APIIsLive":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "ReferralCodeValidService":
                        apiName = frmClass;
                        json = requestJson;
                        break;

                    case "GetReferralAmountDetail":
                        apiName = frmClass;
                        json = requestJson;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                // Example: with the string overload and key APIIsLive, json becomes requestJson,
                // which is null, so data is set to requestJsonStr.
                if (json != null) {
                    data = json.toString();
                } else {
                    data = requestJsonStr;
                }

                // the request body may hold passwords or card data, so only the API name is logged
                Log.e("Service Request", apiName);

                StringBuilder sb = null;
                BufferedReader reader = null;

                // The three payment keys use full URLs from APIFile.getAPI over
                // HttpsURLConnection. Every other key posts to the base URL plus "/" plus apiName.
                if (apiName.equalsIgnoreCase("worldPay")
                        || apiName.equalsIgnoreCase("makePayment")
                        || apiName.equalsIgnoreCase("makePayment2")
                        ) {

                    URL url;
                    // makePayment2 reuses the makePayment URL and appends the order code. For an
                    // orderCode of "A1", the request goes to that base URL followed by "/A1".
                    if (apiName.equalsIgnoreCase("makePayment2")) {
                        String baseurl = new APIFile().getAPI("makePayment");
                        url = new URL(baseurl + "/" + GlobalVariable.orderCode);
                    } else {
                        url = new URL(new APIFile().getAPI(apiName));
                    }

                    // The cast requires the URL to use https; a plain http URL here would fail
                    // with a ClassCastException, caught below.
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                    httpsConnection.setRequestProperty("Content-Type", "application/json");
                    httpsConnection.setDoOutput(true);
                    if (apiName.equalsIgnoreCase("makePayment2")) {
                        httpsConnection.setRequestMethod("PUT");
                    } else {
                        httpsConnection.setRequestMethod("POST");
                    }
                    // 120000 ms is two minutes, applied both to connecting and to each read.
                    httpsConnection.setConnectTimeout(120000 /* milliseconds */);
                    httpsConnection.setReadTimeout(120000 /* milliseconds */);

                    // The Authorization header is taken from the serverKey string resource and is
                    // added for the two makePayment calls only, not for worldPay.
                    if (apiName.equalsIgnoreCase("makePayment")
                            || apiName.equalsIgnoreCase("makePayment2")) {
                        httpsConnection.setRequestProperty("Authorization", context.getString(R.string.serverKey));
                    }

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpsConnection.getOutputStream()));
                    // This path writes json.toString() rather than data. The three payment cases
                    // always build a non-null json, so this holds as long as they keep doing so.
                    writer.write(json.toString());
                    writer.flush();
                    writer.close();

                    // On a non-200 status the error stream is read, so an error body comes back as
                    // an ordinary result and reaches PaymentFragment to be interpreted.
                    int paymentResponseCode = httpsConnection.getResponseCode();
                    if (paymentResponseCode == HttpsURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream()));
                    }

                    sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A newline is appended after every line, so the returned text always ends
                        // with "\n" when the body is not empty.
                        sb.append(line + "\n");
                    }

                } else {

                    URL url = new URL(new APIFile().getBaseUrl(context) + "/" + apiName);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(120000 /* milliseconds */);
                    conn.setReadTimeout(120000 /* milliseconds */);

                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // The writer is flushed but not closed. The getResponseCode call that follows
                    // is what completes the request and waits for the status.
                    wr.write(data);
                    wr.flush();

                    int responseCode = conn.getResponseCode();
                    // Only a 200 reply is read. For any other status, reader and sb stay null,
                    // reader.close() below throws a NullPointerException, and the catch turns that
                    // into a null result, which onPostExecute reports as a failure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        sb = new StringBuilder();
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }

                    }

                }

                // Closes whichever stream either branch opened before returning the collected
                // text.
                reader.close();
                return sb.toString();

            } catch (Exception ex) {

                // Closes this task's dialog on failure. onPostExecute also tries to dismiss it,
                // and that second call sits in its own try.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }

            // Reached only after an exception; null tells onPostExecute that no reply was
            // received.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Logs only the key; the reply body is not logged.
                Log.e("Service Response", frmClass);
                response = result;

                // Must match the list in onPostExecute's opening check, so that a dialog is
                // dismissed exactly for the keys that opened one.
                if (!(frmClass.equalsIgnoreCase("worldPay")
                        || frmClass.equalsIgnoreCase("makePayment")
                        || frmClass.equalsIgnoreCase("Order")
                        || frmClass.equalsIgnoreCase("makePayment2")
                        || frmClass.equalsIgnoreCase("AddRemoveCartItem")
                        || frmClass.equalsIgnoreCase("GetCustomerCart"))) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response != null) {

                    switch (frmClass) {
                        case "GetListService_V1":
                            // Fills the list in frmServiceMain mode and then leaves only the first
                            // group open. For example, with 3 groups it collapses groups 1 and 2
                            // and expands group 0. This relies on the list having at least one
                            // group.
                            ExpandableListClass.setExpandableListView(response, GlobalVariable.activity, "frmServiceMain");
                            for (int i = 1; i < GlobalVariable.expandableListView.getAdapter().getCount(); i++) {
                                GlobalVariable.expandableListView.collapseGroup(i);
                            }
                            GlobalVariable.expandableListView.expandGroup(0);
                            break;

                        case "GetListServiceUser":
                            // Same folding as above, but the list is filled in frmCreate mode for
                            // the signed-in service list.
                            ExpandableListClass.setExpandableListView(response, GlobalVariable.activity, "frmCreate");
                            for (int i = 1; i < GlobalVariable.expandableListView.getAdapter().getCount(); i++) {
                                GlobalVariable.expandableListView.collapseGroup(i);
                            }
                            GlobalVariable.expandableListView.expandGroup(0);
                            break;

                        case "CustomerLogin_V1":
                            new LoginFragment().storeLoginData(response);
                            break;
                        case "ForgotPassword":
                            new ForgotPasswordFragment().serverResponse(response);
                            break;
                        case "CustomerRegistration_V3":
                            new SignUpFragment().serverResponse(response);
                            break;
                        case "GetCustomerProfile":
                            new PickUpFragment().serverResponse(response);
                            break;

                        case "GetCustomerProfile2":
                            new PickUpDropOffFragment().serverResponse(response);
                            break;
                        case "GetCustomerProfileUpdate":
                            // Keys routed to serviceCallback need one of the overloads that set
                            // it. The first callAPI overload leaves it null or as an earlier call
                            // set it.
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;
                        case "GetAvalableTimeSlot":
                            new PickUpDropOffFragment().setTimeSlot(response);
                            break;
                        // true marks the pickup side; SearchPostcodeD passes false for the
                        // drop-off side.
                        case "SearchPostcodeC":
                            new PickUpDropOffFragment().serverResponsePostCode(response, true);
                            break;
                        case "SearchPostcodeD":
                            new PickUpDropOffFragment().serverResponsePostCode(response, false);
                            break;

                        case "SearchPostcodePickup":
                            new PickUpFragment().serverResponsePostCode(response);
                            break;

                        case "SearchPostcodeDropOff":
                            new DropOffFragment().serverResponsePostCode(response);
                            break;

                        // The profile postcode search shares its reply handler with
                        // SearchPostcodePickup.
                        case "SearchPostcodeForProfilePickup":
                            new PickUpFragment().serverResponsePostCode(response);
                            break;

                        case "GetVoucherByCode":
                            // Payment and cart replies go through PaymentFragment.getInstance() or
                            // ItemFragment.getInstance(). Most other fixed handlers are called on
                            // a newly created fragment object.
                            PaymentFragment.getInstance().voucherCodeResponse(response);
                            break;
                        case "GetCustomerCardDetailsList":
                            PaymentFragment.getInstance().serverResponse(response);
                            break;
                        case "CustomerUpdateProfile":
                            new UpdateProfileClass().serverResponse(response);
                            break;
                        case "PickupAddressUpdate":
                            new PickUpFragment().pickupAddressUpdateResponse(response);
                            break;
                        case "DropoffAddressUpdate":
                            new DropOffFragment().serverResponse(response);
                            break;
                        case "GetCustomerCart":
                            ItemFragment.getInstance().serverResponse(response);
                            break;
                        case "CartDelete":
                            ItemFragment.getInstance().deleteCart(response);
                            break;
                        case "OrderDetails":
                            new OrderFragment().serverResponse(response);
                            break;
                        case "OrderDetails1":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "GetPurchaseHistoryForMonth":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "GetCustomerOrders":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "worldPay":
                            PaymentFragment.getInstance().serverResponse(response, "worldPay");
                            break;
                        case "makePayment":
                            PaymentFragment.getInstance().serverResponse(response, "makePayment");
                            break;
                        // The second payment step's reply is tagged "makePayment", so
                        // PaymentFragment handles both stages under one label.
                        case "makePayment2":
                            PaymentFragment.getInstance().serverResponse(response, "makePayment");
                            break;
                        case "OrderAddAndUpdate":
                            // The order reply is tagged "Order" for PaymentFragment, although the
                            // key used here is OrderAddAndUpdate.
                            PaymentFragment.getInstance().serverResponse(response, "Order");
                            break;
                        // Same endpoint as GetCustomerCart, but the reply goes to the payment
                        // screen's cart check.
                        case "CheckCustomerCartFromPayment":
                            PaymentFragment.getInstance().serverResponseCustomerCart(response);
                            break;
                        case "IsBasketValid":
                            new PickUpDropOffFragment().isBasketValidResponse(response);
                            break;

                        case "GetCustomerPreviousOrderAddress":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "CheckPostCodeForService":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "AddRemoveCartItem":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "PreOrderDetails":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "UpdateHistoryOrderDetails":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "APIIsLive":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        // The reply to the string-body request for available dates goes back
                        // through the callback with its request code.
                        case "GetAvailableDates":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "ReferralCodeValidService":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;

                        case "GetReferralAmountDetail":
                            serviceCallback.onSuccessResponse(response, requestCode);
                            break;
                    }
                } else {

                    // A failed makePayment shows the alert built from the dPostCodeError string.
                    // The cast requires GlobalVariable.context to be an Activity; otherwise the
                    // outer catch absorbs the error and no alert appears.
                    if (frmClass.equalsIgnoreCase("makePayment")) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.dPostCodeError),
                                (Activity) GlobalVariable.context);
                    } else {
                        try {
                            // This is the dialog held in GlobalVariable, separate from the
                            // progressDialog field that this task's own dialog uses.
                            if (GlobalVariable.progressDialog != null) {
                                GlobalVariable.progressDialog.dismiss();
                            }
                            // Every failed request other than makePayment ends with this generic
                            // alert, including the keys that report to a callback, so the callback
                            // receives nothing on failure.
                            new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // Any error during dispatch, such as a null callback or a missing fragment, is
                // only printed, and the reply is dropped.
                e.printStackTrace();
            }
        }
    }
}
