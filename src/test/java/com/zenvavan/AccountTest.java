/*
 * Drives the logged-out app and the session through Robolectric. It launches activities, types
 * into fields and clicks buttons, then reads back alerts, preferences and started intents. It
 * checks server-side effects by posting straight to the test server through post(). The tests
 * split into screen flows and field checks. The private helpers at the end share GlobalVariable
 * and the latest dialog tracked by ShadowDialog, so each step first dismisses or reads the alert
 * the previous click raised. Several tests reset GlobalVariable.isRemPass because the static flag
 * carries over between launches in one run.
 */
package com.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.errorHandler.ForceClose;
import com.zenvavan.models.InviteReferalResponseModel.GetReferralAmountDetail;
import com.zenvavan.models.InviteReferalResponseModel.ReferralCodeValidService;
import com.zenvavan.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** Start, logged-out screens, log in/out and the crash screen, with the checks behind them. */
public class AccountTest extends AppTestBase {

    /**
     * Not registered before the sign-up tests run: loginOnServer with it answers ResponseCode 1
     * when sign-up is blocked.
     */
    private static final String NEW_EMAIL = "ann.lee@example.com";

    // ------------------------------------------------------------------ screens

    @Test
    public void splashOpensMainWhenLoggedOutAndHomeWhenLoggedIn() {
        // Run first without a session and again after loggedIn(), so the same splash picks its
        // next screen from the stored session.
        assertEquals(MainActivity.class.getName(), afterSplash());
        loggedIn();
        assertEquals(HomeActivity.class.getName(), afterSplash());
    }

