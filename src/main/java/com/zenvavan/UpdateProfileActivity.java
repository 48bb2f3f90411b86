/*
 * Builds the profile screen: a toolbar whose back arrow returns to HomeActivity, a header of four
 * text views published through GlobalVariable, an edit button, and a TabLayout kept in step with a
 * ViewPager of two fragments. onCreate wires everything in one pass. The tab listener and the
 * pager's page listener each drive the other, so a swipe moves the tab indicator and a tab tap
 * moves the page. TabPagerAdapter creates PickUpFragment for position 0 and DropOffFragment for
 * position 1, which matches the order the tabs are added. Leaving by the arrow or by the Back key
 * both clear back to HomeActivity.
 */
package com.zenvavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.HideKeyboard;

/**
 * The profile screen: a header with the customer's name, e-mail, phone and referral code (filled
 * by PickUpFragment from GetCustomerProfile), an edit button that opens UpdateProfileClass, and
 * two tabs for the pick-up and drop-off addresses.
 */
public class UpdateProfileActivity extends AppCompatActivity {
    /**
     * Static so that PickUpFragment and DropOffFragment can select their tab without an instance.
     */
    static TabLayout tabLayout;

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateprofile);
        // Replaced on every creation, so from here on any uncaught exception in the process goes
        // to an ExceptionHandler that holds this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        new HideKeyboard().keyboard(this);
        // The shared context points at this screen until another screen overwrites it.
        GlobalVariable.context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.profile);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes the activities stacked above an existing HomeActivity instead
                // of adding a second one. finish() then closes this screen as well.
                startActivity(new Intent(UpdateProfileActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        // Kept in static fields so code outside this activity can write the profile into the
        // header. They point at this screen's views until another screen reassigns them.
        GlobalVariable.tvUserName = (TextView) findViewById(R.id.tvUserName);
        GlobalVariable.tvUserEmail = (TextView) findViewById(R.id.tvUserEmail);
        GlobalVariable.tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        GlobalVariable.tvPromoCode = (TextView) findViewById(R.id.tvPromoCode);

        ImageButton imgBtnEdit = (ImageButton) findViewById(R.id.imgBtnEditProfile);
        imgBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so returning from the editor lands back here.
                startActivity(new Intent(UpdateProfileActivity.this, UpdateProfileClass.class));
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkBlue));
        // The order of these two addTab calls fixes the positions 0 and 1 that getItem maps to
        // fragments.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pickUpAddress));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dropOffAddress));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // getTabCount() is 2 here, so the pager asks getItem for positions 0 and 1 only.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * FragmentPagerAdapter keeps the fragments it gets from getItem in the fragment manager.
     * getItem is therefore called the first time a position is needed, not on every swipe.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow the tab order: 0 is the pick-up tab and 1 is the drop-off tab.
            switch (position) {
                case 0:
                    return new PickUpFragment();
                case 1:
                    return new DropOffFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
