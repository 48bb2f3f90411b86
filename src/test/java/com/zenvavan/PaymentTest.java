/*
 * End-to-end tests of the basket's payment tab, run against the ClothService server from
 * AppTestBase and a payment gateway server started for each test. Each test fills a customer's
 * cart by posting to the server. reopenPayment then launches BasketActivity, waits for the price
 * and pre-order details, and walks through the items tab and the pick-up/drop-off form until page
 * 2 shows. Assertions read views of the PaymentFragment singleton, then query the server for the
 * cart, order 1003 and the pre-order credit. useGateway must run before any payment so the gateway
 * system properties name the server the test is using.
 */
package com.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvavan.constant.GlobalVariable;

import gateway.PaymentGatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The payment tab, reached through the basket and the pick-up/drop-off form. */
public class PaymentTest extends AppTestBase {

    /** The gateway answering paid: PRE_AUTHORIZED, then SUCCESS for the 3-D Secure result its page gave. */
    static class PaidGateway extends PaymentGatewayStub {
        /**
         * Set from the order request and read by the test afterwards; amounts are in pence, so
         * £37.80 arrives as "3780".
         */
        String amount;

        /**
         * Replies PRE_AUTHORIZED with a redirect to the gateway's 3-D Secure page and a one-time
         * token built from the order code, so the app must go through that page before confirming.
         */
        @Override
        protected JsonObject order(JsonObject request) {
            amount = text(request, "amount");
            JsonObject reply = orderReply(request, "PRE_AUTHORIZED");
            reply.addProperty("redirectURL", threeDsUrl());
            reply.addProperty("oneTime3DsToken", "OT-" + reply.get("orderCode").getAsString());
            return reply;
        }

        @Override
        protected JsonObject confirm(String orderCode, JsonObject request) {
            // The code the app has to send back for this order: a name-based UUID of the same
            // "OT-" token handed out in order, so only a result tied to this order matches.
            String paRes = UUID.nameUUIDFromBytes(("OT-" + orderCode).getBytes(StandardCharsets.UTF_8)).toString();
            JsonObject reply = super.confirm(orderCode, request);
            // Any other code leaves the status that the base gateway's confirm gave, which the
            // unpaid test shows is not accepted as paid.
            if (paRes.equals(text(request, "threeDSResponseCode"))) {
                reply.addProperty("paymentStatus", "SUCCESS");
            }
            return reply;
        }
    }

    /**
     * Typed into the form's first drop-off line and expected back as the placed order's
     * DroffAddress1.
     */
    private static final String DROP_OFF = "9 Other Road";

    /**
     * Replaced by useGateway; tests that swap in PaidGateway stop the first one themselves, and
     * stopGateway stops whichever is current.
     */
    private PaymentGatewayStub gateway;

    /** The customer whose basket the test fills: the seeded Jane (credit £10) unless a test logs in as Sam. */
    private int customer = 1;

