/*
 * Runs the sign-up form. A chain of checks shows only the first failing message; once every field
 * passes, the trimmed values are copied into static GlobalVariable fields before any network call.
 * A blank referral code goes straight to the "CustomerRegistration_V3" request through the
 * two-argument callAPI. A filled one is first sent to "ReferralCodeValidService", whose reply
 * comes to onSuccessResponse and then to a showAlert dialog whose OK button sends the registration
 * request. serverResponse reads the registration reply: it leads to MainActivity on success, or
 * shows the server's message or a generic alert.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.models.InviteReferalResponseModel.ReferralCodeValidService;
import com.zenvavan.utils.CheckEmailAddress;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.HideTabhost;

import org.json.JSONException;
import org.json.JSONObject;

//FRAGMENT CLASS OF SIGNUP SCREEN
public class SignUpFragment extends Fragment implements  ServiceCallback {
    EditText edName;
    EditText edtxt_lname;
    EditText edEmail, edPass, edConPass, edMbl, edPostCode;
    EditText edConEmail;
    EditText etReferal;
    /**
     * receiveEmail only sets GlobalVariable.IsPromotionalEmail; termsAndConditionsCheck must be
     * checked before registration can go ahead.
     */
    CheckBox termsAndConditionsCheck, receiveEmail;
    View view;
    String result;
    TextView textViewCondition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.signup, null);
        // Replaces the default uncaught-exception handler for every thread in the process, and
        // does so again each time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        // getting the keyboard view...
        new HideKeyboard().keyboard(getActivity());

        // The dialogs in serverResponse and showAlert and the referral request all read the
        // context from here, so it must be set before the user can submit.
        GlobalVariable.context = getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.signUp);

        // getting the references...
        edName = (EditText) view.findViewById(R.id.edtxt_fname);
        edtxt_lname = (EditText) view.findViewById(R.id.edtxt_lname);
        edEmail = (EditText) view.findViewById(R.id.edtxt_email);
        edConEmail = (EditText) view.findViewById(R.id.edtxt_cemail);
        edPass = (EditText) view.findViewById(R.id.edtxt_pswd);
        edConPass = (EditText) view.findViewById(R.id.edtxt_cpswd);
        edMbl = (EditText) view.findViewById(R.id.edtxt_mbl);
        edPostCode = (EditText) view.findViewById(R.id.edtxt_postcode);
        textViewCondition = (TextView) view.findViewById(R.id.textViewCondition);
        termsAndConditionsCheck = (CheckBox) view.findViewById(R.id.terms_and_conditions_check);
        receiveEmail = (CheckBox) view.findViewById(R.id.receive_email);
        etReferal = (EditText) view.findViewById(R.id.edtxt_referal);

        // setting the transformation method...
        edPass.setTransformationMethod(new PasswordTransformationMethod());
        // The masked text is trimmed before it is compared and stored, so a password typed with a
        // trailing space is saved without it.
        edConPass.setTransformationMethod(new PasswordTransformationMethod());

        // hiding the tab host...
        new HideTabhost().tabhost(view);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Cancels the checkbox's own pending click, so tapping the link text does not also
                // toggle the agreement box.
                widget.cancelPendingInputEvents();

                String url = "https://www.freshfold.example/home/Mobile_termsandconditions";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // ACTION_VIEW leaves it to the system to choose a browser; startActivity throws if
                // no installed app can handle the intent.
                startActivity(i);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Forces the underline so that the span reads as a link within the checkbox label.
                ds.setUnderlineText(true);
            }
        };
        SpannableString ss = new SpannableString("click here");
        // The span covers characters 0 to 10, which is exactly the ten characters of "click here";
        // a longer label would leave its end unclickable.
        ss.setSpan(clickableSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // expandTemplate puts the spanned text in place of ^1 and keeps its ClickableSpan, so only
        // that part of the label reacts as a link.
        CharSequence textWithClickable = TextUtils.expandTemplate(
                "I agree to t&c\u2019s/privacy policy of Fresh Fold Laundry, ^1 for more info.", ss);
        termsAndConditionsCheck.setText(textWithClickable);
        // Without LinkMovementMethod, taps on the ClickableSpan are not delivered and the label
        // acts only as a checkbox.
        termsAndConditionsCheck.setMovementMethod(LinkMovementMethod
                .getInstance());




        // HTML parsing collapses the newline and indentation to single spaces and renders &amp; as
        // "&". The anchor becomes a link that the movement method below opens.
        textViewCondition.setText(Html.fromHtml("By tapping/clicking 'sign up' you are agreeing to our terms\n        &amp; conditions, for more information visit:\n       <html><head></head><body> <a href=\"https://www.freshfold.example/home/Mobile_termsandconditions\">freshfold.example/termsandconditions</a></body></html>"));
        textViewCondition.setLinksClickable(true);
        textViewCondition.setMovementMethod(LinkMovementMethod.getInstance());
        textViewCondition.setMovementMethod(LinkMovementMethod.getInstance());



        // registration submit button reference...
        View btnSubmit = view.findViewById(R.id.btn_signup);

        // click event on the submit button...
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new HideKeyboard().keyboard(getActivity());

                    // The checks run in order, and the first failure shows its message and stops.
                    // For example, with a first name given and a blank last name, only
                    // lastNameError appears. Emails must match ignoring case, and passwords must
                    // match exactly after trimming; a mismatch reuses confirmPasswordError. The
                    // mobile number needs at least 6 characters, with no upper limit, and the
                    // postcode needs 6 to 9: "AB1 2CD" (7) passes and "AB12" (4) fails. The last
                    // condition repeats checks that have already passed, so it is true whenever it
                    // is reached.
                    if (edName.getText().toString().trim().length() == 0) {

                        // showing alert if no name is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.fullNameError), getActivity());

                    } else if (edtxt_lname.getText().toString().trim().length() == 0) {

                        // showing alert if no last name is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.lastNameError), getActivity());

                    } else if (edEmail.getText().toString().trim().length() == 0) {

                        // showing alert if no email address is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.emailAddressError), getActivity());

                    } else if (!new CheckEmailAddress().isValidEmail(edEmail.getText()
                            .toString().trim())) {

                        // showing alert if valid email address is not supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.validEmailAddressError), getActivity());

                    } else if (edConEmail.getText().toString().trim().length() == 0
                            || !new CheckEmailAddress().isValidEmail(edConEmail.getText()
                            .toString().trim())) {

                        // showing alert if confirmation email address is not supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.confirmEmailError), getActivity());

                    } else if (!edEmail.getText().toString().trim()
                            .equalsIgnoreCase(edConEmail.getText().toString().trim())) {

                        // showing alert if confirm email address and email address does not match in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.confEmailSameError), getActivity());


                    } else if (edPass.getText().toString().trim().length() == 0) {

                        // showing alert if no password is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.passwordError), getActivity());

                    } else if (edConPass.getText().toString().trim().length() == 0) {

                        // showing alert if no confirmation password is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.confirmPasswordError), getActivity());

                    } else if (!edPass.getText().toString().trim()
                            .equals(edConPass.getText().toString().trim())) {

                        // showing alert if password and confirmation password does not match in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.confirmPasswordError), getActivity());

                    } else if (edMbl.getText().toString().trim().length() == 0) {

                        // showing alert if no mobile no is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.mblNoError), getActivity());

                    } else if (edMbl.getText().toString().trim().length() < 6) {

                        // showing alert if valid mobile no is not supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.validMblNo), getActivity());

                    } else if (edPostCode.getText().toString().trim().length() == 0) {

                        // showing alert if no postcode is supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.postCodeError), getActivity());

                    } else if (edPostCode.getText().toString().trim().length() < 6 || edPostCode.getText().toString().trim().length() > 9) {

                        // showing alert if valid postcode is not supplied in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.postalCodeError), getActivity());


                    } else if (!termsAndConditionsCheck.isChecked()) {

                        // showing alert if "accept terms and conditions" is not checked in the form...
                        new ShowMessageAlert().showAlert(getActivity().getResources()
                                .getString(R.string.termsAndConditionsError), getActivity());

                    } else if ((edName.getText().toString().trim().length() > 0)
                            && (edtxt_lname.getText().toString().trim().length() > 0)
                            && (edEmail.getText().toString().trim().length() > 0)
                            && (edConEmail.getText().toString().trim().length() > 0)
                            && (edPass.getText().toString().trim().length() > 0)
                            && (edConPass.getText().toString().trim().length() > 0)
                            && (edMbl.getText().toString().trim().length() > 0)
                            && (edPostCode.getText().toString().trim().length() >= 6)
                            && (edEmail.getText().toString().trim().equalsIgnoreCase(edConEmail.getText().toString().trim()))
                            && (edPass.getText().toString().trim().equals(edConPass.getText().toString().trim()))
                            && (edMbl.getText().toString().trim().length() >= 6)
                            && (new CheckEmailAddress().isValidEmail(edEmail.getText()
                            .toString().trim()))
                            && (new CheckEmailAddress().isValidEmail(edConEmail.getText()
                            .toString().trim()))) {


                            // setting the strings...
                            GlobalVariable.nameStr = edName.getText().toString().trim();
                            // These fields are filled before the connectivity check, so they hold
                            // the submitted values even when the request is not sent.
                            GlobalVariable.lastNameStr = edtxt_lname.getText().toString().trim();
                            GlobalVariable.emailID = edEmail.getText().toString().trim();
                            GlobalVariable.confirmEmailID = edConEmail.getText().toString().trim();
                            GlobalVariable.password = edPass.getText().toString().trim();
                            GlobalVariable.confirmPassword = edConPass.getText().toString().trim();
                            GlobalVariable.mblStr = edMbl.getText().toString().trim();
                            GlobalVariable.postCodeStr = edPostCode.getText().toString().trim();
                            // promoCode takes the referral text here. serverResponse, the Cancel
                            // button and the invalid-code path in showAlert all reset it to "".
                            GlobalVariable.promoCode = etReferal.getText().toString().trim();
                            GlobalVariable.IsPromotionalEmail = receiveEmail.isChecked();


                            // checking internet connection
                            CheckInternetConnection cd = new CheckInternetConnection();
                            // getting internet connection status...
                            boolean status = cd.isNetworkAvailable(getActivity());

                            // When offline, nothing is sent and the form stays as it is, so the
                            // user can press sign up again.
                            if (!status) {

                                // showing alert if internet connection is not available...
                                new ShowMessageAlert().showNetworkAlert(getActivity());

                            } else {

                                // A blank referral code registers immediately. Otherwise
                                // registration waits for the referral check and for the OK button
                                // in showAlert.
                                if (TextUtils.isEmpty(etReferal.getText().toString().trim()))
                                    new GetDataFromServer().callAPI("CustomerRegistration_V3", getActivity());
                                else
                                    onValidateReferalCode(etReferal.getText().toString().trim(), edEmail.getText().toString().trim());

                            }
                        }

                } catch (Exception e) {

                    // showing alert if registration fails due to any unknown reason...
                    e.printStackTrace();

                    // Any failure is printed and answered with the generic unhandled alert.
                    new ShowMessageAlert().showUnhandledAlert(getActivity());

                }
            }
        });

        return view;
    }

    // STRING RESPONSE FROM SERVER...
    public void serverResponse(String strResp) {
        // Cleared before parsing, whatever the reply says, so a later registration starts without
        // the promo code.
        GlobalVariable.promoCode = "";

        // ResponseCode is compared as trimmed text. Any value other than "1" or "-1", such as "0",
        // is treated as success and opens the dialog that leads to MainActivity. With "1" or "-1",
        // the server message is shown unless it is the literal text "null", in which case the
        // generic alert appears. A missing key throws and reaches the catch.
        try {

            // converting the string data to JSON format...
            JSONObject jsnObject = new JSONObject(strResp);

            // getting the response code...
            if (!jsnObject.getString("ResponseCode").trim().equalsIgnoreCase("1") && !jsnObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {

                // showing the message and going to the main screen...
                new AlertDialog.Builder(GlobalVariable.context)
                        .setTitle(R.string.clickCleanClothes)
                        .setMessage(jsnObject.getString("ResponseMessage"))
                        .setNegativeButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    // Runs when the user dismisses the success dialog with OK; it
                                    // starts MainActivity from the shared context with CLEAR_TOP
                                    // and the frmScreen extra.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            Intent homeIntent = new Intent(GlobalVariable.context, MainActivity.class);
                                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            homeIntent.putExtra("frmScreen", "SignUp");
                                            GlobalVariable.context.startActivity(homeIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();

            } else if (!jsnObject.getString("ResponseMessage").equalsIgnoreCase("null")) {

                // showing the message from the server...
                new ShowMessageAlert().showAlert(jsnObject.getString("ResponseMessage"), (Activity) GlobalVariable.context);

            } else {

                // showing the unhandled alert...
                new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
            }

        } catch (Exception e) {
            // A malformed reply is logged and answered with the generic alert.
            e.printStackTrace();
            new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
        }
    }



    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // hiding the keyboard when clicked anywhere outside the edit text's...
        new HideKeyboard().setupParent(v, getActivity());
    }

    /**
     * Sends the trimmed referral code and email with request code 0 after a connectivity check;
     * the reply comes to onSuccessResponse through this ServiceCallback.
     */
    public void onValidateReferalCode(String refId, String email) {

        // checking internet connection
        CheckInternetConnection cd = new CheckInternetConnection();
        // getting internet connection status...
        boolean status = cd.isNetworkAvailable(getActivity());

        if (!status) {

            // showing alert if internet connection is not available...
            new ShowMessageAlert().showNetworkAlert(getActivity());

        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("ReferralCode", refId);
                json.put("EmailID", email);
                new GetDataFromServer().callAPI("ReferralCodeValidService", GlobalVariable.context, this, json, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Here a numeric ResponseCode of 0 means the code is valid, unlike the text codes in
     * serverResponse. The first packet entry's Data becomes the confirmation message.
     */
    @Override
    public void onSuccessResponse(String response, int requestCode) {
        Gson gson = new Gson();
        ReferralCodeValidService referralCodeValidService = gson.fromJson(response, ReferralCodeValidService.class);
        if (referralCodeValidService.getResponseCode() == 0) {
            showAlert(true, referralCodeValidService.getResponsePacket().get(0).getData());
        } else {
            // A failure message that mentions "email" in any letter case is shown as a plain
            // alert, and the referral field keeps its text. Any other failure goes to
            // showAlert(false), whose OK button clears the code.
            if (referralCodeValidService.getResponseMessage().toLowerCase().contains("email")) {
                new ShowMessageAlert().showAlert(referralCodeValidService.getResponseMessage(), getActivity());
            } else {
                showAlert(false, referralCodeValidService.getResponseMessage());
            }
        }
    }

    /**
     * The valid case builds a dialog with OK and Cancel: OK sends the registration request, which
     * carries the promoCode still held in GlobalVariable, and Cancel discards the code without
     * registering. The invalid case offers only OK, which clears the code; registration then waits
     * for the user to press sign up again. isValidReferal is final because the listeners capture
     * it.
     */
    public void showAlert(final boolean isValidReferal, String message) {
        if (isValidReferal)
            new AlertDialog.Builder(GlobalVariable.context)
                    .setTitle(R.string.clickCleanClothes)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isValidReferal) {
                                        if (new CheckInternetConnection().isNetworkAvailable(getActivity()))
                                            new GetDataFromServer().callAPI("CustomerRegistration_V3", getActivity());
                                        else
                                            new ShowMessageAlert().showNetworkAlert(getActivity());
                                    } else {
                                        GlobalVariable.promoCode = "";
                                        etReferal.setText("");
                                    }
                                }
                            })
                    .setPositiveButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GlobalVariable.promoCode = "";
                                    etReferal.setText("");
                                }
                            }).show();
        else
            new AlertDialog.Builder(GlobalVariable.context)
                    .setTitle(R.string.clickCleanClothes)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isValidReferal) {
                                        if (new CheckInternetConnection().isNetworkAvailable(getActivity()))
                                            new GetDataFromServer().callAPI("CustomerRegistration_V3", getActivity());
                                        else
                                            new ShowMessageAlert().showNetworkAlert(getActivity());
                                    } else {
                                        // After an invalid code, the field and promoCode are
                                        // emptied so that the next submit registers without a
                                        // referral.
                                        GlobalVariable.promoCode = "";
                                        etReferal.setText("");
                                    }
                                }
                            }).show();
    }

    /**
     * Failures from the referral check produce no visible reaction, and registration is not sent.
     */
    @Override
    public void onFailure() {

    }
}
