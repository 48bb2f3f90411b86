/*
 * Hosts a three-tab basket or order-details flow in a ViewPager, whose tab labels and pages depend
 * on the "frmScreen" extra stored in GlobalVariable.frm_Scrn. Opened from "PurchaseHistory", the
 * pager simply follows tapped tabs after a short delay. Otherwise a tab tap first clicks the
 * current step's Next button held in GlobalVariable, and the pager moves only as far as
 * tabPosition, isAlertShow and isChange allow. The static tabLayout and tabPosition let the static
 * switchTab advance the flow. Back navigation returns to the calling screen, and destroying the
 * activity clears the voucher globals.
 */
package com.zenvavan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.utils.HideKeyboard;

public class BasketActivity extends AppCompatActivity {
    PagerAdapter adapter;
    /**
     * Static so that switchTab can reach it without an instance; it holds the layout of the
     * activity whose onCreate ran last.
     */
    static TabLayout tabLayout;

    public ViewPager viewPager;

    /**
     * Set once a tap has fired a step's Next button and cleared by a delayed task 200 ms later, so
     * that taps in between do not fire it again.
     */
    public boolean isChange = false;
    /**
     * The page the listener last settled on; the next tap reads it to choose which step's Next
     * button to click.
     */
    int currentTabPosition = 0;

