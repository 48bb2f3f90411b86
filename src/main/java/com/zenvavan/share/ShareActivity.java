/*
 * Fills two text views from Prefs. One shows the invite amount with a pound sign and the
 * reffer_earn text; the other shows the invite code. The share button sends a plain-text invite
 * built from the shareInviteText resource with the code filled in. The toolbar arrow only finishes
 * the screen, unlike the profile screen, which starts HomeActivity.
 */
package com.zenvavan.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavan.R;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

/**
 * Opened from the home referral banner. Shows the invite code and amount saved at login and
 * shares an invite text holding the code through an ACTION_SEND chooser. Back returns to the
 * screen below.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        new HideKeyboard().keyboard(this);
        // The shared context points at this screen until another screen replaces it.
        GlobalVariable.context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.shareTitle);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once when the screen is created and captured by the click listener below, so a code
        // saved later shows up only after the screen is opened again.
        final String inviteCode = Prefs.getInviteCode(getApplicationContext());
        ((TextView) findViewById(R.id.tv_invite_amount)).setText("£" + Prefs.getInviteAmount(getApplicationContext()) + " " + getString(R.string.reffer_earn));
        ((TextView) findViewById(R.id.tv_invite_code)).setText(inviteCode);

        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The code is passed as the format argument of shareInviteText, so that string
                // must hold a placeholder for it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareInviteText, inviteCode));
                // A chooser is shown on every tap, even if the user has picked a default app for
                // plain text.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shareVia)));
            }
        });
    }
}
