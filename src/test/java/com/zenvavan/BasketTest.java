/*
 * Drives BasketActivity under Robolectric against the ClothServiceStub server that AppTestBase
 * starts for each test. Cart lines are seeded by posting CartAddAndUpdate straight to the server.
 * The tests then work the items tab through GlobalVariable.view1 and the pick-up and drop-off tab
 * through GlobalVariable.view2, using clicks, typed text and dialog taps. Most waits go through
 * until, which advances the main looper's clock on every poll so that delayed tasks and layouts
 * run. The staleSlots field ties pickDate to waitSlots: each date pick records the old slot list
 * so the wait can recognise the new one.
 */
package com.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.models.get_date.DatesSelect;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** BasketActivity's basket items and pick-up and drop-off tabs, with the checks behind them. */
public class BasketTest extends AppTestBase {

    /**
     * Set by openBasket. Tests read its viewPager's current item to tell which tab shows: 0 is the
     * items, 1 is pick-up and drop-off, and 2 is the step after.
     */
    private BasketActivity basket;

    /**
     * The expected prices trace as line totals. Two Wash and Iron show £5.00 (£2.50 each), and the
     * single suit is £12.00, giving £17.00. A third Wash and Iron makes £7.50 + £12.00 = £19.50.
     */
    @Test
    public void basketListsLinesChangesQuantitiesAndSwipeDeletes() throws Exception {
        loggedIn();
        addToBasket(1, 101, 2);
        addToBasket(2, 201, 1);
        openBasket();
        assertEquals("Minimum order: £20.00", text(GlobalVariable.view1, R.id.tvMinOrder));
        assertEquals(2, rows().getChildCount());
        assertEquals("Wash and Iron", text(row(0), R.id.tvTitle));
        assertEquals("x2", text(row(0), R.id.tvQuantity));
        assertEquals("£5.00", text(row(0), R.id.tvPrice));
        assertEquals("£17.00", total());

        // The quantity label can change some time after the tap, so until polls for the new text
        // rather than checking at once.
        row(0).findViewById(R.id.bt_plus).performClick();
        until(() -> "x3".equals(text(row(0), R.id.tvQuantity)));
        assertEquals("£19.50", total());
        row(0).findViewById(R.id.bt_minus).performClick();
        until(() -> "x2".equals(text(row(0), R.id.tvQuantity)));
        assertEquals("£17.00", total());

        // Row 1 is the suit line. Its delete button stays hidden until a swipe opens the
        // SwipeLayout, which the isShown checks before and after confirm.
        SwipeLayout suit = row(1);
        View delete = suit.findViewById(R.id.btn_remove);
        assertFalse(delete.isShown());
        swipeLeft(suit);
        assertTrue(suit.isOpen());
        assertTrue(delete.isShown());
        delete.performClick();
        assertEquals("Item deleted from your basket.", answer());
        until(() -> rows().getChildCount() == 1);
        assertEquals("£5.00", total());
        // Reading the cart back from the server confirms the delete reached it, not just the
        // screen.
        assertEquals(1, cart().size());
    }