    /**
     * The tab last requested through switchTab; a tap on an earlier tab moves the pager directly,
     * while a later one is held back.
     */
    static int tabPosition;
    static boolean goToNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket);
        new HideKeyboard().keyboard(this);

        GlobalVariable.context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        try {
            Intent in = getIntent();
            GlobalVariable.frm_Scrn = in.getStringExtra("frmScreen");
            GlobalVariable.EditMode = in.getBooleanExtra("EditMode",false);
            // A missing extra becomes an empty string, so the equalsIgnoreCase calls made on
            // frm_Scrn later do not throw.
            if (GlobalVariable.frm_Scrn == null) {
                GlobalVariable.frm_Scrn = "";
            }
        } catch (Exception e) {
            GlobalVariable.frm_Scrn = "";
            e.printStackTrace();
        }

        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkBlue));
        // Both branches add exactly three tabs, which matches the three positions that getItem
        // handles.
        if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
            mTitle.setText(R.string.orderDetails);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.order));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.items));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.payment));

        } else {

            mTitle.setText(R.string.basket);

            tabLayout.addTab(tabLayout.newTab().setText(R.string.item));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.pickupAndDropOff));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.payment));

        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);
        adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {

                    // In purchase-history mode the pager follows the tapped tab after 100 ms, and
                    // no step's Next button is clicked.
                    Log.d("aaa", tab.getPosition() + " " + GlobalVariable.frm_Scrn);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            viewPager.setCurrentItem(tab.getPosition());
                        }
                    }, 100);
                } else {

                    // A frm_Scrn_2 value of "ItemFragment" lets this one tap move the pager
                    // directly; clearing it makes the bypass apply only once.
                    if (GlobalVariable.frm_Scrn_2.equalsIgnoreCase("ItemFragment")) {
                        viewPager.setCurrentItem(tab.getPosition());
                        GlobalVariable.frm_Scrn_2 = "";
                    } else if (currentTabPosition == 0 && !isChange) {


                        // isAlertShow is reset before the items step's Next button is clicked, so
                        // the check further down sees only an alert raised during this click.
                        GlobalVariable.isAlertShow = false;
                        GlobalVariable.btnNextIG.performClick();
                        isChange = true;
                    } else if (currentTabPosition == 1 && !isChange) {

                        // On the pickup step the Next button is clicked only when moving forward;
                        // tapping back to items skips it.
                        if (currentTabPosition < tab.getPosition()) {
                            isChange = true;
                            GlobalVariable.btnNextPG.performClick();


                        }

                    } else if (currentTabPosition == 2 && !isChange) {

                        isChange = true;
                    }

                    Log.d("aaa", tabPosition + "  " + GlobalVariable.isAlertShow + "  " + tab.getPosition());

                    // For example, with tabPosition 1 a tap on tab 0 moves the pager to 0, while a
                    // tap on tab 2 moves it only back to tab 1 if isAlertShow is set, or to tab 2
                    // once tabPosition has become 2.
                    if (tabPosition > tab.getPosition()) {
                        viewPager.setCurrentItem(tab.getPosition());
                    } else {

                        if (GlobalVariable.isAlertShow) {
                            viewPager.setCurrentItem(tabPosition);
                        }

                        // This covers pickup to payment: the tap clicked the pickup step's Next
                        // button and tabPosition is 2, so the pager goes to the payment page.
                        if (tabPosition == 2 && currentTabPosition == 1 && isChange) {
                            viewPager.setCurrentItem(tabPosition);
                        }
                    }


                    // After 100 ms the tab matching the real page is selected again, so a tap that
                    // the pager refused snaps the highlight back.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            tabLayout.getTabAt(viewPager.getCurrentItem()).select();
                        }
                    }, 100);


                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.darkBlue));

                    // The 200 ms reset runs after the 100 ms reselect above, so a selection it
                    // triggers sees isChange still true and skips the Next-button branches.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isChange = false;
                        }
                    }, 200);

                    // This reads the page right away, so it reflects the synchronous
                    // setCurrentItem calls above and not the delayed tasks.
                    currentTabPosition = viewPager.getCurrentItem();
                    GlobalVariable.isAlertShow = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                // After 100 ms, reselecting the payment tab resets PaymentFragment's layout unless
                // isGoBack is set; any other case clears its text.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (tab.getPosition() == 2 && !GlobalVariable.isGoBack) {
                            PaymentFragment.getInstance().changeLayout(false);
                        } else {
                            PaymentFragment.getInstance().clearText();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Selecting the tab fires onTabSelected, which then sees the new tabPosition; if the tab is
     * already selected, onTabReselected runs instead.
     */
    public static void switchTab(int position) {
        tabPosition = position;
        if (tabPosition == 2) {
            goToNext = true;
        }
        tabLayout.getTabAt(tabPosition).select();


    }

    @Override
    public void onBackPressed() {
        // Order details go back to purchase history; on the payment tab without isGoBack, back
        // only resets the payment layout; otherwise it returns to create-order or home, depending
        // on frm_Scrn.
        if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
            startActivity(new Intent(getApplicationContext(), PurchaseHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else if (tabLayout.getSelectedTabPosition() == 2 && !GlobalVariable.isGoBack) {
            PaymentFragment.getInstance().changeLayout(false);
        } else {

            if (GlobalVariable.frm_Scrn.equalsIgnoreCase("CreateOrder")) {
                startActivity(new Intent(getApplicationContext(), CreateFragment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The voucher globals are set to null whenever this activity is destroyed, so any screen
        // that reads them afterwards finds no voucher.
        clearVoucher();
    }

    public void clearVoucher() {

        GlobalVariable.vouID = null;
        GlobalVariable.vouAmount = null;
    }

    /**
     * Pages are built on demand from frm_Scrn, so that global must be set before the adapter is
     * attached, as onCreate does.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        int tabCount;

        //Constructor to the class
        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            //Initializing tab count
            this.tabCount = tabCount;
        }

        //Overriding method getItem
        @Override
        public Fragment getItem(int position) {
            //Returning the current tabs
            if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
                switch (position) {
                    case 0:
                        // EditMode, read from the "EditMode" extra in onCreate, decides which
                        // fragment becomes the first page.
                        return GlobalVariable.EditMode ? new PickUpDropOffFragment() : new OrderFragment();
                    case 1:
                        ItemFragment tabItem  = ItemFragment.getInstance();
                        // FragmentPagerAdapter creates pages lazily and also creates neighbouring
                        // ones, so IsItemOrPrchase ends up reflecting whichever page was created
                        // last, not the visible one.
                        GlobalVariable.IsItemOrPrchase = true;
                        return tabItem;
                    case 2:
                        PaymentFragment tabPayment = new PaymentFragment();
                        GlobalVariable.IsItemOrPrchase = false;
                        return tabPayment;

                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:
                        // The items and payment pages come from getInstance, the same accessor the
                        // tab listener and back handling use to reach the payment page.
                        return   ItemFragment.getInstance();
                    case 1:
                        return new PickUpDropOffFragment();
                    case 2:
                        return PaymentFragment.getInstance();
                    default:
                        return null;
                }
            }
        }

        //Overriden method getCount to get the number of tabs
        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
