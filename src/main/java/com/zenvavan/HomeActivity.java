/*
 * Runs the home screen, which has a two-column grid of six menu tiles sized from the screen
 * height, a postcode label with an edit button, and a referral banner. Tapping a tile first checks
 * the network. It then opens another screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this one, or
 * it asks the user to log out. Both server requests go through GetDataFromServer with this
 * activity as the ServiceCallback, and onSuccessResponse tells the replies apart by request code:
 * 1 for the postcode check and 0 for the referral amount. GlobalVariable.context is set to this
 * screen in onCreate and again in onResume, because the postcode request and the network alert
 * read it.
 */
package com.zenvavan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.gridview.GridViewAdapter;
import com.zenvavan.models.CheckPostCodeForServiceResponse;
import com.zenvavan.models.InviteReferalResponseModel.GetReferralAmountDetail;
import com.zenvavan.share.ShareActivity;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HomeActivity extends AppCompatActivity implements ServiceCallback{

    /**
     * Tile labels in grid order. Each label's index is the position that the click switch in
     * onCreate acts on, so reordering this list needs the same change in that switch.
     */
    ArrayList<String> menuItems=new ArrayList<>();
    GridView gridView;
    private ImageButton edit_postalcode;
    /**
     * Number of grid columns. It also divides the display width to give each tile's width.
     */
    int column=2;
    /**
     * Pixel sizes filled in by onCreate. required_height is the display height minus the status
     * bar and the action bar, which is the area the tile rows share.
     */
    int displayWidth,displayHeight,required_height,statusbar_height;
    LayoutInflater inflater;
    /**
     * Stays 0 if the theme does not resolve actionBarSize, and then only the status bar is taken
     * off the display height.
     */
    int actionBarHeight=0;
    private TextView tv_postal_code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Installed as the default handler for every thread of the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        new HideKeyboard().keyboard(this);
        // The postcode request and the network alert on tile taps read this shared context.
        GlobalVariable.context=this;
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        TextView toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.home);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        tv_postal_code = (TextView) findViewById(R.id.tv_postal_code);
        tv_postal_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostalDialog();
            }
        });

        // Shows whatever postcode Prefs last stored, which getAreaCode's reply updates.
        tv_postal_code.setText(Prefs.getPostalCode(getApplicationContext()));
        edit_postalcode = (ImageButton) findViewById(R.id.edit_postalcode);
        edit_postalcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostalDialog();
            }
        });
        // Falls back to 0 when the platform has no status_bar_height dimension.
        statusbar_height=getStatusBarHeight(getApplicationContext());
        GlobalVariable.isAlertShow=false;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Example: a display height of 1920 with a 72 px status bar and a 168 px action bar leaves
        // 1920 - 72 - 168 = 1680 px.
        required_height=displayHeight-statusbar_height-actionBarHeight;
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setNumColumns(column);
        int width= displayWidth/column;
        // Six tiles in two columns make three rows, and dividing by 3.1 rather than 3 makes each
        // row a little shorter than a third. Example: 1680 / 3.1 ≈ 541.9 px, next to a width of
        // 1080 / 2 = 540 px.
        double height = (required_height / 3.1);

        menuItems.add("Create Order");
        menuItems.add("Order History");
        menuItems.add("Basket");
        menuItems.add("Services");
        menuItems.add("Profile");
        menuItems.add("Logout");
        GridViewAdapter gridViewAdapter=new GridViewAdapter(HomeActivity.this,menuItems,width,height);

        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network check guards every tile, logout included, so nothing happens offline
                // except the alert.
                if(new CheckInternetConnection().isNetworkAvailable(getApplicationContext()))
                {
                    switch (position)
                    {
                        case 0:
                            // Each navigation case starts its screen and finishes this one, so the
                            // home screen is not kept underneath.
                            startActivity(new Intent(HomeActivity.this, CreateFragment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case 1:
                            startActivity(new Intent(HomeActivity.this, PurchaseHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case 2:
                            startActivity(new Intent(HomeActivity.this, BasketActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case 3:
                            startActivity(new Intent(HomeActivity.this, HomeServicesFragment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case 4:
                            startActivity(new Intent(HomeActivity.this, UpdateProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case 5:
                            // Logout does not finish this screen here; the screen closes only if
                            // the user confirms in the dialog.
                            logoutMethod();
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // The cast relies on GlobalVariable.context holding an Activity, which
                    // onCreate and onResume set to this screen.
                    new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
                }

            }
        });
    }




    /**
     * Asks for confirmation before logging out. Cancel does nothing. Confirm blanks the stored
     * customer ID, name, token and cart count, clears the postcode and area code in Prefs and the
     * global promo code, then opens MainActivity and finishes. Any exception while building or
     * showing the dialog is only printed.
     */
    void logoutMethod()
    {
        try{
            AlertDialog.Builder builder=new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle(R.string.clickCleanClothes)
                    .setIcon(R.drawable.alert_logout)
                    .setMessage(R.string.logoutMsg)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor userPrefEditor = getSharedPreferences("Pref", MODE_PRIVATE).edit();
                            userPrefEditor.putString("CustomerID","");
                            userPrefEditor.putString("CustomerName","");
                            userPrefEditor.putString("CustomerToken","");
                            userPrefEditor.putString("CartCount","");
                            // commit writes synchronously, so the blanked values are stored before
                            // the next screen starts.
                            userPrefEditor.commit();
                            Prefs.setPostalCode(null, getApplicationContext());
                            Prefs.setAreaCode(0, getApplicationContext());
                            GlobalVariable.promoCode="";
                            startActivity(new Intent(HomeActivity.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }

                    })
                    .show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform's status bar dimension by name and returns its pixel size, or 0 when
     * the lookup finds no resource.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Set by the first back press and cleared 2000 ms later. A second press inside that window
     * runs the default back handling.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // Only the second press within the window reaches the default handling, which finishes
            // this activity.
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this,getResources().getString(R.string.closeApp), Toast.LENGTH_SHORT).show();

        // Posts to the main thread's Handler, so the flag is reset on the UI thread that reads it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Shows a borderless postcode dialog 90% as wide and 50% as tall as the screen, for example
     * 972 × 960 px on a 1080 × 1920 display. Save sends any non-blank trimmed postcode for
     * checking and closes the dialog. With no network, Save shows the network alert and closes.
     * The close icon only hides the keyboard and dismisses. Unlike the services screen, no length
     * range is applied here.
     */
    public void openPostalDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.postal_code_dialog);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
            dialog.getWindow().setLayout(width, height);

            final EditText et_postal_code = (EditText) dialog.findViewById(R.id.et_postal_code);
            dialog.findViewById(R.id.save_postalcode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckInternetConnection internetConnection=new CheckInternetConnection();
                    if (internetConnection.isNetworkAvailable(getApplicationContext())) {
                        if (et_postal_code.getText().toString().trim().length() > 0) {
                            getAreaCode(et_postal_code.getText().toString().trim());
                            // The keyboard is hidden before dismiss, while the field still has a
                            // window token to pass.
                            hideKeyboard(et_postal_code);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enter postcode first", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new ShowMessageAlert().showNetworkAlert(HomeActivity.this);
                        hideKeyboard(et_postal_code);
                        dialog.dismiss();
                    }
                }
            });

            dialog.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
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

    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sends the postcode to CheckPostCodeForService. The reply arrives in onSuccessResponse with
     * request code 1. A JSONException is printed, and then no request is sent.
     */
    private void getAreaCode(String postCode) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("Pref", MODE_PRIVATE);
        String customerId = preferences.getString("CustomerID", "");
        // Only send an e-mail when no customer is logged in
        boolean isSendEmail = customerId.trim().length() <= 0;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PostCodeNo", postCode);
            jsonObject.put("IsSendEmail", isSendEmail);

            // Request code 1 tells the postcode reply apart from the referral reply (0).
            new GetDataFromServer().callAPI("CheckPostCodeForService", GlobalVariable.context, this, jsonObject, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the referral amount for the stored customer ID with request code 0. When offline,
     * it shows a retry alert whose button calls this method again.
     */
    private void onGetShareDetail() {
        if (new CheckInternetConnection().isNetworkAvailable(HomeActivity.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Also refreshes GlobalVariable.customerID from the preferences as a side effect.
                GlobalVariable.customerID = GlobalVariable.context.getSharedPreferences("Pref", MODE_PRIVATE).getString("CustomerID", "");
                jsonObject.put("CustomerID", GlobalVariable.customerID);
                jsonObject.put("DeviceType", "Android");

                // Passes the application context, while getAreaCode passes GlobalVariable.context.
                new GetDataFromServer().callAPI("GetReferralAmountDetail", getApplicationContext(), this, jsonObject, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            new ShowMessageAlert().showRetryAlert(getString(R.string.noInternetConnectivity), HomeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onGetShareDetail();
                }
            });
    }
    /**
     * Sends the same request as onGetShareDetail with the same retry loop, but is public.
     */
    public void onGetReferalDetail() {
        if (new CheckInternetConnection().isNetworkAvailable(HomeActivity.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                GlobalVariable.customerID = GlobalVariable.context.getSharedPreferences("Pref", MODE_PRIVATE).getString("CustomerID", "");
                jsonObject.put("CustomerID", GlobalVariable.customerID);
                jsonObject.put("DeviceType", "Android");

                new GetDataFromServer().callAPI("GetReferralAmountDetail", getApplicationContext(), this, jsonObject, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            new ShowMessageAlert().showRetryAlert(getString(R.string.noInternetConnectivity), HomeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onGetReferalDetail();
                }
            });
    }
    @Override
    public void onSuccessResponse(String response, int requestCode) {
        // Code 1 is the postcode check sent by getAreaCode; any other code is parsed as the
        // referral reply.
        if (requestCode == 1) {
            // Postcode reply: a null packet shows the server's message; otherwise the first entry
            // becomes the saved postcode and area.
            CheckPostCodeForServiceResponse checkPostCodeResponse = new Gson().fromJson(response, CheckPostCodeForServiceResponse.class);
            if (checkPostCodeResponse.getResponsePacket() != null) {
                // The label, area ID and stored postcode all take the postcode as the server
                // returns it, not as the user typed it.
                tv_postal_code.setText(checkPostCodeResponse.getResponsePacket().get(0).getPostCodeNo());
                Prefs.setAreaCode(checkPostCodeResponse.getResponsePacket().get(0).getAreaID(), getApplicationContext());
                Prefs.setPostalCode("" + checkPostCodeResponse.getResponsePacket().get(0).getPostCodeNo(), getApplicationContext());
            } else {
                new ShowMessageAlert().showAlert(checkPostCodeResponse.getResponseMessage(), HomeActivity.this);
            }
            // Returns so that a postcode reply is never parsed as a referral reply.
            return;
        }
        // The referral reply: only response code 0 changes the banner, and only the first packet
        // entry is read.
        GetReferralAmountDetail detail = new Gson().fromJson(response, GetReferralAmountDetail.class);
        if (detail.getResponseCode() == 0) {
            // The amount is stored first, so the banner read back from Prefs shows it now, and
            // onResume shows it on later visits. Example: an amount of 5 gives "£5 " followed by
            // the reffer_earn text.
            Prefs.setInviteAmount(detail.getResponsePacket().get(0).getReferrelAmountForOldUser(),getApplicationContext());

            ((TextView) findViewById(R.id.tv_share)).setText("£" + Prefs.getInviteAmount(GlobalVariable.context) + " " + getString(R.string.reffer_earn));
        }
    }

    /**
     * Failed requests leave the postcode label and the banner as they were.
     */
    @Override public void onFailure() {}




    /**
     * Its View parameter fits the signature of a layout click handler; it opens the share screen
     * without finishing this one.
     */
    public void gotoShare(View view) {
        startActivity(new Intent(this, ShareActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen (e.g. Share), the requests' dialogs need this screen again.
        GlobalVariable.context = this;

        // The banner first shows the stored amount, and then onGetShareDetail requests a fresh
        // one.
        findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_share)).setText("£" + Prefs.getInviteAmount(GlobalVariable.context) + " " + getString(R.string.reffer_earn));
        onGetShareDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden while paused and shown again by onResume.
        findViewById(R.id.tv_share).setVisibility(View.GONE);
    }
}
