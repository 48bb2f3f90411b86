/*
 * Shows the splash layout for two seconds, then opens HomeActivity when a non-blank customer ID is
 * stored in the private "Pref" preferences and MainActivity otherwise, and closes itself. The
 * delay is posted on a Handler held by the activity. onDestroy empties that Handler's queue, so a
 * splash destroyed early starts nothing.
 */
package com.zenvavan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.zenvavan.constant.GlobalVariable;

public class SplashScreen extends AppCompatActivity {

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * delayed Runnable runs on the main thread, where starting activities is allowed.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalshscreen);
        // Published in the shared GlobalVariable.context so code reading that field treats this
        // activity as the current one.
        GlobalVariable.context = SplashScreen.this;
        goToNextScreen();
    }

    private void goToNextScreen() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                try {
                    SharedPreferences pref = getSharedPreferences("Pref",
                            Context.MODE_PRIVATE);

                    // A missing key yields "", so on a first launch the trimmed length is 0 and
                    // the else branch opens MainActivity; an ID of only spaces goes the same way.
                    String userId = pref.getString("CustomerID", "");

                    if (userId.trim().length() > 0) {
                        // CLEAR_TOP removes any activities above an existing HomeActivity instance
                        // in the task instead of stacking a second one.
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    // close this activity
                    finish();
                } catch (Exception e) {
                    // Any failure while reading preferences or starting the next screen is only
                    // printed, and the splash is then left open without a route onward.
                    e.printStackTrace();
                }
            }
        }, 2000L);

    }

    @Override
    protected void onDestroy() {
        // Left with back before the timer ran out: the next screen is not opened.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void logout() {
        SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString("CustomerID", "");
        editor.putString("CustomerName", "");
        editor.putString("CustomerToken", "");
        editor.putString("CartCount", "");

        editor.commit();
    }
}