    @Test
    public void servicesTabShowsPricesAsksToLogInAndOpensItemInfo() {
        launch(MainActivity.class);
        // Waits for the price list to load, which shows three groups on the services tab.
        waitFor(() -> GlobalVariable.expandableListView.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListView list = GlobalVariable.expandableListView;
        assertEquals("Wash and Iron", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Dry Cleaning", list.getExpandableListAdapter().getGroup(1));
        View shirt = row(list, "Shirt");
        assertEquals("£2.50", text(shirt, R.id.textView2));

        // Tapping the row while logged out only raises the login prompt. The info button on the
        // same row opens its description dialog instead.
        shirt.findViewById(R.id.linearLayout).performClick();
        assertEquals(string(R.string.loginFirst), waitForAlert());
        dismissLatest();

        shirt.findViewById(R.id.infoImgBtn).performClick();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Shirt", ((TextView) info.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("Washed, pressed and returned on a hanger.",
                ((TextView) info.findViewById(R.id.dialogMatter)).getText().toString());
    }

    @Test
    public void loginStoresSessionAndOpensHome() {
        // Cleared so remember-me is off and the password must not be stored.
        GlobalVariable.isRemPass = false;
        MainActivity main = loginTab();
        type(main, R.id.edtxt_email, EMAIL);
        type(main, R.id.edtxt_password, PASSWORD);
        main.findViewById(R.id.btn_login).performClick();
        // CustomerID is written on a successful reply, so it signals that login finished before
        // the other keys are checked.
        waitFor(() -> "1".equals(prefs().getString("CustomerID", "")));
        assertEquals("SW1A 1AA", Prefs.getPostalCode(context()));
        assertEquals(1, Prefs.getAreaCode(context()));
        assertEquals("JANE10", Prefs.getInviteCode(context()));
        // Only remember-me keeps a "Pass" key; see rememberMePrefillsNextLoginScreen.
        assertFalse("password kept without remember-me", prefs().contains("Pass"));
        assertTrue(followStartedActivity(main) instanceof HomeActivity);
    }

    @Test
    public void forgotPasswordSendsResetAndReturnsToLogin() {
        MainActivity main = loginTab();
        // The forgot-password button reuses the e-mail field and the login button to send the
        // reset.
        main.findViewById(R.id.btn_fgpass).performClick();
        idle();
        type(main, R.id.edtxt_email, EMAIL);
        assertEquals(string(R.string.passSent), submit(main, R.id.btn_login));
        // The negative button of the confirmation relaunches MainActivity and tags it with
        // frmScreen "ForgotPassword".
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ForgotPassword", back.getStringExtra("frmScreen"));
    }

    @Test
    public void signUpWithReferralRegistersAndCreditsCodeOwner() throws Exception {
        MainActivity main = signUpTab();
        fillSignUp(main, NEW_EMAIL);
        type(main, R.id.edtxt_referal, "JANE10");
        // Two alerts follow in turn, first the referral check and then the registration result,
        // and each is closed with its negative button.
        assertTrue(submit(main, R.id.btn_signup).startsWith("The referral code is valid"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitForAlert().startsWith("Thank you for registering"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("SignUp", shadowOf(main).getNextStartedActivity().getStringExtra("frmScreen"));

        // Logging in on the server with the new account proves it was created, and its CustomerID
        // feeds the credit check.
        JsonObject login = loginOnServer(NEW_EMAIL, "Secret1");
        assertEquals(0, login.get("ResponseCode").getAsInt());
        String newId = packet(login).get("CustomerID").getAsString();
        // Customer 1 owns JANE10 and holds 10.0 when no referral is used (see
        // unknownReferralOrRegisteredEmailBlocksSignUp). So 20.0 means the owner gained 10.0, and
        // the new customer starts with 5.0.
        assertEquals(20.0, credit("1"), 0.001);
        assertEquals(5.0, credit(newId), 0.001);
    }

    @Test
    public void aboutUsLoadsAboutPage() {
        MainActivity main = launch(MainActivity.class);
        // Child 3 of the tab widget opens the about page; 1 and 2 are the login and sign-up tabs
        // used by tab().
        GlobalVariable.mTabHost.getTabWidget().getChildAt(3).performClick();
        idle();
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertEquals(server.aboutUsUrl(), shadowOf(webView).getLastLoadedUrl());
        // A link that no installed app opens is ignored, not a crash.
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves would throw.
        // Returning true here without throwing shows the client consumes the mailto link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
    }

    @Test
    public void logoutClearsSessionAndReturnsToMain() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        // The home grid is tapped only after the progress dialog closes.
        waitFor(() -> !progressShowing());
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        View logout = row(grid, "Logout");
        // The cell's child index is passed as both position and id, matching GridViewAdapter,
        // whose ids are positions. Child index equals position only while the grid is scrolled to
        // the top.
        grid.performItemClick(logout, grid.indexOfChild(logout), grid.indexOfChild(logout));
        idle();
        assertEquals(string(R.string.logoutMsg), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Logout writes CustomerID as "" rather than removing it, since the default asked for here
        // is null. The postal and area codes go back to the Prefs defaults.
        assertEquals("", prefs().getString("CustomerID", null));
        assertNull(Prefs.getPostalCode(context()));
        assertEquals(0, Prefs.getAreaCode(context()));
        assertTrue(followStartedActivity(home) instanceof MainActivity);
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenWithTrace() {
        Activity main = launch(MainActivity.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        // Accepts every permission check so that only System.exit is refused, which turns the exit
        // into a SecurityException the test can catch. The empty checkPermission overrides also
        // let setSecurityManager(null) restore the default afterwards.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        boolean exited = false;
        System.setSecurityManager(noExit);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException e) {
            // The handler's exit status must be 10; any other status leaves exited false.
            exited = e.getMessage().equals("exit 10");
        } finally {
            // Removed in finally, so later tests run without it even if the handler throws
            // something else.
            System.setSecurityManager(null);
        }
        assertTrue("System.exit(10) was not called", exited);
        // The handler starts ForceClose with the stack trace, which is then read back from
        // tv_crash.
        Activity crash = followStartedActivity(main);
        assertTrue(crash instanceof ForceClose);
        assertTrue(text(crash.getWindow().getDecorView(), R.id.tv_crash)
                .contains("java.lang.IllegalStateException: boom"));
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void loginChecksFieldsInOrderThenShowsServerMessage() {
        MainActivity main = loginTab();
        // Each submit reports only the first failing rule. The order is empty e-mail, then
        // malformed e-mail, then empty password, then the server's message for a wrong password.
        assertEquals(string(R.string.emailAddressError), submit(main, R.id.btn_login));
        type(main, R.id.edtxt_email, "jane.doe");
        type(main, R.id.edtxt_password, PASSWORD);
        assertEquals(string(R.string.validEmailAddressError), submit(main, R.id.btn_login));
        type(main, R.id.edtxt_email, EMAIL);
        type(main, R.id.edtxt_password, "");
        assertEquals(string(R.string.passwordError), submit(main, R.id.btn_login));
        type(main, R.id.edtxt_password, "wrong");
        assertEquals("Invalid email address or password.", submit(main, R.id.btn_login));
        // A rejected login writes no CustomerID.
        assertEquals("", prefs().getString("CustomerID", ""));
    }

    @Test
    public void forgotPasswordChecksEmailThenShowsServerMessage() {
        MainActivity main = loginTab();
        main.findViewById(R.id.btn_fgpass).performClick();
        idle();
        assertEquals(string(R.string.emailAddressError), submit(main, R.id.btn_login));
        type(main, R.id.edtxt_email, "nobody");
        assertEquals(string(R.string.validEmailAddressError), submit(main, R.id.btn_login));
        type(main, R.id.edtxt_email, "nobody@example.com");
        // The format checks pass, so this message comes from the server.
        assertEquals("This email address is not registered with us.", submit(main, R.id.btn_login));
    }

    @Test
    public void signUpShowsFirstFailingRuleInOrder() throws Exception {
        MainActivity main = signUpTab();
        // Each row types one field (the first types nothing) and expects the message of the next
        // rule still failing. For example, "Other1" in the confirm-password field still gives
        // confirmPasswordError, because a mismatch uses the same message as an empty field. The
        // terms box is never ticked, so the run ends at its error.
        Object[][] steps = {
                {null, null, R.string.fullNameError},
                {R.id.edtxt_fname, "Ann", R.string.lastNameError},
                {R.id.edtxt_lname, "Lee", R.string.emailAddressError},
                {R.id.edtxt_email, "ann.lee", R.string.validEmailAddressError},
                {R.id.edtxt_email, NEW_EMAIL, R.string.confirmEmailError},
                {R.id.edtxt_cemail, "ann.lee@example.org", R.string.confEmailSameError},
                {R.id.edtxt_cemail, NEW_EMAIL, R.string.passwordError},
                {R.id.edtxt_pswd, "Secret1", R.string.confirmPasswordError},
                {R.id.edtxt_cpswd, "Other1", R.string.confirmPasswordError},
                {R.id.edtxt_cpswd, "Secret1", R.string.mblNoError},
                {R.id.edtxt_mbl, "12345", R.string.validMblNo},
                {R.id.edtxt_mbl, "07700900789", R.string.postCodeError},
                {R.id.edtxt_postcode, "SW1", R.string.postalCodeError},
                {R.id.edtxt_postcode, "SW1P 1AA", R.string.termsAndConditionsError},
        };
        for (Object[] step : steps) {
            if (step[0] != null) {
                type(main, (Integer) step[0], (String) step[1]);
            }
            // The typed value is put in the failure message so the failing row is easy to find.
            assertEquals("after " + step[1], string((Integer) step[2]), submit(main, R.id.btn_signup));
        }
        // No step got past the local checks, so the account must not exist on the server.
        assertEquals(1, loginOnServer(NEW_EMAIL, "Secret1").get("ResponseCode").getAsInt());
    }

    @Test
    public void unknownReferralOrRegisteredEmailBlocksSignUp() throws Exception {
        MainActivity main = signUpTab();
        fillSignUp(main, NEW_EMAIL);
        type(main, R.id.edtxt_referal, "NOPE99");
        // An unknown code is refused before registration, and the negative button then clears the
        // referral field.
        assertEquals("The referral code NOPE99 is not valid.", submit(main, R.id.btn_signup));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(main.getWindow().getDecorView(), R.id.edtxt_referal));
        assertEquals(1, loginOnServer(NEW_EMAIL, "Secret1").get("ResponseCode").getAsInt());

        // Switching to an e-mail that is already registered, with a valid code, gives a different
        // refusal and leaves the code in the field.
        type(main, R.id.edtxt_email, EMAIL);
        type(main, R.id.edtxt_cemail, EMAIL);
        type(main, R.id.edtxt_referal, "JANE10");
        assertEquals("This email address is already registered, so a referral code cannot be used.",
                submit(main, R.id.btn_signup));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("JANE10", text(main.getWindow().getDecorView(), R.id.edtxt_referal));

        type(main, R.id.edtxt_referal, "");
        assertEquals("This email address is already registered.", submit(main, R.id.btn_signup));
        // No screen is started and customer 1's credit stays at 10.0, so neither refusal
        // registered or credited anything.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(10.0, credit("1"), 0.001);
    }

    @Test
    public void rememberMePrefillsNextLoginScreen() {
        GlobalVariable.isRemPass = false;
        MainActivity first = loginTab();
        first.findViewById(R.id.btn_remPass).performClick();
        type(first, R.id.edtxt_email, EMAIL);
        type(first, R.id.edtxt_password, PASSWORD);
        first.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "1".equals(prefs().getString("CustomerID", "")));
        // remPass is stored as the string "true", not as a boolean.
        assertEquals("true", prefs().getString("remPass", ""));

        GlobalVariable.isRemPass = false;
        MainActivity next = loginTab();
        // The fields are empty right after launch and filled only after the main looper runs for
        // 300 ms, so the prefill is posted with a delay.
        assertEquals("", text(next.getWindow().getDecorView(), R.id.edtxt_email));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(EMAIL, text(next.getWindow().getDecorView(), R.id.edtxt_email));
        assertEquals(PASSWORD, text(next.getWindow().getDecorView(), R.id.edtxt_password));
        assertTrue(GlobalVariable.isRemPass);
    }

    @Test
    public void referralRepliesWithPacketsSerialize() throws Exception {
        // Built from live server replies, so the packet lists are real parsed objects.
        ReferralCodeValidService valid = new Gson().fromJson(post("ReferralCodeValidService",
                "{\"ReferralCode\":\"JANE10\",\"EmailID\":\"" + NEW_EMAIL + "\"}").toString(), ReferralCodeValidService.class);
        GetReferralAmountDetail amount = new Gson().fromJson(post("GetReferralAmountDetail",
                "{\"CustomerID\":1,\"DeviceType\":\"Android\"}").toString(), GetReferralAmountDetail.class);
        // Both packet lists must be non-empty, or writing the replies would never reach the packet
        // classes.
        assertFalse(valid.getResponsePacket().isEmpty() || amount.getResponsePacket().isEmpty());
        // writeObject throws NotSerializableException if a reply or any packet in it is not
        // Serializable, which fails the test.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(valid);
        out.writeObject(amount);
    }

    // ------------------------------------------------------------------ helpers

    private String afterSplash() {
        Activity splash = launch(SplashScreen.class);
        // Two seconds of looper time lets the splash's delayed start fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashScreen started nothing", next);
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    private MainActivity loginTab() {
        return tab(1);
    }

    private MainActivity signUpTab() {
        return tab(2);
    }

    private MainActivity tab(int index) {
        MainActivity main = launch(MainActivity.class);
        // Tabs are clicked only once the progress dialog has closed.
        waitFor(() -> !progressShowing());
        GlobalVariable.mTabHost.getTabWidget().getChildAt(index).performClick();
        idle();
        return main;
    }

    private void fillSignUp(Activity main, String email) {
        type(main, R.id.edtxt_fname, "Ann");
        type(main, R.id.edtxt_lname, "Lee");
        type(main, R.id.edtxt_email, email);
        type(main, R.id.edtxt_cemail, email);
        type(main, R.id.edtxt_pswd, "Secret1");
        type(main, R.id.edtxt_cpswd, "Secret1");
        type(main, R.id.edtxt_mbl, "07700900789");
        type(main, R.id.edtxt_postcode, "SW1P 1AA");
        CheckBox terms = (CheckBox) main.findViewById(R.id.terms_and_conditions_check);
        if (!terms.isChecked()) {
            terms.performClick();
        }
    }

    private void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Closes any showing alert, clicks the button and answers the alert that follows. */
    private String submit(Activity activity, int button) {
        dismissLatest();
        activity.findViewById(button).performClick();
        return waitForAlert();
    }

    private void dismissLatest() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is dismissed. A null latest dialog means none has
        // been shown yet.
        if (latest != null && latest.isShowing()) {
            latest.dismiss();
            idle();
        }
    }

    /** Clicks a button of the showing alert and runs what its click posts. */
    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private boolean progressShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }

    /** The shown row (list item or grid cell) whose label reads the text. */
    private View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // List rows carry their label in textView1 and grid cells in grid_item_label, and the
            // list label wins when a view has both. Only attached children are searched, so a row
            // scrolled off screen is reported missing.
            TextView first = child.findViewById(R.id.textView1);
            TextView cell = child.findViewById(R.id.grid_item_label);
            TextView shown = first != null ? first : cell;
            if (shown != null && label.equals(shown.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + label + " shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return context().getString(id);
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    private JsonObject loginOnServer(String email, String password) throws Exception {
        // Posts to the server directly, bypassing the app. ResponseCode 0 means the account exists
        // with that password, and 1 means login failed.
        return post("CustomerLogin_V1", "{\"Id\":0,\"EmailID\":\"" + email + "\",\"Password\":\"" + password
                + "\",\"DeviceType\":\"Android\",\"DeviceToken\":\"0\"}");
    }

    private double credit(String customerId) throws Exception {
        // Reads CreditedAmount from the first packet of PreOrderDetails for area 1.
        return packet(post("PreOrderDetails", "{\"CustomerID\":" + customerId + ",\"AreaID\":1}"))
                .get("CreditedAmount").getAsDouble();
    }

    private static JsonObject packet(JsonObject reply) {
        // Throws IndexOutOfBoundsException when the packet array is empty.
        return reply.getAsJsonArray("ResponsePacket").get(0).getAsJsonObject();
    }
}