    @Before
    public void startGateway() throws Exception {
        useGateway(PaymentGatewayStub.start(0));
        loggedIn();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void directPayPlacesTheOrderWithTheDropOffAddress() throws Exception {
        // Two referrals give Jane 10 + 2 × 10 = £30 credit, enough to cover the £24.50 basket, so
        // the field shows the whole total and direct pay is offered.
        referJane(2);
        openPayment();
        assertEquals("24.50", text(R.id.edCredit));
        View pay = payment().findViewById(R.id.btnDirectPay);
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        assertEquals(context().getString(R.string.orderPlacedSuccess), waitForAlert());
        assertEquals(0, post("GetCustomerCart", "{\"AreaID\":1,\"CustomerID\":1}").getAsJsonArray("ResponsePacket").size());
        JsonObject order = placedOrder();
        assertEquals(DROP_OFF, order.get("DroffAddress1").getAsString());
        assertEquals("1 Sample Street", order.get("PickupAddress1").getAsString());
        assertEquals("Flat 2", order.get("PickupAddress2").getAsString());
        // What is left of Jane's credit after the order: 30.00 − 24.50 = 5.50.
        assertEquals(5.5, preOrder().get("CreditedAmount").getAsDouble(), 0.001);
    }

    @Test
    public void voucherPercentAndFixedAmountsAreCappedAtTheAreaMinimum() throws Exception {
        loggedInWithoutCredit();
        openPayment();
        assertTrue(payment().findViewById(R.id.edTxtVCode).isShown());
        // 10% of £24.50 is £2.45, leaving £22.05, still above the £20 area minimum.
        voucher("WELCOME10");
        assertEquals("- £2.45", text(R.id.txtVwVD));
        assertEquals("£22.05", text(R.id.txtVwTotal));

        voucher("SAVE5");
        // This voucher would take the total below £20, so only 24.50 − 20.00 = £4.50 is taken off
        // and the alert states the minimum.
        assertEquals(context().getString(R.string.fullVoucherNotApplicable) + "20.00", waitForAlert());
        assertEquals("- £4.50", text(R.id.txtVwVD));
        assertEquals("£20.00", text(R.id.txtVwTotal));
        dismissAlert();

        voucher("MCR3");
        // An invalid code removes the earlier discount: its row is hidden and the total goes back
        // to £24.50.
        assertEquals("The voucher code MCR3 is not valid in your area.", waitForAlert());
        assertEquals(View.GONE, payment().findViewById(R.id.linearLayoutVD).getVisibility());
        assertEquals("£24.50", text(R.id.txtVwTotal));
    }

    @Test
    public void voucherAppliesWhereTheDeviceLocaleWritesDecimalCommas() throws Exception {
        loggedInWithoutCredit();
        openPayment();
        Locale before = Locale.getDefault();
        // Under a German default locale, decimals are written with commas; the total must still
        // come out as "£22.05". The old locale is restored in finally so later tests are not
        // affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            voucher("WELCOME10");
            assertEquals("£22.05", text(R.id.txtVwTotal));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void creditIsLimitedToTheAvailableAmountAndToTheTotal() throws Exception {
        openPayment();
        EditText credit = (EditText) payment().findViewById(R.id.edCredit);
        // Jane's £10 credit is applied in full, so the total becomes 24.50 − 10.00 = £14.50.
        assertEquals("10.00", credit.getText().toString());
        assertFalse(credit.isEnabled());
        assertEquals("£14.50", text(R.id.txtVwTotal));
        // The app fills the credit field itself and keeps it disabled; its filter and watcher
        // still check every amount set into it.
        credit.setText("12");
        assertEquals("Please enter credit amount below or equal to £10.0", waitForAlert());
        // An amount above the available credit clears the field and drops the credit from the
        // total.
        assertEquals("", credit.getText().toString());
        assertEquals("£24.50", text(R.id.txtVwTotal));

        // The cart stays on the server, so after two referrals (£30 credit) the same £24.50 basket
        // is reopened without adding lines again.
        closeActivities();
        referJane(2);
        reopenPayment("24.50");
        EditText more = (EditText) payment().findViewById(R.id.edCredit);
        assertEquals("24.50", more.getText().toString());
        more.setText("25");
        // With £30 available, the limit is now the total rather than the credit.
        assertEquals("Credit amount must be less than or equal to Grand Total amount", waitForAlert());
        assertEquals("£24.50", text(R.id.txtVwTotal));
    }

    @Test
    public void unpaidCardPaymentShowsItsAlert() throws Exception {
        openPayment();
        payment().findViewById(R.id.btnPayWithNewCard).performClick();
        assertEquals(View.VISIBLE, payment().findViewById(R.id.layout2).getVisibility());
        type(R.id.edTxtCardHolderName, "Jane Doe");
        type(R.id.edTxtCardNumber, "4444333322221111");
        payment().findViewById(R.id.edTxtExpiryDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(12);
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(2030);
        picker.findViewById(R.id.btnSet).performClick();
        // The picker writes month and year as "MM/yyyy".
        assertEquals("12/2030", text(R.id.edTxtExpiryDate));
        type(R.id.edTxtCvv, "123");

        payment().findViewById(R.id.btnPay).performClick();
        assertEquals(context().getString(R.string.paymentDetailsInvalid), waitForAlert());
        // The base gateway does not mark the payment paid, so all three cart lines remain and
        // order 1003 does not exist (ResponseCode 1).
        assertEquals(3, post("GetCustomerCart", "{\"AreaID\":1,\"CustomerID\":1}").getAsJsonArray("ResponsePacket").size());
        assertEquals(1, post("OrderDetails", "{\"OrderID\":1003}").get("ResponseCode").getAsInt());
    }

    @Test
    public void paidCardPaymentPassesThreeDSecureAndPlacesTheOrder() throws Exception {
        gateway.stop();
        PaidGateway paid = new PaidGateway();
        useGateway(paid.listen(0));
        loggedInWithoutCredit();
        addLine(2, 203, 3);
        // This test waits for a total of £42.00 for Sam's cart after the added line; 10% off gives
        // 42.00 − 4.20 = £37.80.
        BasketActivity basket = reopenPayment("42.00");
        voucher("WELCOME10");
        assertEquals("£37.80", text(R.id.txtVwTotal));
        payment().findViewById(R.id.btnPayWithSavedCard).performClick();
        // The saved card shows masked except for its last four digits, with its expiry filled in.
        assertEquals("************1111", text(R.id.edTxtCardNumber));
        assertEquals("12/2030", text(R.id.edTxtExpiryDate));
        type(R.id.edTxtCvv, "123");
        payment().findViewById(R.id.btnPay).performClick();

        waitFor(() -> shadowOf(basket).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(basket).getNextStartedActivityForResult();
        // Launches the activity the basket started for a result, with its own intent, because
        // Robolectric only records the start.
        ThreeDWebView threeD = launch(ThreeDWebView.class, started.intent);
        WebView web = (WebView) threeD.findViewById(R.id.webView);
        String page = submitThreeDSecureForm(shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Only the first two list items of the issuer's reply are wrapped into the HTML passed to
        // the bridge as the page's result.
        Matcher li = Pattern.compile("<li>(.*?)</li>", Pattern.DOTALL).matcher(page);
        StringBuilder lines = new StringBuilder("<html>");
        for (int i = 0; i < 2 && li.find(); i++) {
            lines.append(li.group(1));
        }
        ThreeDWebView.MyJavaScriptInterface bridge = (ThreeDWebView.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HtmlViewer");
        String result = lines.append("</html>").toString();
        // The issuer's own page gives no result; the TermUrl page it posts the result back to does.
        shadowOf(web).getWebViewClient().onPageFinished(web, gateway.threeDsUrl());
        bridge.showHTML(result);
        assertFalse(threeD.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, ThreeDWebView.TERM_URL);
        bridge.showHTML(result);
        assertTrue(threeD.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(threeD).getResultCode());

        shadowOf(basket).receiveResult(started.intent, shadowOf(threeD).getResultCode(), shadowOf(threeD).getResultIntent());
        assertEquals(context().getString(R.string.orderPlacedSuccess), waitForAlert());
        // The gateway received the discounted total in pence.
        assertEquals("3780", paid.amount);
        JsonObject order = placedOrder();
        assertTrue(order.get("PaymentReceiptID").getAsString().contains("SUCCESS"));
        assertEquals(37.8, order.get("OrderCost").getAsDouble(), 0.001);
        // Sam's cart is emptied once the paid order is placed.
        assertEquals(0, post("GetCustomerCart", "{\"AreaID\":1,\"CustomerID\":3}").getAsJsonArray("ResponsePacket").size());
    }

    @Test
    public void leavingThreeDSecureWithoutAResultClosesThePleaseWaitDialog() throws Exception {
        gateway.stop();
        useGateway(new PaidGateway().listen(0));
        loggedInWithoutCredit();
        BasketActivity basket = openPayment();
        payment().findViewById(R.id.btnPayWithSavedCard).performClick();
        type(R.id.edTxtCvv, "123");
        payment().findViewById(R.id.btnPay).performClick();
        waitFor(() -> shadowOf(basket).peekNextStartedActivityForResult() != null);
        // The please-wait dialog stays up while 3-D Secure runs in the other activity.
        assertTrue(GlobalVariable.progressDialog.isShowing());

        shadowOf(basket).receiveResult(shadowOf(basket).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(GlobalVariable.progressDialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** The seeded Sam: area 1 like Jane, a saved card, no credit, so the voucher row shows. */
    private void loggedInWithoutCredit() {
        // Later addLine calls use this id, so it must be set before the cart is filled.
        customer = 3;
        context().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit()
                .putString("CustomerID", "3").putString("CustomerName", "Sam").commit();
    }

    private void useGateway(PaymentGatewayStub stub) {
        gateway = stub;
        // Both URLs come from the stub passed in, so a new gateway must go through here before any
        // payment.
        System.setProperty("gateway.tokens", stub.tokensUrl());
        System.setProperty("gateway.orders", stub.ordersUrl());
    }

    /** A £24.50 basket (area 1, minimum £20), then the items tab's Next, the filled form and its Next. */
    private BasketActivity openPayment() throws Exception {
        addLine(2, 202, 1);
        addLine(2, 201, 1);
        addLine(3, 301, 2);
        return reopenPayment("24.50");
    }

    /** Opens the basket that the test filled, of the given total, as Create Order does, from the state a fresh start has. */
    private BasketActivity reopenPayment(String total) {
        // These statics outlive activities. Clearing them makes the wait below hold only once this
        // launch has loaded the price and pre-order details, not on values left by an earlier one.
        GlobalVariable.price = null;
        GlobalVariable.preOrderDetailsServiceResponse = null;
        GlobalVariable.isGoBack = false;
        GlobalVariable.IsCreditUsed = false;
        PaymentFragment.isAlertShow = false;
        BasketActivity basket = launch(BasketActivity.class,
                new Intent(context(), BasketActivity.class).putExtra("frmScreen", "CreateOrder"));
        waitFor(() -> total.equals(GlobalVariable.price) && GlobalVariable.preOrderDetailsServiceResponse != null);
        GlobalVariable.btnNextIG.performClick();
        settle();
        // Page 1 is the pick-up/drop-off form and page 2 the payment tab.
        assertEquals(1, basket.viewPager.getCurrentItem());

        View form = page(basket, PickUpDropOffFragment.class);
        // The form is ready once the customer's saved pick-up address has been filled in.
        waitFor(() -> "1 Sample Street".equals(((EditText) form.findViewById(R.id.edTxtAddress1P)).getText().toString()));
        pickDateAndSlot(form, R.id.edTxtDateP, R.id.edTxtTimeP);
        pickDateAndSlot(form, R.id.edTxtDateD, R.id.edTxtTimeD);
        ((EditText) form.findViewById(R.id.edTxtAddress1D)).setText(DROP_OFF);
        form.findViewById(R.id.btnNext).performClick();
        waitFor(() -> basket.viewPager.getCurrentItem() == 2);
        settle();
        return basket;
    }

    private void pickDateAndSlot(View form, int date, int slot) {
        form.findViewById(date).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the date list
        // rather than the loading dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ShadowAlertDialog dates = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        dates.clickOnItem(0);
        Spinner spinner = (Spinner) form.findViewById(slot);
        // The slot spinner fills after a request; selecting index 1 needs at least two entries.
        waitFor(() -> spinner.getCount() > 1);
        spinner.setSelection(1);
        idle();
    }

    /** Waits until no progress dialog shows, then runs the tab bar's delayed re-selection. */
    private void settle() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Advances the main looper's clock by 300 ms so delayed posts, such as the tab bar's
        // re-selection, run; the following waitFor does one more idle pass.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> true);
    }

    private View page(BasketActivity basket, Class<? extends Fragment> type) {
        for (Fragment fragment : basket.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Reached when the basket holds no fragment of that type, for example when its page has
        // not been created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View payment() {
        // The payment tab is read through its singleton, not through the pager, so this relies on
        // the current basket having created it.
        return PaymentFragment.getInstance().getView();
    }

    private String text(int id) {
        return ((TextView) payment().findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) payment().findViewById(id)).setText(value);
    }

    /** Types a voucher code and presses Done, as the keyboard does. */
    private void voucher(String code) {
        EditText field = (EditText) payment().findViewById(R.id.edTxtVCode);
        field.setText(code);
        // Calls the field's editor-action handling as a keyboard Done would, which is what applies
        // the voucher.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    private void dismissAlert() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Posts the helper page's form to its action, as the page's OnLoad script makes the WebView do. */
    private String submitThreeDSecureForm(String helperPage) throws Exception {
        // Only the first action in single quotes is used; values are URL-encoded and joined with
        // "&" as a browser would post them.
        Matcher action = Pattern.compile("action='([^']*)'").matcher(helperPage);
        assertTrue(action.find());
        Matcher input = Pattern.compile("type='hidden' name='(\\w+)' value='([^']*)'").matcher(helperPage);
        StringBuilder form = new StringBuilder();
        while (input.find()) {
            form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(input.group(2), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(action.group(1)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    private void addLine(int service, int cloth, int quantity) throws Exception {
        // Adds one line to the current customer's cart in area 1.
        post("CartAddAndUpdate", "{\"Id\":0,\"CustomerID\":" + customer + ",\"ServiceTypeID\":" + service + ",\"ClothTypeID\":" + cloth
                + ",\"Quantity\":" + quantity + ",\"AreaID\":1,\"Note\":\"\"}");
    }

    /** Registrations with Jane's referral code, each crediting her £10. */
    private void referJane(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each registration uses a distinct user name (ann0, ann1, …), so repeated calls are
            // not rejected as duplicates.
            post("CustomerRegistration_V3", "{\"FullName\":\"Ann\",\"LastName\":\"Lee\",\"UserName\":\"ann" + i
                    + "@example.com\",\"Password\":\"Secret1\",\"PhoneNumber\":\"07700900789\",\"PostCode\":\"SW1P 1AA\","
                    + "\"ReferralCode\":\"JANE10\",\"IsPromotionalEmail\":false}");
        }
    }

    private JsonObject placedOrder() throws Exception {
        JsonObject reply = post("OrderDetails", "{\"OrderID\":1003}");
        // ResponseCode 0 means order 1003 was placed; its first packet holds the order itself.
        assertEquals(0, reply.get("ResponseCode").getAsInt());
        return reply.getAsJsonArray("ResponsePacket").get(0).getAsJsonObject().getAsJsonObject("order");
    }

    private JsonObject preOrder() throws Exception {
        // Always reads Jane's (customer 1) pre-order details in area 1.
        return post("PreOrderDetails", "{\"CustomerID\":1,\"AreaID\":1}").getAsJsonArray("ResponsePacket").get(0).getAsJsonObject();
    }
}
