/*
 * Exercises the home grid and postcode bar, create order, the services list, the profile and
 * profile edit screens, and share, checking the views, the Prefs store and the server records read
 * back through post. Tests log in, launch a screen, drive clicks and typed text, and wait for the
 * server-driven updates. Some views are reached through static GlobalVariable fields such as
 * expandableListView, tvCartCount, view1 and view2. alertAfterClick dismisses the latest dialog
 * before each click, so the alert that follows belongs to that click. nextStarted takes the next
 * started intent off the screen's queue, so intents must be read in the order they were started.
 */
package com.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.models.GetCustomerProfileServerResponse;
import com.zenvavan.share.ShareActivity;
import com.zenvavan.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, create order, services from home, profile and share. */
public class HomeTest extends AppTestBase {

    /**
     * Checks the home banner and its share link, a postcode change, the six grid labels, and which
     * screen each grid cell starts.
     */
    @Test
    public void homeBannerPostcodeAndGrid() {
        loggedIn();
        // Even with the stored invite amount set to "0", the banner is expected to read £10.
        Prefs.setInviteAmount("0", context());
        HomeActivity home = launch(HomeActivity.class);
        TextView banner = home.findViewById(R.id.tv_share);
        waitFor(() -> text(banner).equals("£10 " + str(R.string.reffer_earn)));
        banner.performClick();
        assertEquals(ShareActivity.class.getName(), nextStarted(home));

        // The postcode is typed in lower case, while the bar and Prefs hold it in upper case with
        // area code 2.
        enterPostcode(home, "m1 1ae");
        waitFor(() -> "M1 1AE".equals(text(home, R.id.tv_postal_code)));
        assertEquals("M1 1AE", Prefs.getPostalCode(context()));
        assertEquals(2, Prefs.getAreaCode(context()));

        GridView grid = home.findViewById(R.id.gridView1);
        // There are six labels but only five screens, so the Logout cell is never clicked.
        String[] labels = {"Create Order", "Order History", "Basket", "Services", "Profile", "Logout"};
        Class<?>[] screens = {CreateFragment.class, PurchaseHistoryActivity.class, BasketActivity.class,
                HomeServicesFragment.class, UpdateProfileActivity.class};
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], text(cell, R.id.grid_item_label));
        }
        // The cells are clicked from last to first, and every start except Create Order is read at
        // once. Create Order's intent is left queued, so followStartedActivity can open it after
        // the loop.
        for (int i = screens.length - 1; i >= 0; i--) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            if (i > 0) {
                assertEquals(screens[i].getName(), nextStarted(home));
            }
        }
        // A later Create Order works on the postcode chosen on the home screen.
        Activity create = followStartedActivity(home);
        assertTrue(create instanceof CreateFragment);
        assertEquals("M1 1AE", text(create, R.id.tv_postal_code));
        // Create Order then loads its service list, three groups in all, for the postcode chosen
        // on home.
        waitFor(() -> GlobalVariable.expandableListView.getExpandableListAdapter().getGroupCount() == 3);
    }

    @Test
    public void createOrderAddsTappedItemToBasket() throws Exception {
        // The cart is seeded on the server with two of cloth type 102 before launch, so the
        // Trousers row shows x2 and the cart count starts at 2.
        loggedIn();
        post("CartAddAndUpdate", "{\"Id\":0,\"CustomerID\":1,\"ServiceTypeID\":1,\"ClothTypeID\":102,"
                + "\"Quantity\":2,\"AreaID\":1,\"Note\":\"\"}");
        CreateFragment create = launch(CreateFragment.class);
        assertEquals("SW1A 1AA", text(create, R.id.tv_postal_code));
        waitFor(() -> row("Trousers") != null);
        assertEquals("x2", text(row("Trousers"), R.id.textView3));
        assertEquals("2", text(GlobalVariable.tvCartCount));

        // One tap on the Shirt row adds one item: its row shows x1 and the count goes from 2 to 3.
        row("Shirt").findViewById(R.id.linearLayout).performClick();
        waitFor(() -> "x1".equals(text(row("Shirt"), R.id.textView3)));
        assertEquals("3", text(GlobalVariable.tvCartCount));
        assertEquals(View.VISIBLE, GlobalVariable.tvCartCount.getVisibility());
        boolean found = false;
        // found is OR-ed across every cart line, so any single line with Shirt, quantity 1 and the
        // Wash and Iron service is enough.
        for (JsonElement e : post("GetCustomerCart", "{\"AreaID\":1,\"CustomerID\":1}").getAsJsonArray("ResponsePacket")) {
            JsonObject line = e.getAsJsonObject();
            found |= "Shirt".equals(line.get("ClothTitle").getAsString()) && line.get("Quantity").getAsInt() == 1
                    && "Wash and Iron".equals(line.get("ServicetTitle").getAsString());
        }
        assertTrue(found);

        create.findViewById(R.id.imgBtnRight).performClick();
        assertEquals(BasketActivity.class.getName(), nextStarted(create));
    }

    @Test
    public void servicesFromHomeListAndChangePostcode() {
        loggedIn();
        // The services screen lists the same rows as Create Order, but tapping one only shows the
        // gotoCreate alert.
        HomeServicesFragment services = launch(HomeServicesFragment.class);
        assertEquals("SW1A 1AA", text(services, R.id.tv_postal_code));
        waitFor(() -> row("Shirt") != null);
        // Items are only added on Create Order.
        assertEquals(str(R.string.gotoCreate), alertAfterClick(row("Shirt").findViewById(R.id.linearLayout)));

        // The current adapter is kept, so the wait can tell when a new list has been loaded for
        // the new postcode.
        ExpandableListAdapter before = GlobalVariable.expandableListView.getExpandableListAdapter();
        // The gotoCreate alert is closed before the postcode dialog is opened.
        ShadowDialog.getLatestDialog().dismiss();
        enterPostcode(services, "M15 4PN");
        waitFor(() -> "M15 4PN".equals(text(services, R.id.tv_postal_code))
                && GlobalVariable.expandableListView.getExpandableListAdapter() != before);
        assertEquals(2, Prefs.getAreaCode(context()));
        assertEquals("M15 4PN", Prefs.getPostalCode(context()));
    }

    @Test
    public void profileShowsCustomerAndSavesAddresses() throws Exception {
        // Checks the profile header, then saves the pick-up and drop-off address tabs and reads
        // both back from the server.
        openProfile();
        assertEquals("jane.doe@example.com", text(GlobalVariable.tvUserEmail));
        assertEquals("07700900123", text(GlobalVariable.tvUserPhone));
        assertEquals("Discount Referral : JANE10", text(GlobalVariable.tvPromoCode));
        View pickUp = GlobalVariable.view1;
        assertEquals("1 Sample Street", text(pickUp, R.id.edTxtAddress1));

        // M2 4WU is expected to map to area code 2, which the wait uses to know the pick-up save
        // has finished.
        type(pickUp, R.id.edTxtAddress1, "10 High Street");
        type(pickUp, R.id.edtxt_postcode, "M2 4WU");
        pickUp.findViewById(R.id.btnDone).performClick();
        waitFor(() -> Prefs.getAreaCode(context()) == 2);
        assertEquals("M2 4WU", Prefs.getPostalCode(context()));
        assertTrue(ShadowToast.showedToast(str(R.string.pickUpSavedSuccess)));

        // Tab 1 shows the drop-off address, whose view is published in GlobalVariable.view2.
        UpdateProfileActivity.tabLayout.getTabAt(1).select();
        idle();
        View dropOff = GlobalVariable.view2;
        type(dropOff, R.id.edTxtAddress1, "5 Market Street");
        type(dropOff, R.id.edtxt_postcode, "M1 1AE");
        dropOff.findViewById(R.id.btnDone).performClick();
        waitFor(() -> ShadowToast.showedToast(str(R.string.dropOffSavedSuccess)));

        JsonObject saved = serverProfile();
        assertEquals("10 High Street", saved.get("PickupAddress1").getAsString());
        assertEquals("M2 4WU", saved.get("PickupPostCode").getAsString());
        assertEquals("5 Market Street", saved.get("DroffAddress1").getAsString());
        assertEquals("M1 1AE", saved.get("DroffPostcode").getAsString());
    }

    @Test
    public void profileEditSavesDetails() throws Exception {
        // The edit icon opens UpdateProfileClass prefilled from the profile; after save it shows a
        // toast and starts UpdateProfileActivity again.
        UpdateProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgBtnEditProfile).performClick();
        Activity edit = followStartedActivity(profile);
        assertTrue(edit instanceof UpdateProfileClass);
        assertEquals("07700900123", text(edit, R.id.edtxtPhone));
        type(edit, R.id.edtxtFullName, "Janet");
        type(edit, R.id.edtxtPhone, "07700900999");
        edit.findViewById(R.id.btnDone).performClick();
        waitFor(() -> "Your profile has been updated.".equals(latestToast()));
        assertEquals(UpdateProfileActivity.class.getName(), nextStarted(edit));
        JsonObject saved = serverProfile();
        assertEquals("Janet", saved.get("Name").getAsString());
        assertEquals("07700900999", saved.get("PhoneNumber").getAsString());
        // The email was not typed, so the server keeps the seeded one.
        assertEquals("jane.doe@example.com", saved.get("EmailID").getAsString());
    }

    @Test
    public void shareShowsCodeAndSendsInvite() {
        // The invite code and amount come from the logged-in user and Prefs, and the share button
        // wraps a SEND intent in a chooser.
        loggedIn();
        Prefs.setInviteAmount("10.00", context());
        ShareActivity share = launch(ShareActivity.class);
        assertEquals("JANE10", text(share, R.id.tv_invite_code));
        assertEquals("£10.00 " + str(R.string.reffer_earn), text(share, R.id.tv_invite_amount));
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("JANE10"));
    }

    // ---------------------------------------------------------------- checks

    @Test
    public void postcodeNotServedLeavesPostcodeOnHomeAndCreate() {
        // A postcode the server does not cover leaves the old postcode and area 1 in place, both
        // on home and on Create Order.
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        enterPostcode(home, "ZZ1 1ZZ");
        assertEquals("Sorry, we do not cover postcode ZZ1 1ZZ yet.", waitForAlert());
        assertEquals("SW1A 1AA", text(home, R.id.tv_postal_code));
        assertEquals("SW1A 1AA", Prefs.getPostalCode(context()));
        assertEquals(1, Prefs.getAreaCode(context()));

        CreateFragment create = launch(CreateFragment.class);
        waitFor(() -> row("Shirt") != null);
        // "AB1" is refused by a local check with a toast, and the latest dialog is closed before
        // the next entry.
        enterPostcode(create, "AB1");
        assertEquals(str(R.string.postalCodeError), latestToast());
        ShadowDialog.getLatestDialog().dismiss();
        enterPostcode(create, "ZZ1 1ZZ");
        // On Create Order only the start of the refusal message is checked.
        assertTrue(waitForAlert().startsWith("Sorry, we do not cover postcode ZZ1 1ZZ yet."));
        assertEquals("SW1A 1AA", text(create, R.id.tv_postal_code));
        assertEquals(1, Prefs.getAreaCode(context()));
    }

    @Test
    public void profileEditChecksFieldsInOrder() throws Exception {
        // The edit screen is launched directly, so its profile data is first put in
        // GlobalVariable.mCustomerProfileServerResponse from the server's answer.
        loggedIn();
        GlobalVariable.mCustomerProfileServerResponse = new Gson().fromJson(
                post("GetCustomerProfile", "{\"Id\":1}"), GetCustomerProfileServerResponse.class);
        UpdateProfileClass edit = launch(UpdateProfileClass.class);
        int[] fields = {R.id.edtxtFullName, R.id.etlastName, R.id.edtxtEmail, R.id.edtxtConfirmEmail,
                R.id.edtxtPhone, R.id.edtxtPassword, R.id.edtxtconfirmPassword};
        // All fields are emptied so the very first rule fails.
        for (int id : fields) {
            type(edit, id, "");
        }
        // Each step mends the failing field; the next rule in order then answers.
        Object[][] steps = {
                {0, null, R.string.fullNameError},
                {R.id.edtxtFullName, "Jane", R.string.lastNameError},
                {R.id.etlastName, "Doe", R.string.emailAddressError},
                {R.id.edtxtEmail, "jane.doe", R.string.validEmailAddressError},
                {R.id.edtxtEmail, "jane.doe@example.com", R.string.confirmEmailError},
                {R.id.edtxtConfirmEmail, "other@example.com", R.string.confEmailSameError},
                {R.id.edtxtConfirmEmail, "jane.doe@example.com", R.string.validMblNo},
                {R.id.edtxtPhone, "12345", R.string.validMblNo},
                {R.id.edtxtPhone, "123456", R.string.passwordError},
                {R.id.edtxtPassword, "Passw0rd!", R.string.confirmPasswordError},
                {R.id.edtxtconfirmPassword, "Passw0rd?", R.string.confirmPasswordError},
                {R.id.edtxtconfirmPassword, "PASSW0RD!", R.string.confirmPasswordError},
        };
        // Each step holds a field id, the text to type (or null to only press Done) and the
        // expected message. For example, phone "12345" still gives validMblNo, "123456" moves on
        // to passwordError, and a confirmation differing only in the last character or in letter
        // case still gives confirmPasswordError.
        for (Object[] step : steps) {
            if (step[1] != null) {
                type(edit, (Integer) step[0], (String) step[1]);
            }
            assertEquals(str((Integer) step[2]), alertAfterClick(edit.findViewById(R.id.btnDone)));
        }
        // No screen was started and the server still has the old phone, so none of the refused
        // saves went through.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("07700900123", serverProfile().get("PhoneNumber").getAsString());
    }

    @Test
    public void pickUpAddressChecksFieldsInOrder() throws Exception {
        // Checks the pick-up tab's rules in order, first the local field checks, then the server's
        // postcode refusals on Done and on leaving the field.
        openProfile();
        View pickUp = GlobalVariable.view1;
        View done = pickUp.findViewById(R.id.btnDone);
        type(pickUp, R.id.edTxtAddress1, "");
        type(pickUp, R.id.edTxtCity, "");
        type(pickUp, R.id.edtxt_postcode, "");
        assertEquals(str(R.string.address1Error), alertAfterClick(done));
        type(pickUp, R.id.edTxtAddress1, "2 New Road");
        assertEquals(str(R.string.cityError), alertAfterClick(done));
        type(pickUp, R.id.edTxtCity, "London");
        assertEquals(str(R.string.postCodeError), alertAfterClick(done));
        type(pickUp, R.id.edtxt_postcode, "SW1");
        // Both a too-short value and one with extra text after a full postcode get
        // collectionPostalCodeError.
        assertEquals(str(R.string.collectionPostalCodeError), alertAfterClick(done));
        type(pickUp, R.id.edtxt_postcode, "SW1A 1AA 99");
        assertEquals(str(R.string.collectionPostalCodeError), alertAfterClick(done));
        // A postcode the service does not cover: the server's message, the field is cleared.
        type(pickUp, R.id.edtxt_postcode, "ZZ1 1ZZ");
        assertEquals("Sorry, we do not cover postcode ZZ1 1ZZ.", alertAfterClick(done));
        assertEquals("", text(pickUp, R.id.edtxt_postcode));
        // Refused when the field is left, so Done asks the server again rather than saving.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(pickUp.findViewById(R.id.edtxt_postcode).requestFocus());
        type(pickUp, R.id.edtxt_postcode, "ZZ2 2ZZ");
        // Moving focus to the city field triggers the server check on the postcode just typed.
        pickUp.findViewById(R.id.edTxtCity).requestFocus();
        assertEquals("Sorry, we do not cover postcode ZZ2 2ZZ.", waitForAlert());
        type(pickUp, R.id.edtxt_postcode, "ZZ3 3ZZ");
        assertEquals("Sorry, we do not cover postcode ZZ3 3ZZ.", alertAfterClick(done));
        // After every refusal, the server still holds the seeded pick-up address and Prefs keeps
        // area 1.
        assertEquals("1 Sample Street", serverProfile().get("PickupAddress1").getAsString());
        assertEquals(1, Prefs.getAreaCode(context()));
    }

    // ---------------------------------------------------------------- helpers

    private UpdateProfileActivity openProfile() {
        // Waits for both the header name and the pick-up address, since they are filled
        // separately.
        loggedIn();
        UpdateProfileActivity profile = launch(UpdateProfileActivity.class);
        waitFor(() -> "Jane Doe".equals(text(GlobalVariable.tvUserName))
                && "1 Sample Street".equals(text(GlobalVariable.view1, R.id.edTxtAddress1)));
        return profile;
    }

    private JsonObject serverProfile() throws Exception {
        // Takes the first entry of ResponsePacket as the customer record.
        return post("GetCustomerProfile", "{\"Id\":1}").getAsJsonArray("ResponsePacket").get(0).getAsJsonObject();
    }

    /** Opens the postcode bar's dialog, types the postcode and presses save. */
    private void enterPostcode(Activity activity, String postcode) {
        activity.findViewById(R.id.edit_postalcode).performClick();
        // The dialog opened by the bar click is taken as the latest dialog, so an earlier open
        // alert would be picked up instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_postal_code)).setText(postcode);
        dialog.findViewById(R.id.save_postalcode).performClick();
        idle();
    }

    /** Closes the alert showing, presses the button and answers the alert it brings. */
    private String alertAfterClick(View button) {
        // Closes any showing dialog first, so the message returned belongs to the alert this click
        // brings up.
        Dialog showing = ShadowDialog.getLatestDialog();
        if (showing != null) {
            showing.dismiss();
        }
        button.performClick();
        return waitForAlert();
    }

    /** The visible service-list row titled so, or null. */
    private View row(String title) {
        // Only rows that currently exist as children are searched, so rows scrolled out of view
        // give null. Rows without a textView3 view are skipped.
        ExpandableListView list = GlobalVariable.expandableListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.textView3) != null && title.equals(text(child, R.id.textView1))) {
                return child;
            }
        }
        return null;
    }

    private String nextStarted(Activity activity) {
        // Reading the intent removes it from the shadow's queue; the result is null when nothing
        // was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void type(Object parent, int id, String value) {
        ((EditText) find(parent, id)).setText(value);
    }

    private String text(Object parent, int id) {
        return text((TextView) find(parent, id));
    }

    private static View find(Object parent, int id) {
        // The parent must be an Activity or a View, because anything else fails the cast.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Resolves a string resource through the test context.
     */
    private String str(int id) {
        return context().getString(id);
    }
}