    /** Under a locale that writes decimal commas the basket still totals, and Next still weighs it. */
    @Test
    public void basketTotalsUnderACommaLocale() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally. Otherwise
        // the German locale would leak into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            loggedIn();
            addToBasket(1, 101, 2);
            openBasket();
            assertEquals("£5.00", total());
            GlobalVariable.view1.findViewById(R.id.btnNext).performClick();
            // Only the alert's opening words are compared, so how the amount is written under this
            // locale is not pinned down.
            assertTrue(waitForAlert().startsWith("The minimum order for your area is £"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Two Wash and Iron at £5.00 is below the £20.00 area minimum, so every Next tap asks until
     * the OK button has been used once.
     */
    @Test
    public void nextBelowTheAreaMinimumGoesOnOnlyAfterOk() throws Exception {
        loggedIn();
        addToBasket(1, 101, 2);
        openBasket();
        View next = GlobalVariable.view1.findViewById(R.id.btnNext);
        next.performClick();
        String minimum = "The minimum order for your area is £20.00. Please add more items to continue.";
        assertEquals(minimum, waitForAlert());
        // Cancel (the positive button) keeps the basket on the items tab and asks again next time.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and any posted tab change run before the tab is checked.
        settle();
        assertEquals(0, basket.viewPager.getCurrentItem());
        next.performClick();
        assertEquals(minimum, waitForAlert());
        // Even the button that lets the next tap go on leaves the basket on tab 0 for now.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(0, basket.viewPager.getCurrentItem());
        // After OK the next tap goes on to pick-up and drop-off.
        next.performClick();
        until(() -> basket.viewPager.getCurrentItem() == 1);
        // Null here means no alert is showing after the move to tab 1.
        assertEquals(null, alertMessage());
    }

    @Test
    public void pickUpAndDropOffFormGoesOnToPayment() throws Exception {
        // openPickUp leaves the address fields filled from the seeded profile; these asserts check
        // that starting state.
        openPickUp();
        assertEquals("1 Sample Street", field(R.id.edTxtAddress1P));
        assertEquals("London", field(R.id.edTxtCityD));
        assertEquals("SW1A 1AA", field(R.id.edTxtZipP));

        // The expected previous address is read from the same server data the app fetches, so
        // nothing is hard-coded. A different address is typed first so that the checkbox's fill is
        // visible.
        JsonObject previous = post("GetCustomerPreviousOrderAddress", "{\"CustomerID\":\"1\"}")
                .getAsJsonArray("ResponsePacket").get(0).getAsJsonObject();
        type(R.id.edTxtAddress1P, "9 Other Road");
        GlobalVariable.view2.findViewById(R.id.chkPreviousAddress).performClick();
        until(() -> previous.get("PickupAddress1").getAsString().equals(field(R.id.edTxtAddress1P)));
        assertEquals(previous.get("DroffTown").getAsString(), field(R.id.edTxtCityD));

        type(R.id.edTxtAddress1P, "5 New Street");
        // Clearing the drop-off fields makes the copy done by btnSameAddress observable.
        type(R.id.edTxtAddress1D, "");
        type(R.id.edTxtCityD, "");
        GlobalVariable.view2.findViewById(R.id.btnSameAddress).performClick();
        assertEquals("5 New Street", field(R.id.edTxtAddress1D));
        assertEquals(field(R.id.edTxtCityP), field(R.id.edTxtCityD));

        pickDate(R.id.edTxtDateP);
        // Position 1 is the first real slot; waitSlots accepts a list only once it has more than
        // one entry. Position -1 picks the last slot.
        pickSlot(R.id.edTxtTimeP, 1);
        pickDate(R.id.edTxtDateD);
        pickSlot(R.id.edTxtTimeD, -1);
        GlobalVariable.view2.findViewById(R.id.btnNext).performClick();
        until(() -> basket.viewPager.getCurrentItem() == 2);
        assertEquals("5 New Street", GlobalVariable.pAddress1);
        // The date part comes from the DatesSelect that the date list left as the field's tag. The
        // time is the chosen slot's start: 07:00 for the first slot and 19:00 for the last.
        assertEquals(((DatesSelect) tag(R.id.edTxtDateP)).getWorkingDate() + " 07:00", GlobalVariable.pDateTime);
        assertEquals(((DatesSelect) tag(R.id.edTxtDateD)).getWorkingDate() + " 19:00", GlobalVariable.dDateTime);
    }

    @Test
    public void pickUpFormChecksFieldsInOrder() throws Exception {
        openPickUp();
        // Every address field is emptied so the checks start from the first one. Each correction
        // then uncovers the next message, so the messages below run in the order the form checks
        // them.
        for (int id : new int[] {R.id.edTxtAddress1P, R.id.edTxtCityP, R.id.edTxtZipP, R.id.edTxtAddress1D,
                R.id.edTxtCityD, R.id.edTxtZipD}) {
            type(id, "");
        }
        assertEquals("Please enter pick-up address line 1.", next());
        type(R.id.edTxtAddress1P, "1 High Street");
        assertEquals("Please enter the pick-up town or city.", next());
        type(R.id.edTxtCityP, "London");
        assertEquals("Please enter the pick-up postcode.", next());
        // A partial postcode gets its own "valid" message, distinct from the empty case.
        type(R.id.edTxtZipP, "SW1A");
        assertEquals("Please enter a valid pick-up postcode.", next());
        type(R.id.edTxtZipP, "SW1A 1AA");
        assertEquals("Please select a pick-up date.", next());
        pickDate(R.id.edTxtDateP);
        // Waiting for the new slot list means Next meets a loaded spinner with no time chosen.
        waitSlots(R.id.edTxtTimeP);
        assertEquals("Please select a pick-up time.", next());
        pickSlot(R.id.edTxtTimeP, 1);
        assertEquals("Please enter drop-off address line 1.", next());
        type(R.id.edTxtAddress1D, "1 High Street");
        assertEquals("Please enter the drop-off town or city.", next());
        type(R.id.edTxtCityD, "London");
        assertEquals("Please enter the drop-off postcode.", next());
        type(R.id.edTxtZipD, "SW1A");
        assertEquals("Please enter a valid drop-off postcode.", next());
        type(R.id.edTxtZipD, "SW1A 1AA");
        assertEquals("Please select a drop-off date.", next());
        pickDate(R.id.edTxtDateD);
        waitSlots(R.id.edTxtTimeD);
        assertEquals("Please select a drop-off time.", next());
        // None of the refusals moved the form off tab 1.
        assertEquals(1, basket.viewPager.getCurrentItem());
    }

    @Test
    public void basketCheckClearsTheFieldItRefuses() throws Exception {
        openPickUp();
        pickDate(R.id.edTxtDateP);
        pickSlot(R.id.edTxtTimeP, 1);
        pickDate(R.id.edTxtDateD);
        pickSlot(R.id.edTxtTimeD, -1);
        String zipError = "We do not serve this postcode. Please enter another postcode.";
        String slotError = "The selected time slot is no longer available. Please choose another date and time.";

        // A basket changed since it was shown (here from elsewhere) is refused by its amount.
        addToBasket(1, 101, 1);
        // Adding a line on the server makes its cart amount differ from the one the screen was
        // built with. The reply is expected to bring the app's generic error string.
        assertEquals(context().getString(R.string.OopsError), nextAfterCheck());
        assertEquals(1, basket.viewPager.getCurrentItem());

        // A postcode of another area, typed without leaving the field, is refused by IsBasketValid.
        type(R.id.edTxtZipP, "M1 1AE");
        // Only the refused postcode is cleared; the other field keeps its value.
        assertEquals(zipError, nextAfterCheck());
        assertEquals("", field(R.id.edTxtZipP));
        assertEquals("SW1A 1AA", field(R.id.edTxtZipD));
        type(R.id.edTxtZipP, "SW1A 1AA");
        type(R.id.edTxtZipD, "M1 1AE");
        assertEquals(zipError, nextAfterCheck());
        assertEquals("", field(R.id.edTxtZipD));
        assertEquals("SW1A 1AA", field(R.id.edTxtZipP));
        type(R.id.edTxtZipD, "SW1A 1AA");

        // A drop-off on the pick-up day is less than 24 hours after it.
        GlobalVariable.view2.findViewById(R.id.edTxtDateD).setTag(tag(R.id.edTxtDateP));
        // Copying the pick-up date's tag onto the drop-off field puts both on the same day. Only
        // the drop-off date text is cleared.
        assertEquals(slotError, nextAfterCheck());
        assertEquals("", field(R.id.edTxtDateD));
        assertFalse(field(R.id.edTxtDateP).isEmpty());

        // A pick-up time that has passed.
        pickDate(R.id.edTxtDateD);
        pickSlot(R.id.edTxtTimeD, -1);
        DatesSelect past = new DatesSelect();
        // A DatesSelect dated yesterday, written as MM/dd/yyyy, stands as the pick-up date so the
        // chosen slot lies in the past.
        past.setWorkingDate(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))));
        GlobalVariable.view2.findViewById(R.id.edTxtDateP).setTag(past);
        assertEquals(slotError, nextAfterCheck());
        assertEquals("", field(R.id.edTxtDateP));
        assertFalse(field(R.id.edTxtDateD).isEmpty());
        assertEquals(1, basket.viewPager.getCurrentItem());
    }

    @Test
    public void dropOffSlotsStartADayAfterThePickUpSlot() throws Exception {
        openPickUp();
        pickDate(R.id.edTxtDateP);
        Spinner pickUp = pickSlot(R.id.edTxtTimeP, -1);
        // The last pick-up slot is 19:00 - 21:00. The next day's list then has two entries, and
        // its only real slot is that same 19:00 - 21:00, 24 hours later.
        assertEquals("19:00 - 21:00", pickUp.getSelectedItem());
        pickDate(R.id.edTxtDateD);
        Spinner dropOff = waitSlots(R.id.edTxtTimeD);
        assertEquals(2, dropOff.getCount());
        assertEquals("19:00 - 21:00", dropOff.getItemAtPosition(1));
        pickSlot(R.id.edTxtTimeD, 1);
        // Another pick-up time drops the drop-off choice made for the old one.
        pickSlot(R.id.edTxtTimeP, 1);
        until(() -> field(R.id.edTxtDateD).isEmpty());
        assertEquals(0, dropOff.getSelectedItemPosition());
    }

    /** A drop-off day whose slots the server refuses leaves the pick-up slot usable. */
    @Test
    public void refusedDropOffSlotsKeepThePickUpSlot() throws Exception {
        openPickUp();
        pickDate(R.id.edTxtDateP);
        pickSlot(R.id.edTxtTimeP, -1);
        pickDate(R.id.edTxtDateD);
        waitSlots(R.id.edTxtTimeD);
        Object pickUpDay = tag(R.id.edTxtDateP);
        // Asked with the pick-up moved to that day, the last slot leaves none 24 hours later.
        GlobalVariable.view2.findViewById(R.id.edTxtDateD).performClick();
        until(() -> dateList() != null);
        // The pick-up tag is swapped to the drop-off day before the tap. The server is then asked
        // for slots 24 hours after that day's last slot, which it refuses.
        GlobalVariable.view2.findViewById(R.id.edTxtDateP).setTag(tag(R.id.edTxtDateD));
        shadowOf(dateList()).clickOnItem(0);
        assertEquals(context().getString(R.string.anotherDropOffDateError), answer());

        // With the original pick-up day restored, picking the drop-off again and tapping Next
        // reaching tab 2 shows the pick-up slot survived the refusal.
        GlobalVariable.view2.findViewById(R.id.edTxtDateP).setTag(pickUpDay);
        pickDate(R.id.edTxtDateD);
        pickSlot(R.id.edTxtTimeD, -1);
        GlobalVariable.view2.findViewById(R.id.btnNext).performClick();
        until(() -> basket.viewPager.getCurrentItem() == 2);
    }

    @Test
    public void postcodeSearchRejectsPostcodesNotServed() throws Exception {
        openPickUp();
        // leave moves focus on to the notes field, which runs the postcode search.
        leave(R.id.edTxtZipP, "ZZ9 9ZZ");
        assertEquals("We do not collect from this pick-up postcode.", answer());
        assertEquals("", field(R.id.edTxtZipP));
        leave(R.id.edTxtZipD, "ZZ9 9ZZ");
        assertEquals("We do not deliver to this drop-off postcode.", answer());
        assertEquals("", field(R.id.edTxtZipD));
        // Served, but in another area: a toast, and the postcode stays.
        leave(R.id.edTxtZipP, "M1 1AE");
        // The toast text is polled because it comes after the search reply; its postcode stays in
        // the field.
        until(() -> latestToast() != null && latestToast().contains("Manchester"));
        assertEquals("M1 1AE", field(R.id.edTxtZipP));
        // An empty postcode gets the validity message rather than the not-served one.
        leave(R.id.edTxtZipP, "");
        assertEquals("Please enter a valid pick-up postcode.", answer());
    }

    // ---------------------------------------------------------------- helpers

    private void addToBasket(int service, int cloth, int quantity) throws Exception {
        // The JSON is built by concatenation. Id 0 is sent with CustomerID "1" and AreaID 1, the
        // same customer and area that loggedIn stores.
        post("CartAddAndUpdate", "{\"Id\":0,\"CustomerID\":\"1\",\"ServiceTypeID\":" + service + ",\"ClothTypeID\":" + cloth
                + ",\"Quantity\":" + quantity + ",\"AreaID\":1,\"Note\":\"\"}");
    }

    private JsonArray cart() throws Exception {
        // ResponsePacket holds the server's current cart lines, one element per line.
        return post("GetCustomerCart", "{\"AreaID\":1,\"CustomerID\":\"1\"}").getAsJsonArray("ResponsePacket");
    }

    /** Opens the basket as CreateFragment does and waits for its lines and the area minimum. */
    private void openBasket() {
        // This global is a static that outlives each test's activities, so it is reset before
        // launching.
        GlobalVariable.isAlertShow = false;
        Intent intent = new Intent(context(), BasketActivity.class).putExtra("frmScreen", "CreateOrder");
        basket = launch(BasketActivity.class, intent);
        // Both the rows and the minimum text are awaited; "20" matches the seeded £20.00 area
        // minimum.
        until(() -> rows().getChildCount() > 0 && text(GlobalVariable.view1, R.id.tvMinOrder).contains("20"));
    }

    /** A basket of two suits (£24, above the area minimum), on to the pick-up tab with the profile filled in. */
    private void openPickUp() throws Exception {
        loggedIn();
        // Two suits at £12.00 make £24.00, above the £20.00 minimum, so Next goes straight to tab
        // 1 with no alert.
        addToBasket(2, 201, 2);
        openBasket();
        GlobalVariable.view1.findViewById(R.id.btnNext).performClick();
        // The wait also covers the address fields being filled from the profile. settle then lets
        // any remaining delayed work finish.
        until(() -> basket.viewPager.getCurrentItem() == 1 && !field(R.id.edTxtAddress1P).isEmpty());
        settle();
    }

    /** Like waitFor, but lets the clock run so that layouts and the app's delayed tasks happen. */
    private void until(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 50 ms before testing the condition.
            // waitFor's own idle only runs tasks that are already due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private void settle() {
        // Advances the main looper's clock 300 ms, enough for short delays and animations used
        // here to pass.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private RecyclerView rows() {
        return GlobalVariable.view1.findViewById(R.id.listView);
    }

    /**
     * RecyclerView children are only the attached rows, so the position counts among laid-out
     * views.
     */
    private SwipeLayout row(int position) {
        return (SwipeLayout) rows().getChildAt(position);
    }

    private String total() {
        return text(GlobalVariable.view1, R.id.txtVwTotal);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String field(int id) {
        return text(GlobalVariable.view2, id);
    }

    private Object tag(int id) {
        return GlobalVariable.view2.findViewById(id).getTag();
    }

    /**
     * setText does not move focus, so handlers that run when a field is left do not fire here;
     * leave is used when they must.
     */
    private void type(int id, String value) {
        ((TextView) GlobalVariable.view2.findViewById(id)).setText(value);
    }

    /** Types into a postcode field and moves on to the notes, which runs its search. */
    private void leave(int id, String value) {
        View zip = GlobalVariable.view2.findViewById(id);
        // Focus has to be on the postcode field first, so that moving it to the notes counts as
        // leaving that field.
        assertTrue(zip.requestFocus());
        type(id, value);
        GlobalVariable.view2.findViewById(R.id.edTxtNotesP).requestFocus();
        settle();
    }

    private void swipeLeft(SwipeLayout row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // The finger goes down at 60% of the width and takes five steps of 10% leftward, 10 ms
        // apart, then lifts at 10%. For a width of 1000 that is 600, 500, 400, 300, 200, 100.
        float from = row.getWidth() * 0.6f;
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 5; step++) {
            float x = from - step * row.getWidth() * 0.1f;
            row.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, row.getWidth() * 0.1f, y, 0));
        settle();
    }

    private View button(int which) {
        // The confirmation here is the support-library AlertDialog, unlike dateList, which looks
        // for the framework one.
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** The latest alert's message; the alert is closed. */
    private String answer() {
        String message = waitForAlert();
        // Dismissing it stops a later alertMessage from still seeing this alert showing.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Taps the pick-up tab's Next and answers the field check's alert. */
    private String next() {
        GlobalVariable.view2.findViewById(R.id.btnNext).performClick();
        return answer();
    }

    /** Taps Next with a complete form and answers the alert that IsBasketValid's reply brings. */
    private String nextAfterCheck() {
        GlobalVariable.view2.findViewById(R.id.btnNext).performClick();
        // The alert comes after IsBasketValid's reply, so until keeps the clock moving while it
        // waits.
        until(() -> alertMessage() != null);
        return answer();
    }

    /**
     * Opens a date field's list and taps a date: for the pick-up, the first that is neither today
     * nor a Saturday (so the next day has drop-off slots); for the drop-off, the first offered.
     */
    private void pickDate(int id) {
        // The spinner's current adapter is saved before the tap so waitSlots can tell the old slot
        // list from the one the new date brings.
        staleSlots = ((Spinner) GlobalVariable.view2.findViewById(id == R.id.edTxtDateP ? R.id.edTxtTimeP : R.id.edTxtTimeD)).getAdapter();
        GlobalVariable.view2.findViewById(id).performClick();
        until(() -> dateList() != null);
        android.app.AlertDialog list = dateList();
        // Dates are compared as the list's text in US English. For the pick-up, today and any
        // Saturday are skipped: if item 0 is today and item 1 a Saturday, index becomes 2.
        String today = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US).format(new Date());
        int index = 0;
        while (id == R.id.edTxtDateP && (list.getListView().getAdapter().getItem(index).equals(today)
                || list.getListView().getAdapter().getItem(index).toString().startsWith("Saturday"))) {
            index++;
        }
        shadowOf(list).clickOnItem(index);
        idle();
    }

    private android.app.AlertDialog dateList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly, as are
        // dialogs no longer showing.
        return dialog instanceof android.app.AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (android.app.AlertDialog) dialog : null;
    }

    /** The slot list shown before the last date was picked; the new date brings a new one. */
    private Object staleSlots;

    private Spinner waitSlots(int id) {
        Spinner spinner = GlobalVariable.view2.findViewById(id);
        // Requires both a replaced adapter and more than one entry before the spinner counts as
        // loaded.
        until(() -> spinner.getAdapter() != staleSlots && spinner.getCount() > 1);
        return spinner;
    }

    /** Selects a time slot once the slots are there; -1 is the last. */
    private Spinner pickSlot(int id, int position) {
        Spinner spinner = waitSlots(id);
        // A negative position maps to the last index, so with two entries -1 becomes 1.
        spinner.setSelection(position < 0 ? spinner.getCount() - 1 : position);
        settle();
        return spinner;
    }
}
