/*
 * Edit form for the customer profile, prefilled from the first entry of
 * GlobalVariable.mCustomerProfileServerResponse. Done runs the field checks, copies the trimmed
 * values into GlobalVariable fields, and requests "CustomerUpdateProfile" through
 * GetDataFromServer. serverResponse parses a reply: it replaces the cached profile and shows the
 * server message, and on success it returns to UpdateProfileActivity. Closing through the toolbar
 * icon or back also returns there with CLEAR_TOP.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.models.GetCustomerProfileServerResponse;
import com.zenvavan.utils.CheckEmailAddress;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;

import org.json.JSONObject;

public class UpdateProfileClass extends AppCompatActivity implements ServiceCallback {
    EditText edTxtName, etlastName, edTxtEmail, edTxtCEmail, edTxtPhone, edTxtPass, edTxtCPass;
    String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateprofileclass);
        // Replaces the process-wide default uncaught-exception handler every time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UpdateProfileClass.this));

        // getContentView supplies the root of the layout set just above, so it must run after
        // setContentView.
        new HideKeyboard().setupParent(getContentView(UpdateProfileClass.this), UpdateProfileClass.this);
        new HideKeyboard().keyboard(UpdateProfileClass.this);
        // The validation alerts and serverResponse below find the current activity through this
        // shared field.
        GlobalVariable.context = UpdateProfileClass.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.updateProfile);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // CLEAR_TOP reuses an existing UpdateProfileActivity and removes everything
                    // above it; finish also closes this form if the start throws nothing.
                    startActivity(new Intent(UpdateProfileClass.this, UpdateProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        edTxtName = (EditText) findViewById(R.id.edtxtFullName);
        etlastName = (EditText) findViewById(R.id.etlastName);
        edTxtEmail = (EditText) findViewById(R.id.edtxtEmail);
        edTxtCEmail = (EditText) findViewById(R.id.edtxtConfirmEmail);
        edTxtPhone = (EditText) findViewById(R.id.edtxtPhone);
        edTxtPass = (EditText) findViewById(R.id.edtxtPassword);
        edTxtCPass = (EditText) findViewById(R.id.edtxtconfirmPassword);

        // Requires a cached profile whose packet has at least one entry; a null cache or empty
        // list throws here, in onCreate, where nothing catches it.
        edTxtName.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getName());
        etlastName.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getLastName());
        edTxtEmail.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getEmailID());
        edTxtCEmail.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getEmailID());
        edTxtPhone.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getPhoneNumber());
        // The stored password prefills both password fields, so an untouched form passes the match
        // check.
        edTxtPass.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getPassword());
        edTxtCPass.setText(GlobalVariable.mCustomerProfileServerResponse.getResponsePacket().get(0).getPassword());

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The first failing check shows its alert and the later ones are skipped; with
                    // a blank name and a blank email, only the name error appears.
                    if (edTxtName.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.fullNameError), ((Activity) GlobalVariable.context));
                    } else if (etlastName.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.lastNameError), ((Activity) GlobalVariable.context));
                    } else if (edTxtEmail.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.emailAddressError), ((Activity) GlobalVariable.context));

                    } else if (!new CheckEmailAddress().isValidEmail(edTxtEmail.getText().toString().trim())) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.validEmailAddressError), ((Activity) GlobalVariable.context));
                    } else if (edTxtCEmail.getText().toString().trim().length() == 0
                            || !new CheckEmailAddress().isValidEmail(edTxtCEmail.getText().toString().trim())) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.confirmEmailError), ((Activity) GlobalVariable.context));

                    } else if (edTxtEmail.getText().toString().trim().equalsIgnoreCase(edTxtCEmail.getText().toString().trim()) == false) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.confEmailSameError), ((Activity) GlobalVariable.context));

                    } else if (edTxtPhone.getText().toString().trim().length() < 6) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.validMblNo), ((Activity) GlobalVariable.context));

                    } else if (edTxtPass.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.passwordError), ((Activity) GlobalVariable.context));

                    } else if (edTxtCPass.getText().toString().trim().length() == 0) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.confirmPasswordError), ((Activity) GlobalVariable.context));

                    } else if (edTxtPass.getText().toString().trim().equals(edTxtCPass.getText().toString().trim()) == false) {
                        new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.confirmPasswordError), ((Activity) GlobalVariable.context));

                    }

                    // Repeats the alert chain's conditions as one test, so the request goes out
                    // only when none of the alerts above fired; the email format is tested in the
                    // nested condition.
                    if (edTxtName.getText().toString().trim().length() > 0 &&
                            etlastName.getText().toString().trim().length() > 0 &&
                            edTxtEmail.getText().toString().trim().length() > 0 &&
                            edTxtCEmail.getText().toString().trim().length() > 0 &&
                            edTxtPhone.getText().toString().trim().length() >= 6 &&
                            edTxtPass.getText().toString().trim().length() > 0 &&
                            edTxtCPass.getText().toString().trim().length() > 0 &&
                            edTxtEmail.getText().toString().trim().equalsIgnoreCase(edTxtCEmail.getText().toString().trim()) == true &&
                            edTxtPass.getText().toString().trim().equals(edTxtCPass.getText().toString().trim()) == true) {


                        if (new CheckEmailAddress().isValidEmail(edTxtEmail.getText().toString().trim())) {


                            // Without a network only an alert is shown, and the GlobalVariable
                            // fields keep their previous values.
                            if (new CheckInternetConnection().isNetworkAvailable(UpdateProfileClass.this)) {

                                // Set before callAPI, which is given only an operation name and
                                // this activity.
                                GlobalVariable.nameStr = edTxtName.getText().toString().trim();
                                GlobalVariable.lastNameStr = etlastName.getText().toString().trim();
                                GlobalVariable.mblStr = edTxtPhone.getText().toString().trim();
                                GlobalVariable.password = edTxtCPass.getText().toString().trim();
                                GlobalVariable.emailID = edTxtCEmail.getText().toString().trim();

                                result = new GetDataFromServer().callAPI("CustomerUpdateProfile", UpdateProfileClass.this);

                            } else {
                                new ShowMessageAlert().showNetworkAlert(UpdateProfileClass.this);
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void serverResponse(String result) {

        try {
            // The reply is read twice, as a JSONObject for the code and message and by Gson into
            // the cached profile, which is replaced whatever the code is.
            JSONObject jsonObject = new JSONObject(result);
            Gson gson = new Gson();
            GlobalVariable.mCustomerProfileServerResponse = gson.fromJson(result, GetCustomerProfileServerResponse.class);

            // Codes "1" and "-1" are treated as failures and keep the form open; any other code
            // counts as success.
            if (jsonObject.getString("ResponseCode").trim().equalsIgnoreCase("1") || jsonObject.getString("ResponseCode").trim().equalsIgnoreCase("-1")) {

                // A message holding the text "null" gets the generic unhandled alert instead of
                // being shown.
                if (jsonObject.getString("ResponseMessage").equalsIgnoreCase("null") == false) {
                   new ShowMessageAlert().showAlert(jsonObject.getString("ResponseMessage"), ((Activity) GlobalVariable.context));

                } else {
                   new ShowMessageAlert().showUnhandledAlert(((Activity) GlobalVariable.context));
                }
            } else {
                // The success path acts through GlobalVariable.context, so it toasts, navigates
                // and finishes whichever activity last registered itself there.
                Toast.makeText(GlobalVariable.context, jsonObject.getString("ResponseMessage"), Toast.LENGTH_LONG).show();

                GlobalVariable.context.startActivity(new Intent(GlobalVariable.context, UpdateProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ((Activity) GlobalVariable.context).finish();
            }

        } catch (Exception e) {
            // Malformed JSON or a missing ResponseCode or ResponseMessage key ends here, with no
            // alert shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccessResponse(String result, int requestCode) {

    }

    public static View getContentView(Activity activity) {
        // android.R.id.content is the frame holding the layout, so its first child is the view
        // inflated by setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; UpdateProfileActivity is then started with CLEAR_TOP so
        // back leads to it rather than to whatever was below.
        super.onBackPressed();
        startActivity(new Intent(UpdateProfileClass.this, UpdateProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
