/*
 * Runs the create-order screen: a service list in a shared ExpandableListView, a basket button
 * with a count badge, and a postal-code editor. A saved postal code starts the service list
 * request at once. Otherwise the user types one into a dialog, which sends a
 * CheckPostCodeForService request; when that succeeds, the returned code and area ID are saved to
 * Prefs and the list is then fetched. Several views and the activity itself are published through
 * GlobalVariable so other classes can update them, and each way into the basket, or back home,
 * finishes this activity after starting the next screen.
 */
package com.zenvavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class CreateFragment extends FragmentActivity implements ServiceCallback {

    SharedPreferences sharedPreferences;
    FrameLayout frameLayout;
    ImageButton imgBtnRight;
    private LinearLayout footerLayout;
    TextView txtVwInfo;

    private ImageButton edit_postalcode;
    private TextView tv_postal_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicefragment);


        new HideKeyboard().keyboard(this);
        // Each screen that sets these globals overwrites them, so they refer to this activity only
        // until another screen sets them.
        GlobalVariable.context = this;
        GlobalVariable.activity = this;
        GlobalVariable.tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.createOrder);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The toolbar arrow goes home directly and, unlike onBackPressed below, skips the default
        // back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        imgBtnRight = (ImageButton) findViewById(R.id.imgBtnRight);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        GlobalVariable.expandableListView = (ExpandableListView) findViewById(R.id.expListService);
        GlobalVariable.isAlertShow = false;

        imgBtnRight.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        imgBtnRight.setLayoutParams(params);
        imgBtnRight.setImageResource(R.drawable.baskit_icon);
        // The icon, the count badge and the surrounding frame each open the basket, so a tap
        // anywhere in that area works.
        imgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basketActivity();
            }
        });
        GlobalVariable.tvCartCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basketActivity();
            }
        });

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basketActivity();

            }
        });

        // Passing false inflates the footer with the list's layout parameters but leaves it
        // unattached, so addFooterView can add it.
        View view = getLayoutInflater().inflate(R.layout.explistviewfooter, GlobalVariable.expandableListView, false);
        footerLayout = (LinearLayout) view.findViewById(R.id.footer_layout);
        txtVwInfo = (TextView) view.findViewById(R.id.txtVwInfo);
        txtVwInfo.setText(getResources().getText(R.string.createServInfo1));
        GlobalVariable.expandableListView.addFooterView(footerLayout);


        // This private "Pref" store supplies the CustomerID that getServiceList reads.
        sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);

        /* Postal Code Edit */
        tv_postal_code = findViewById(R.id.tv_postal_code);
        edit_postalcode = findViewById(R.id.edit_postalcode);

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

        // With no saved postal code, no list request is sent until the dialog's lookup succeeds.
        if (Prefs.getPostalCode(getApplicationContext()) != null) {
            tv_postal_code.setText(Prefs.getPostalCode(getApplicationContext()));
            getServiceList();
        }
    }

    /* Set Postal code Dialog */
    public void openPostalDialog() {

        try {
            final Dialog dialog = new Dialog(CreateFragment.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.postal_code_dialog);
            // The dialog takes 90% of the screen width and 50% of its height; on a 1080×1920
            // screen that is 972×960.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
            dialog.getWindow().setLayout(width, height);

            final EditText et_postal_code = dialog.findViewById(R.id.et_postal_code);
            View save_postalcode = dialog.findViewById(R.id.save_postalcode);
            save_postalcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (new CheckInternetConnection().isNetworkAvailable(GlobalVariable.activity)) {
                        // The trimmed input must be 6 to 9 characters long inclusive; "ABC 123"
                        // (7) is sent, while "AB12" (4) shows postalCodeError and leaves the
                        // dialog open.
                        if (et_postal_code.getText().toString().trim().length() >= 6 && et_postal_code.getText().toString().trim().length() <= 9) {
                            // The dialog closes as soon as the request is sent; the result arrives
                            // later in onSuccessResponse.
                            getAreaCode(et_postal_code.getText().toString().trim(), true);
                            hideKeyboard(et_postal_code);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), GlobalVariable.context.getString(R.string.postalCodeError), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without a network connection the dialog closes, the typed code is
                        // dropped and an alert is shown.
                        new ShowMessageAlert().showNetworkAlert(GlobalVariable.activity);
                        hideKeyboard(et_postal_code);
                        dialog.dismiss();
                    }
                }
            });
            View img_close = dialog.findViewById(R.id.imageView_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(et_postal_code);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /* Get Area Code Api Request */
    private void getAreaCode(String postal_code, boolean send_mail) {
        new HideKeyboard().keyboard(CreateFragment.this);
        try {
            JSONObject param = new JSONObject();
            param.put("PostCodeNo", postal_code);
            param.put("IsSendEmail", send_mail);
            // Request code 0 comes back to onSuccessResponse, which does not check it because this
            // is the only request here that reports back to this activity.
            new GetDataFromServer().callAPI("CheckPostCodeForService", GlobalVariable.context, CreateFragment.this, param, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getServiceList() {
        if (new CheckInternetConnection().isNetworkAvailable(getApplicationContext())) {
            // The customer ID is refreshed from preferences just before the list request and is an
            // empty string when none is stored.
            GlobalVariable.customerID = sharedPreferences.getString("CustomerID", "");
            new GetDataFromServer().callAPI("GetListServiceUser", GlobalVariable.context);
            sharedPreferences.getString("CartCount", "");
        } else {
            new ShowMessageAlert().showNetworkAlert(CreateFragment.this);
        }
    }

    public void basketActivity() {
        try {
            Intent basketIntent = new Intent(this, BasketActivity.class);
            basketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // "CreateOrder" is the value BasketActivity checks to send its back navigation to this
            // screen.
            basketIntent.putExtra("frmScreen", "CreateOrder");
            startActivity(basketIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBasketCount(String cartCount) {
        try {

            // Any value other than "0" shows the badge with that text; a null count throws here,
            // is caught, and leaves the badge as it was.
            if (!cartCount.equalsIgnoreCase("0")) {
                GlobalVariable.tvCartCount.setVisibility(View.VISIBLE);
                GlobalVariable.tvCartCount.setText("" + cartCount);
            } else
                GlobalVariable.tvCartCount.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then home is started with CLEAR_TOP so that
        // screens above it in the task are removed.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onSuccessResponse(String jsonResponse, int requestCode) {
        CheckPostCodeForServiceResponse checkPostCodeResponse = new Gson().fromJson(jsonResponse, CheckPostCodeForServiceResponse.class);
        // A non-null packet counts as a valid postal code; only its first entry is used, and it is
        // stored in Prefs before the list is reloaded.
        if (checkPostCodeResponse.getResponsePacket() != null) {
            tv_postal_code.setText(checkPostCodeResponse.getResponsePacket().get(0).getPostCodeNo());
            Prefs.setAreaCode(checkPostCodeResponse.getResponsePacket().get(0).getAreaID(), getApplicationContext());
            Prefs.setPostalCode("" + checkPostCodeResponse.getResponsePacket().get(0).getPostCodeNo(), getApplicationContext());
            Log.e("PostalCode", jsonResponse);
            getServiceList();
        } else {
            // The server's message is shown on GlobalVariable.context cast to Activity, which is
            // this activity unless another screen has replaced it since onCreate.
            new ShowMessageAlert().showAlert(checkPostCodeResponse.getResponseMessage(), (Activity) GlobalVariable.context);
        }
    }

    @Override
    public void onFailure() {

    }
}
