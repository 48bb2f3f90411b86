/*
 * Drives the order-history calendar, the read-only order view and the order edit form through
 * Robolectric, then checks both the views and what the server returns afterwards through post.
 * Most tests start from history(day), which logs in, launches the history screen, steps back a
 * month when the seeded order's day is not in the shown month, and waits until that day's cell
 * carries the order ring. orderRow then taps the day and finds the order's row. The app's static
 * state (GlobalVariable.arrayList1, GlobalVariable.cal_month and CalendarAdapter.day_string) is
 * read to know which month is shown and which days it lists. editForm stores the opened basket
 * screen in editing so later assertions can read what it starts next.
 */
package com.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvavan.Calendar.CalendarAdapter;
import com.zenvavan.constant.GlobalVariable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Order history, opening an order read-only, editing an order's drop-off. */
public class HistoryTest extends AppTestBase {

    /** Seeded order 1001 (delivered) was created 12 days ago, 1002 (collected) 2 days ago. */
    private static final String DAY_1001 = daysAgo(12);
    /**
     * Both days are computed once, when the class loads, from the device clock, in the same
     * MM/dd/yyyy form that CalendarAdapter.day_string entries are matched against with indexOf and
     * equals.
     */
    private static final String DAY_1002 = daysAgo(2);

    /** The basket screen that editForm opened. */
    private BasketActivity editing;

    /**
     * Delivered order 1001 has no edit icon, and opening it shows its order, items and payment
     * tabs with no way forward.
     */
    @Test
    public void historyMarksOrderDaysAndOpensAnOrderReadOnly() {
        // DAY_1001 is 12 days back, so history() may first have to step back to the previous month
        // before the day is marked.
        PurchaseHistoryActivity history = history(DAY_1001);
        View row = orderRow(history, DAY_1001, "1001");
        assertEquals("Delivered", text(row, R.id.tvSubTitle4));
        assertEquals(View.GONE, row.findViewById(R.id.iv_edit).getVisibility());

        // The row click starts BasketActivity, and followStartedActivity hands back the started
        // screen so its fragments can be inspected.
        row.findViewById(R.id.linearLayout).performClick();
        BasketActivity basket = (BasketActivity) followStartedActivity(history);
        View order = fragment(basket, OrderFragment.class).getView();
        // The order details are filled asynchronously, so the test waits for the order number to
        // appear before reading the status and address.
        waitFor(() -> "1001".equals(text(order, R.id.tvOrderNo)));
        assertEquals("Delivered", text(order, R.id.tvStatus));
        assertTrue(text(order, R.id.tvDAddress1).startsWith("1 Sample Street"));

        selectTab(basket, 1);
        View items = ItemFragment.getInstance().getView();
        // shownText counts only visible TextViews, so the check fails if the item names are
        // present but hidden.
        String shown = shownText(items);
        assertTrue(shown, shown.contains("Shirt") && shown.contains("Two-piece Suit"));
        // A read-only order keeps the items tab's Next button gone.
        assertEquals(View.GONE, items.findViewById(R.id.btnNext).getVisibility());

        selectTab(basket, 2);
        View payment = fragment(basket, PaymentFragment.class).getView();
        assertEquals("£24.50", text(payment, R.id.txtVwTotal));
        assertEquals("-", text(payment, R.id.txtVwVC));
    }

    /**
     * Order 1002 is edited from its history row, and the new drop-off address and note must reach
     * the server while the pick-up side stays unchanged.
     */
    @Test
    public void editOrderFromHistorySavesTheNewDropOff() throws Exception {
        View form = editForm();
        ((EditText) form.findViewById(R.id.edTxtAddress1D)).setText("5 New Road");
        ((EditText) form.findViewById(R.id.edTxtNotesD)).setText("Ring twice");
        // After save, waitForAlert returns the alert's message, which must be the success text
        // before the dialog is used.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Your order has been updated.", waitForAlert());
        Dialog done = ShadowDialog.getLatestDialog();
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(PurchaseHistoryActivity.class.getName(),
                shadowOf(editing).getNextStartedActivity().getComponent().getClassName());

        // The order is read back from the server, so the assertions check what was stored, not
        // what the form shows.
        JsonObject order = post("OrderDetails", "{\"OrderID\":1002}").getAsJsonArray("ResponsePacket")
                .get(0).getAsJsonObject().getAsJsonObject("order");
        assertEquals("5 New Road", order.get("DroffAddress1").getAsString());
        assertEquals("Ring twice", order.get("CustomerDropoffNote").getAsString());
        assertEquals("1 Sample Street", order.get("PickupAddress1").getAsString());
    }

