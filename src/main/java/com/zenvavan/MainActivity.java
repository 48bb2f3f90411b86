/*
 * Hosts the screens shown before login in a FragmentTabHost with four tabs: Services, Login, Sign
 * Up and About Us. All four share the R.id.fragmentLayout container. onCreate stores this activity
 * and the tab host in GlobalVariable, adds the tabs, then reads the "frmScreen" extra to choose
 * the starting screen. Clicking the Login tab, or pressing Back from the forgot-password screen,
 * puts a new LoginFragment into the container. The tabs must be added before setCurrentTab or
 * getChildAt(1) is called, because both rely on index 1 being the Login tab.
 */
package com.zenvavan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.HideKeyboard;

public class MainActivity extends FragmentActivity {
    /**
     * Tags passed to newTabSpec, one per tab, in the order InitView adds them.
     */
    private static final String
            serviceTAG = "Service",
            loginTAG = "Login",
            signUpTAG = "Sign Up",
            aboutTAG = "About Us";
    /**
     * The "frmScreen" intent extra, kept so GoToServiceFragment can pass it on to
     * ServicesFragment.
     */
    String frmScreen = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_tab_layout);

        //Use instance to handle exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        //Use instance to hide key board
        new HideKeyboard().keyboard(this);
        GlobalVariable.context = this;

        GlobalVariable.mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab, because it ties the host to the fragment manager and the
        // container id.
        GlobalVariable.mTabHost.setup(this, getSupportFragmentManager(), R.id.fragmentLayout);

        //call initView method to add tab icon, text and fragment.
        InitView();

        try {
            // getStringExtra returns null when the extra is absent. The resulting exception is
            // swallowed, so a plain launch stays on the tab host's default tab.
            frmScreen = getIntent().getStringExtra("frmScreen");
            if (frmScreen.equalsIgnoreCase("Home")) {
                // Coming from "Home" shows the services screen with the tab bar hidden.
                GoToServiceFragment();
                GlobalVariable.mTabHost.setVisibility(View.GONE);
            } else if (frmScreen.equalsIgnoreCase("SignUp") || frmScreen.equalsIgnoreCase("ForgotPassword")) {
                // Index 1 is the Login tab, the second tab added in InitView.
                GlobalVariable.mTabHost.setCurrentTab(1);
            }
        } catch (Exception e) {
        }

        // This listener takes over the Login tab's click. It selects the tab and then swaps in a
        // fresh LoginFragment, so tapping Login while already on it reloads the form.
        GlobalVariable.mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalVariable.mTabHost.setCurrentTab(1);
                GoToLoginFragment();
            }
        });
    }

    /**
     * Initialize the view, add tab icon, text and fragments.
     */
    private void InitView() {
        try {
            GlobalVariable.mTabHost.addTab(setIndicator(this, GlobalVariable.mTabHost.newTabSpec(serviceTAG),
                    R.drawable.servicetab, getResources().getString(R.string.services)), ServicesFragment.class, null);

            GlobalVariable.mTabHost.addTab(setIndicator(this, GlobalVariable.mTabHost.newTabSpec(loginTAG),
                    R.drawable.logintab, getResources().getString(R.string.login)), LoginFragment.class, null);

            GlobalVariable.mTabHost.addTab(setIndicator(this, GlobalVariable.mTabHost.newTabSpec(signUpTAG),
                    R.drawable.signuptab, getResources().getString(R.string.signUp)), SignUpFragment.class, null);

            GlobalVariable.mTabHost.addTab(setIndicator(this, GlobalVariable.mTabHost.newTabSpec(aboutTAG),
                    R.drawable.abouttab, getResources().getString(R.string.aboutUs)), AboutUsFragment.class, null);

        } catch (Exception e) {

        }
    }

    /**
     * Set a custom indicator view with icon and label on the tab spec.
     */
    private TabHost.TabSpec setIndicator(Context context, TabHost.TabSpec tabSpec, int resId, String label) {
        // Each tab gets its own inflated indicator view holding a label and an icon.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.txt_tabtxt);
        ImageView iv = (ImageView) view.findViewById(R.id.img_tabtxt);
        tv.setText(label);
        // The icon is set as the image view's background rather than its image source.
        iv.setBackgroundResource(resId);
        return tabSpec.setIndicator(view);
    }


    /**
     * Go to the login fragment
     */
    public void GoToLoginFragment() {
        try {
            LoginFragment mf = new LoginFragment();

            FragmentTransaction mFT = getSupportFragmentManager().beginTransaction();

            // The replace is not added to the back stack, so Back does not undo it.
            mFT.replace(R.id.fragmentLayout, mf, "LoginFragment").commit();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Go to the service fragment
     */
    public void GoToServiceFragment() {
        try {
            ServicesFragment mf = new ServicesFragment();
            Bundle bundle = new Bundle();
            // Passes the launch origin on so the services screen can tell it was opened from
            // "Home".
            bundle.putString("frmScreen", frmScreen);
            mf.setArguments(bundle);
            FragmentTransaction mFT = getSupportFragmentManager().beginTransaction();

            mFT.replace(R.id.fragmentLayout, mf, "ServiceFragment").commit();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Over ride onBackPressed method to overwrite backPress event
     */
    @Override
    public void onBackPressed() {
        try {
            // A fragment's toString begins with its class name, so the forgot-password screen is
            // matched by that name. An empty container gives null here, and the caught exception
            // means Back does nothing.
            String enterScreenName = getSupportFragmentManager().findFragmentById(R.id.fragmentLayout).toString();
            if (enterScreenName.indexOf("ForgotPassword") != -1) {
                GoToLoginFragment();
            } else
                super.onBackPressed();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
