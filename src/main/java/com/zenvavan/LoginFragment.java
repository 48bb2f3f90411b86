/*
 * Builds the login screen, checks the email and password when the login button is pressed, and
 * starts the "CustomerLogin_V1" server call once the trimmed values are saved in GlobalVariable.
 * storeLoginData handles a login response. When ResponseMessage is the text "null", it saves the
 * customer fields, email, password and remember-me flag to the "Pref" shared preferences, then
 * opens HomeActivity and finishes the current activity. Remember-me state lives in
 * GlobalVariable.isRemPass, which the button toggles. When the view is built, a delayed runnable
 * reads the saved flag and restores the saved credentials. storeLoginData depends on
 * GlobalVariable.context and sharedPreferences, which onCreateView sets.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.CheckEmailAddress;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.HideTabhost;
import com.zenvavan.utils.Prefs;

import org.json.JSONObject;

public class LoginFragment extends Fragment {

    View view;
    EditText edTxtEmail, edtxtPassword;
    Button btnRememberMe;
    String result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login, null);

        //Use instance to handle exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

        //Use instance to hide key board
        new HideKeyboard().keyboard(getActivity());
        // Alerts and storeLoginData cast GlobalVariable.context to Activity, so it must point at
        // this fragment's activity before any of them run.
        GlobalVariable.context = getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.login);

        btnRememberMe = (Button) view.findViewById(R.id.btn_remPass);

        edTxtEmail = (EditText) view.findViewById(R.id.edtxt_email);
        edtxtPassword = (EditText) view.findViewById(R.id.edtxt_password);

        edtxtPassword.setTransformationMethod(new PasswordTransformationMethod());

        edTxtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears any error marker on it so the user can retype.
                edTxtEmail.setError(null);
            }
        });

        edtxtPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxtPassword.setError(null);
            }
        });

        // Get Shared Preferenes values using variable globalVariable.sharedPreferences
        GlobalVariable.sharedPreferences = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);

        // The Handler is created on the thread building the view, so the restore runs there 300 ms
        // after the view is created.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // storeLoginData saves "remPass" as the text "true" or "false". A missing key
                // yields "", so nothing is restored on a first run.
                if (GlobalVariable.sharedPreferences.getString("remPass", "").trim().equalsIgnoreCase("true")) {
                    // The flag is forced to false so that the replayed click flips it to true and
                    // shows the active icon, keeping flag and icon in step.
                    GlobalVariable.isRemPass = false;
                    btnRememberMe.performClick();
                    edTxtEmail.setText(GlobalVariable.sharedPreferences.getString("Email", ""));
                    edtxtPassword.setText(GlobalVariable.sharedPreferences.getString("Pass", ""));
                }
            }
        }, 300);

        //Use instance to hide tabhost
        new HideTabhost().tabhost(view);

        view.findViewById(R.id.btn_fgpass).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ForgotPasswordFragment mf = new ForgotPasswordFragment();

                    FragmentTransaction mFT = getFragmentManager().beginTransaction();

                    mFT.replace(R.id.fragmentLayout, mf, "ForgotPasswordFragment").commit();


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    //Hide keyboard
                    new HideKeyboard().keyboard(getActivity());


                    // This block only shows the first failing check as an alert, in the order
                    // blank email, invalid email, blank password. The block below repeats the
                    // checks independently to decide whether to call the server.
                    if (edTxtEmail.getText().toString().trim().length() == 0) {
                        //Show alert email id can't be blank
                        // Use instance to show alert with message.
                        new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.emailAddressError), (Activity) GlobalVariable.context);

                    } else {
                        //Validate email address
                        new CheckEmailAddress();
                        if (!CheckEmailAddress.isValidEmail(edTxtEmail.getText().toString())) {
                            //Show alert invalid email id
                            // Use instance to show alert with message.
                            new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.validEmailAddressError), (Activity) GlobalVariable.context);
                        } else if (edtxtPassword.getText().toString().trim().length() == 0) {
                            //password blank
                            // Use instance to show alert with message.
                            new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.passwordError), (Activity) GlobalVariable.context);
                        }
                    }

                    // The server is called only when both fields are non-blank and the email is
                    // valid. For example, a blank password gets an alert above and fails this
                    // test, so no request is sent.
                    if (edTxtEmail.getText().toString().trim().length() > 0 && edtxtPassword.getText().
                            toString().trim().length() > 0) {
                        //Validate email address
                        new CheckEmailAddress();
                        if (CheckEmailAddress.isValidEmail(edTxtEmail.getText().toString())) {
                            //API call for login with the entered credentials
                            if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
                                // These saved values are reused by storeLoginData, which writes
                                // emailID and, with remember-me on, the password into preferences.
                                GlobalVariable.emailID = edTxtEmail.getText().toString().trim();
                                GlobalVariable.password = edtxtPassword.getText().toString().trim();
                                new GetDataFromServer().callAPI("CustomerLogin_V1", getActivity());
                            } else
                                new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);


                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });

        btnRememberMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The remember icon means off and rememberact means on. Each click flips the flag
                // and swaps the icon together.
                if (GlobalVariable.isRemPass) {//true
                    GlobalVariable.isRemPass = false;
                    btnRememberMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.remember, 0, 0, 0);
                } else {//false
                    GlobalVariable.isRemPass = true;
                    btnRememberMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rememberact, 0, 0, 0);
                }
            }

        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Use instance to hide keyboard when touch other than edit text.
        new HideKeyboard().setupParent(view, getActivity());
    }


    /**
     * Parses a login response. org.json reads a JSON null through getString as the text "null", so
     * that ResponseMessage marks success and any other text is shown as an error.
     */
    public void storeLoginData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("ResponseMessage").trim().equalsIgnoreCase("null")) {

                // The customer record is the first element of "ResponsePacket". An empty array
                // throws here and ends in the unhandled alert below.
                JSONObject jObj = (JSONObject) jsonObject.getJSONArray("ResponsePacket").get(0);

                // The edits below are batched and are only written when commit is called at the
                // end.
                SharedPreferences.Editor app_prefs_editor = GlobalVariable.sharedPreferences.edit();

                app_prefs_editor.putString("CustomerID", jObj.getString("CustomerID"));
                app_prefs_editor.putString("CustomerName", jObj.getString("CustomerName"));
                app_prefs_editor.putString("CustomerToken", jObj.getString("CustomerToken"));
                app_prefs_editor.putString("CartCount", jObj.getString("CartCount"));

                // These Prefs setters save on their own and do not go through this editor.
                Prefs.setInviteAmount(jObj.getString("ReferrelAmountForOldUser"),GlobalVariable.context);
                Prefs.setInviteCode(jObj.getString("ReferralCode"),GlobalVariable.context);
                Prefs.setPostalCode(jObj.getString("Postcode"),GlobalVariable.context);
                // AreaID is read as an int, so a non-numeric value throws and nothing from this
                // editor is committed.
                Prefs.setAreaCode(jObj.getInt("AreaID"),GlobalVariable.context);


                app_prefs_editor.putString("Email", GlobalVariable.emailID);
                // The password is kept only for remember-me, which fills it in on the next login.
                if (GlobalVariable.isRemPass)
                    app_prefs_editor.putString("Pass", GlobalVariable.password);
                else
                    app_prefs_editor.remove("Pass");
                // This is saved as "true" or "false", the text that the delayed check in
                // onCreateView compares against.
                app_prefs_editor.putString("remPass", "" + GlobalVariable.isRemPass);

                // commit writes synchronously, so the saved customer data is in place before
                // HomeActivity starts.
                app_prefs_editor.commit();

                // CLEAR_TOP plus finish leaves the screen that ran the login off the back stack,
                // so Back from HomeActivity does not return to it.
                GlobalVariable.context.startActivity(new Intent(GlobalVariable.context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ((Activity) GlobalVariable.context).finish();

            } else if (!(jsonObject.getString("ResponseMessage").equalsIgnoreCase("null"))) {
                new ShowMessageAlert().showAlert(jsonObject.getString("ResponseMessage"), ((Activity) GlobalVariable.context));
            }

        } catch (Exception e) {

            // Any missing key or malformed JSON lands here and shows a generic alert instead of
            // the server message.
            e.printStackTrace();
            new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
        }
    }
}