    /** Status 102 locks the collection side only; the save checks fields first, then shows a refusal. */
    @Test
    public void collectedOrderLocksCollectionAndShowsRefusedSave() throws Exception {
        // Order 1002 has status 102, so the form comes up with the collection fields locked.
        View form = editForm();
        assertFalse(form.findViewById(R.id.edTxtAddress1P).isFocusable());
        assertFalse(form.findViewById(R.id.edTxtTimeP).isEnabled());
        assertTrue(form.findViewById(R.id.edTxtAddress1D).isFocusable());
        assertTrue(form.findViewById(R.id.edTxtTimeD).isEnabled());
        // The latest dialog is kept so the test can prove that tapping the locked collection date
        // opens nothing new.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.edTxtDateP).performClick();
        // settle gives the tap several idle rounds of real time, so a dialog raised late would
        // still show up before the assertSame.
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        // The drop-off date opens a framework AlertDialog rather than the support one, and the
        // wait also requires its list to have entries before it is dismissed.
        form.findViewById(R.id.edTxtDateD).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);
        ShadowDialog.getLatestDialog().dismiss();

        // An empty drop-off address is refused by the field check with dAddress1Error before any
        // server call.
        EditText address = form.findViewById(R.id.edTxtAddress1D);
        address.setText("");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(context().getString(R.string.dAddress1Error), waitForAlert());
        ShadowDialog.getLatestDialog().dismiss();

