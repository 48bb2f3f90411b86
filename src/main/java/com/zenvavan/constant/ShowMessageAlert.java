/*
 * Shows alert dialogs titled with the app's clickCleanClothes string. The four show*Alert wrappers
 * each look up a message string resource and pass it to showAlert. showRetryAlert adds a retry
 * button wired to the caller's listener, and its OK button finishes the activity. Every method
 * catches and prints its own exceptions, so a failure to build or show a dialog never reaches the
 * caller.
 */
package com.zenvavan.constant;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenvavan.R;

public class ShowMessageAlert {
    /**
     * Set to the activity passed to the most recent showAlert or showRetryAlert call.
     */
    Activity activity;

    public void showUnhandledAlert(Activity activity) {
        try {
            showAlert(activity.getResources().getString(R.string.OopsError), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNetworkAlert(Activity activity) {
        try {
            showAlert(activity.getResources().getString(R.string.noInternetConnectivity), activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPickUpDateAlert(Activity activity) {
        try {
            showAlert(activity.getResources().getString(R.string.anotherPickupDateError), activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDropDateAlert(Activity activity) {
        try {
            showAlert(activity.getResources().getString(R.string.anotherDropOffDateError), activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single OK button has an empty listener, so pressing it just dismisses the dialog.
     */
    public void showAlert(String message, Activity activity) {
        try {
            this.activity = activity;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.clickCleanClothes)
                    .setIcon(R.mipmap.if_alert)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is final because the OK listener's inner class captures it in order to finish
     * the screen.
     */
    public void showRetryAlert(String message, final Activity activity,
                               DialogInterface.OnClickListener onclickListener) {
        try {
            this.activity = activity;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.clickCleanClothes)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Close the screen
                            activity.finish();
                        }
                    })
                    .setPositiveButton(activity.getResources().getString(R.string.retry),
                            onclickListener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