        // With a valid address but postcode M1 1AE, the server refuses the save, and the stored
        // order keeps both its old postcode and its old address.
        address.setText("5 New Road");
        ((EditText) form.findViewById(R.id.edTxtZipD)).setText("M1 1AE");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("We do not cover this postcode in the order's area.", waitForAlert());
        JsonObject order = post("OrderDetails", "{\"OrderID\":1002}").getAsJsonArray("ResponsePacket")
                .get(0).getAsJsonObject().getAsJsonObject("order");
        assertEquals("SW1A 1AA", order.get("DroffPostcode").getAsString());
        assertEquals("1 Sample Street", order.get("DroffAddress1").getAsString());
    }

    /** Next and previous month ask the server for that month; a day without orders clears the list. */
    @Test
    public void monthNavigationRequeriesTheMonth() {
        // The shown month is recorded so the test can prove it changes on next and comes back on
        // previous.
        PurchaseHistoryActivity history = history(DAY_1002);
        String month = monthLabel(history);
        orderRow(history, DAY_1002, "1002");
        assertOnlyOtherMonthDaysGray(history);

        // The month after the order has no orders, so arrayList1 becomes empty once that month's
        // response is in.
        history.findViewById(R.id.Ib_next).performClick();
        waitFor(() -> GlobalVariable.arrayList1.isEmpty());
        assertFalse(month.equals(monthLabel(history)));
        assertFalse(marked(history, DAY_1002));
        assertOnlyOtherMonthDaysGray(history);
        // Position 17 of day_string is used as a day of the order-free month; tapping it leaves
        // the order list with no adapter at all.
        String quiet = CalendarAdapter.day_string.get(17);
        tapDay(history, quiet);
        assertNull(((ListView) history.findViewById(R.id.orderList)).getAdapter());

        // Going back asks the server again, so the order ring returns and the label matches the
        // recorded month.
        history.findViewById(R.id.ib_prev).performClick();
        waitFor(() -> marked(history, DAY_1002));
        assertEquals(month, monthLabel(history));

        // From the 31st (the day the screen opens with on such a date) one month on or back is February.
        GlobalVariable.cal_month.set(2030, Calendar.JANUARY, 31);
        // cal_month is set directly, with no server wait, and only the month label is checked
        // after the click.
        history.findViewById(R.id.Ib_next).performClick();
        assertTrue(monthLabel(history).startsWith("February"));
        GlobalVariable.cal_month.set(2030, Calendar.MARCH, 31);
        history.findViewById(R.id.ib_prev).performClick();
        assertTrue(monthLabel(history).startsWith("February"));
    }

    /** A grayed day of the order's month, tapped in the month after (or before), opens it with its order days. */
    @Test
    public void adjacentMonthDayOpensThatMonthWithItsOrderDays() {
        // Opens the month of DAY_1002, then moves one month on, so the grid's leading gray days
        // may belong to the order's month.
        PurchaseHistoryActivity history = history(DAY_1002);
        history.findViewById(R.id.Ib_next).performClick();
        waitFor(() -> GlobalVariable.arrayList1.isEmpty());
        // The first cell of the grid is a leading day; if its "MM/" prefix is not the order's
        // month, there are no leading days from it, and the test uses the month before instead.
        String day = CalendarAdapter.day_string.get(0);
        if (!day.startsWith(DAY_1002.substring(0, 3))) { // the order's month ends on a Saturday
            history.findViewById(R.id.ib_prev).performClick();
            waitFor(() -> marked(history, DAY_1002));
            history.findViewById(R.id.ib_prev).performClick();
            // The month before the order is recognised by DAY_1002 being gone from arrayList1, and
            // its last cell is then a trailing day of the order's month.
            waitFor(() -> !GlobalVariable.arrayList1.contains(DAY_1002));
            day = CalendarAdapter.day_string.get(CalendarAdapter.day_string.size() - 1);
        }
        // Tapping that gray day must switch the calendar to the order's month and mark the order
        // day again.
        tapDay(history, day);
        waitFor(() -> marked(history, DAY_1002));
    }

    // ---------------------------------------------------------------- helpers

    private static String daysAgo(int days) {
        // Calendar.add with a negative count rolls back across month and year ends, so the result
        // can fall in the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Locale.US keeps the digits and the MM/dd/yyyy order fixed, so the prefix checks against
        // "%02d/" match.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    /** History for Jane, moved back a month when the day lies before this month, with the day marked. */
    private PurchaseHistoryActivity history(String day) {
        // arrayList1 is reset to null before launch, so the wait below only passes once this
        // launch has loaded the month.
        loggedIn();
        GlobalVariable.arrayList1 = null;
        PurchaseHistoryActivity history = launch(PurchaseHistoryActivity.class);
        waitFor(() -> GlobalVariable.arrayList1 != null);
        // Calendar months are 0-based, so one is added and the result padded to two digits; for
        // example, month index 2 gives "03/". A mismatch means the day is in the previous month,
        // because the seeded days are at most 12 days back.
        if (!day.startsWith(String.format(Locale.US, "%02d/", GlobalVariable.cal_month.get(Calendar.MONTH) + 1))) {
            history.findViewById(R.id.ib_prev).performClick();
        }
        waitFor(() -> marked(history, day));
        return history;
    }

    /** The grid cell of that day carries the order-day ring. */
    private boolean marked(PurchaseHistoryActivity history, String day) {
        // Returns whether the given day's cell in the current grid carries the order-day ring.
        GridView grid = history.findViewById(R.id.gv_calendar);
        int position = CalendarAdapter.day_string.indexOf(day);
        // indexOf gives -1 when the day is not among the grid's cells, for example after moving to
        // another month.
        if (position < 0 || grid.getAdapter() == null) {
            return false;
        }
        // A fresh cell is built for the position, and its date view counts as marked only when its
        // background drawable was created from circulagrayborder.
        Drawable ring = grid.getAdapter().getView(position, null, grid).findViewById(R.id.date).getBackground();
        return ring != null && shadowOf(ring).getCreatedFromResId() == R.drawable.circulagrayborder;
    }

    /** One cell reused for every day, twice round as a scrolled grid does: only other months' days are gray. */
    private void assertOnlyOtherMonthDaysGray(PurchaseHistoryActivity history) {
        // The current month prefix is built the same way as in history(), and any day not starting
        // with it must be gray.
        GridView grid = history.findViewById(R.id.gv_calendar);
        String month = String.format(Locale.US, "%02d/", GlobalVariable.cal_month.get(Calendar.MONTH) + 1);
        int count = grid.getAdapter().getCount();
        View cell = null;
        // The same cell is passed back as the convert view for every position across two passes,
        // so a gray color left over from an earlier day would fail the check.
        for (int i = 0; i < 2 * count; i++) {
            String day = CalendarAdapter.day_string.get(i % count);
            cell = grid.getAdapter().getView(i % count, cell, grid);
            // The day string is the assertion message, so a failure names the day whose color is
            // wrong.
            assertEquals(day, !day.startsWith(month), ((TextView) cell.findViewById(R.id.date)).getCurrentTextColor() == Color.GRAY);
        }
    }

    /**
     * Clicks a day's grid cell; the day must be in day_string, because position -1 would be passed
     * on otherwise.
     */
    private void tapDay(PurchaseHistoryActivity history, String day) {
        GridView grid = history.findViewById(R.id.gv_calendar);
        int position = CalendarAdapter.day_string.indexOf(day);
        // The position is passed both as the item position and as its id, and idle runs the click
        // handling that follows.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Taps the day and answers the row of that order once the day's orders are listed. */
    private View orderRow(PurchaseHistoryActivity history, String day, String orderId) {
        tapDay(history, day);
        ListView list = history.findViewById(R.id.orderList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (orderId.equals(text(row, R.id.tvSubTitle1))) {
                return row;
            }
        }
        // fail throws, so the return below is never reached.
        fail("order " + orderId + " is not listed");
        return null;
    }

    /** Order 1002 opened with its edit icon, the form filled from the server. */
    private View editForm() {
        // Opens order 1002's edit icon from history and waits until the drop-off fields are filled
        // from the server.
        PurchaseHistoryActivity history = history(DAY_1002);
        View edit = orderRow(history, DAY_1002, "1002").findViewById(R.id.iv_edit);
        // Order 1002 shows the edit icon, unlike delivered order 1001.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        editing = (BasketActivity) followStartedActivity(history);
        View form = fragment(editing, PickUpDropOffFragment.class).getView();
        // The order number is the last sign that the form was filled; the drop-off address is
        // checked only after it appears.
        waitFor(() -> "1002".equals(text(form, R.id.tvOrderNo)));
        assertEquals("1 Sample Street", text(form, R.id.edTxtAddress1D));
        return form;
    }

    /**
     * Returns the first fragment of the type that already has a view, so fragments not yet created
     * do not match; otherwise it throws.
     */
    private <T extends Fragment> T fragment(BasketActivity basket, Class<T> type) {
        for (Fragment f : basket.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Selects a basket tab and checks that the pager really moved to it.
     */
    private void selectTab(BasketActivity basket, int position) {
        ((TabLayout) basket.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The main looper clock moves on 150 ms so that delayed paging work runs before the
        // current item is checked.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(position, basket.viewPager.getCurrentItem());
    }

    /**
     * Ten rounds of idle and a 30 ms sleep, about 300 ms in all, so background work can post back
     * to the main thread; an interrupt is turned into a test failure.
     */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The month label is looked up from the content root, since text() takes a View.
     */
    private static String monthLabel(PurchaseHistoryActivity history) {
        return text(history.findViewById(android.R.id.content), R.id.tv_month);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of every visible TextView under the view, after a layout pass. */
    private static String shownText(View root) {
        // The width is fixed at 1080 and the height left unspecified, so the whole content is
        // measured and laid out at its full height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        return shown.toString();
    }

    /**
     * A view that is not VISIBLE is skipped together with its children; each visible text is
     * appended followed by '|'.
     */
    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
