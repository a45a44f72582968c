/*
 * Robolectric tests of the bookings list and its four detail screens (pending, confirmed,
 * completed, cancelled), each run against the backend that Host reseeds, with a logged-in
 * customer. Most tests open BookingActivity, click a row in the upcoming or past RecyclerView, and
 * start the detail activity from the intent that click produced. Screens are checked by flattening
 * every TextView's text into one "|"-separated string, so an expected value must match a whole
 * text. Host.waitFor pumps the main looper until network answers land. Chat, FAQ and claim actions
 * are checked through the screen and user properties that Freshchat records.
 */
package com.garnevio;

import static com.garnevio.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.freshchat.consumer.sdk.Freshchat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * Ids of the upcoming and past RecyclerViews; every list helper below takes one of them as its
     * list argument.
     */
    private static final int UP = R.id.recyclerViewPresent, PAST = R.id.recycler_view_past;

    @Before
    public void setUp() throws Exception {
        // Host.start clears the SharedPrefManager singleton among other things, so login has to
        // come after it to store the session in the instance the app will use.
        Host.start();
        Host.login();
    }

    @Test
    public void bookingsListUpcomingSoonestFirstAndPastNewestFirstAndRowsOpenTheirScreens() {
        BookingActivity a = bookings();
        // types gives one digit per row, so "34" means two upcoming rows with view types 3 and 4,
        // and "212" means three past rows.
        assertEquals("34", types(a, UP));
        assertEquals("212", types(a, PAST));
        // The five rows checked are upcoming positions 0 and 1, then past positions 0 to 2.
        int[] lists = {UP, UP, PAST, PAST, PAST};
        String[] names = {"Not Allocated", "Ravi Kumar", "Ravi Kumar", "Not Allocated", "Sunil Das"};
        Class<?>[] screens = {BookingPendingActivity.class, BookingConfirmedActivity.class,
                BookingCompletedActivity.class, BookingCancelledActivity.class, BookingCompletedActivity.class};
        for (int i = 0; i < 5; i++) {
            // Maps i = 2, 3, 4 to past positions 0, 1, 2.
            int pos = i < 2 ? i : i - 2;
            // The name is wrapped in "|" so it must be a row's whole text, not part of one.
            assertTrue(row(a, lists[i], pos).contains("|" + names[i] + "|"));
            assertEquals(screens[i].getName(), open(a, lists[i], pos).getComponent().getClassName());
        }
    }

    @Test
    public void rowsSplitByDriverAndEstimateSortAndShowDurationsFaresAndTripTypes() {
        // Upcoming rows are given out of date order, and one driver is in upper case. The expected
        // order "334" (ids 2, 3, 1, soonest first) shows that both spellings of the unallocated
        // driver give type 3.
        String up = "{\"data\":[" + row("1", "Ravi Kumar", "2030-01-03", 2, "01:30:00", 9, ",\"estimate\":900,\"estimate_max\":900")
                + "," + row("2", "NOT ALLOCATED", "2030-01-01", 0, "02:30:00", 1, ",\"estimate\":400,\"estimate_max\":550")
                + "," + row("3", "Not Allocated", "2030-01-02", 0, "02:00:00", 1, ",\"estimate\":300,\"estimate_max\":300") + "]}";
        // Past rows C and A carry no estimate and a zero estimate. The expected "211" (B, C, A,
        // newest first) gives type 2 only to B, whose estimate is 250.
        String past = "{\"success\":1,\"data\":[" + row("4", "A", "2020-01-01", 1, "00:45:00", 1, ",\"estimate\":0")
                + "," + row("5", "B", "2020-03-01", 0, "03:00:00", 1, ",\"estimate\":250")
                + "," + row("6", "C", "2020-02-01", 0, "01:00:00", 1, "") + "]}";
        // The queue's network answers every request from memory, with no cache. URLs ending in
        // "pending_ride" get the upcoming JSON, and all others get the past JSON.
        RequestQueue answers = new RequestQueue(new NoCache(), r -> new NetworkResponse(
                (r.getUrl().endsWith("pending_ride") ? up : past).getBytes(StandardCharsets.UTF_8)));
        answers.start();
        ActivityController<BookingActivity> controller = Robolectric.buildActivity(BookingActivity.class).create();
        // Swapped in between create and start, so whatever queue create left in the static field
        // is replaced before the later lifecycle steps run.
        BookingActivity.requestQueue = answers;
        BookingActivity a = controller.start().resume().visible().get();
        assertTrue(Host.waitFor(() -> count(a, UP) == 3 && count(a, PAST) == 3));
        // Stops the dispatcher threads that start() spawned, once both lists hold their three
        // rows.
        answers.stop();

        assertEquals("334", types(a, UP));
        // An estimate of 400 with a maximum of 550 shows as a range, while equal values (300/300)
        // show as a single fare. Trip type 1 reads "In-City (Round trip)", and the unknown type 9
        // reads "Undefined".
        assertContains(row(a, UP, 0), "2 hr(s) 30 min(s)", "₹ 400.00 - ₹ 550.00", "In-City (Round trip)");
        assertContains(row(a, UP, 1), "2 hr(s)", "₹ 300.00");
        // With a nonzero days count, minutes are dropped: 2 days plus 01:30:00 shows as "2 day(s)
        // 1 hr(s)", and 1 day plus 00:45:00 as "1 day(s)".
        assertContains(row(a, UP, 2), "2 day(s) 1 hr(s)", "₹ 900.00", "Undefined");
        assertEquals("211", types(a, PAST));
        assertContains(row(a, PAST, 0), "B", "₹ 250.00");
        assertContains(row(a, PAST, 2), "A", "1 day(s)");
    }

    @Test
    public void pendingDetailShowsItsFieldsOpensTheMapAndCancelsIntoThePastTab() {
        BookingPendingActivity p = detail(BookingPendingActivity.class, UP, 0);
        assertShows(p, "GV1001", "₹ 400.00", "4 hr(s)", "In-City (Round trip)", "Sedan", "Manual", "Cash",
                "Park Street, Kolkata", "Your Trip is not covered!");

        p.findViewById(R.id.staticMap).performClick();
        // The negative button of the map dialog starts a maps search at the booking's latitude and
        // longitude.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://www.google.com/maps/search/?api=1&query=22.5526,88.352",
                shadowOf(p).getNextStartedActivity().getDataString());

        p.findViewById(R.id.cancelButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel Booking", shadowOf(dialog).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Cancelling finishes the detail screen once the backend answers.
        assertTrue(Host.waitFor(p::isFinishing));

        BookingActivity a = bookings();
        // A freshly loaded list is read from the backend again. The cancelled booking moves from
        // upcoming to the front of past, so there are four past rows.
        assertTrue(Host.waitFor(() -> count(a, PAST) == 4));
        assertEquals("4", types(a, UP));
        assertEquals("1212", types(a, PAST));
    }

    @Test
    public void pendingPaymentSwitchesToCreditOnlyWithABalanceAndBackToCash() {
        // With a zero balance, switching to credit is refused with a dialog, and the method stays
        // Cash.
        PaymentActivity.balance = 0;
        BookingPendingActivity p = detail(BookingPendingActivity.class, UP, 0);
        TextView method = p.findViewById(R.id.paymentMethod);
        switchPayment(p);
        assertEquals("Low credit balance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Cash", method.getText().toString());

        // Setting up PaymentActivity loads the balance from the backend, and the test waits for
        // the seeded 500.
        Robolectric.buildActivity(PaymentActivity.class).setup();
        assertTrue(Host.waitFor(() -> PaymentActivity.balance == 500));
        DriverUpcomingPending other = new DriverUpcomingPending("102", "GV1002", "Not Allocated", "2030-01-01", "2030-01-01",
                "10:00:00", "12:00:00", 120, 300, 300, "L", 1, "1", "2", 1, 0, "0", "0", "", 1, false);
        Robolectric.buildActivity(BookingPendingActivity.class, new Intent().putExtra("booking", other)).setup();
        switchPayment(p);
        assertTrue(Host.waitFor(() -> "D4M Credit".contentEquals(method.getText())));
        assertEquals("Payment type changed successfully!", ShadowToast.getTextOfLatestToast());
        // Reopening from a freshly loaded list still shows credit, so the change was stored by the
        // backend, not only on screen.
        assertEquals("D4M Credit", text(detail(BookingPendingActivity.class, UP, 0), R.id.paymentMethod));
        // Switching back to Cash is expected to succeed without any balance check.
        switchPayment(p);
        assertTrue(Host.waitFor(() -> "Cash".contentEquals(method.getText())));
    }

    @Test
    public void confirmedDetailShowsTheDriverAndItsHelpTabChatsShowsFaqsAndDials() {
        BookingConfirmedActivity c = detail(BookingConfirmedActivity.class, UP, 1);
        // The plate number is expected masked, with only its first four and last two characters
        // shown.
        assertShows(c, "Ravi Kumar", "WB01*********45", "GV1002", "2 day(s) 6 hr(s)", "₹ 3200.00", "D4M Credit",
                "Outstation (Round trip)", "SUV/MUV", "Automatic", "Digha, West Bengal");
        assertEquals(4.6f, ((MaterialRatingBar) c.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        // The help-tab buttons are not in the hierarchy right after setup, so the test waits for
        // callButton to appear.
        assertTrue(Host.waitFor(() -> c.findViewById(R.id.callButton) != null));
        c.findViewById(R.id.chatButton).performClick();
        assertEquals("conversations", Freshchat.lastScreen);
        assertBooking(c, "102", "Confirmed");
        c.findViewById(R.id.faqButton).performClick();
        assertEquals("faqs", Freshchat.lastScreen);
        c.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9830012345", dial.getDataString());
    }

    @Test
    public void completedDetailShowsItsInvoiceWithBothTaxRatesAndOpensAClaimChat() {
        BookingCompletedActivity d = detail(BookingCompletedActivity.class, PAST, 0);
        assertTrue(Host.waitFor(() -> d.findViewById(R.id.cgstChView) != null));
        // Invoice for a 500 fare: CGST at 9% is 45, SGST at 6% is 30, plus 20, giving a total of
        // 595.
        assertShows(d, "Ravi Kumar", "GV1003", "3 hr(s)", "In-City (One-way)", "Hatchback", "Cash", "Kolkata Airport",
                "Your Trip is covered!", "₹ 500.00", "₹ 45.00", "₹ 30.00", "₹ 20.00", "₹ 595.00",
                "CGST(9.0%):", "SGST(6.0%):");

        d.findViewById(R.id.claimButton).performClick();
        assertEquals("conversations", Freshchat.lastScreen);
        assertBooking(d, "103", "Claim");
    }

    @Test
    public void detailTabsTakeTheHeightOfTheCurrentPageAfterPagesAreDetached() {
        WrapContentViewPager pager = detail(BookingCompletedActivity.class, PAST, 0).findViewById(R.id.viewpager);
        // Four bare pages with minimum heights of 100, 200, 300 and 400 replace the screen's tabs.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setMinimumHeight(100 * (position + 1));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }
        });
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            // The height is left UNSPECIFIED, so the pager must size itself from the current page.
            // Pages outside ViewPager's default off-screen limit of one are removed as the current
            // item moves, and the measured height must still follow the current page.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laying out after each measure lets the pager settle its pages before the next
            // setCurrentItem.
            pager.layout(0, 0, 1080, pager.getMeasuredHeight());
            assertEquals(100 * (page + 1), pager.getMeasuredHeight());
        }
    }

    @Test
    public void claimIsAllowedWithin48HoursOfTheTripsEndAndRefusedAfter() {
        claim(47);
        assertEquals("conversations", Freshchat.lastScreen);
        // Cleared so that the refused claim can be told apart by nothing having been opened.
        Freshchat.lastScreen = null;
        claim(49);
        assertNull(Freshchat.lastScreen);
        assertEquals("Sorry 48 hours has already passed you can not initiate claim anymore. If you have any query text us from support.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDetailShowsItsChargeAndItsHelpTabChats() {
        BookingCancelledActivity x = detail(BookingCancelledActivity.class, PAST, 1);
        assertShows(x, "Not Allocated", "GV1005", "₹ 50.00", "1 day(s) 4 hr(s)", "Outstation (One-way)", "SUV/MUV",
                "Manual", "Cash", "New Town, Kolkata", "Shantiniketan, West Bengal", "Your Trip was not covered!");
        assertTrue(Host.waitFor(() -> x.findViewById(R.id.chatButton) != null));
        x.findViewById(R.id.chatButton).performClick();
        assertEquals("conversations", Freshchat.lastScreen);
        assertBooking(x, "105", "Cancelled");
    }

    @Test
    public void outOfRangeTripCarAndPaymentCodesFallBack() {
        // Built directly rather than taken from the list, with trip, car, gear and payment codes
        // the screen has no label for, so each field falls back to a default.
        DriverPastCancelled booking = new DriverPastCancelled(9, "X", "2020-01-01", "2020-01-01", "10:00:00", "12:00:00",
                120, 0, "Loc", "1", "C1", "1", "2", 7, 0, "0", "0", "", 4, "", 0, false);
        BookingCancelledActivity x = Robolectric.buildActivity(BookingCancelledActivity.class,
                new Intent().putExtra("booking", booking)).setup().get();
        assertEquals("Undefined", text(x, R.id.tripType));
        assertEquals("Unknown!", text(x, R.id.carType));
        assertEquals("Unknown!", text(x, R.id.gearType));
        assertEquals("Cash", text(x, R.id.paymentMethod));
        // getCreatedFromResId names the drawable resource the ImageView was set from.
        assertEquals(R.drawable.undefined, shadowOf(((ImageView) x.findViewById(R.id.tripTypeImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cash, shadowOf(((ImageView) x.findViewById(R.id.paymentImage)).getDrawable()).getCreatedFromResId());
    }

    private static BookingActivity bookings() {
        BookingActivity a = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // Fails the test if either list is still empty after 10 s.
        assertTrue(Host.waitFor(() -> count(a, UP) > 0 && count(a, PAST) > 0));
        return a;
    }

    private static <T extends Activity> T detail(Class<T> screen, int list, int pos) {
        return Robolectric.buildActivity(screen, open(bookings(), list, pos)).setup().get();
    }

    private static int count(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        // Returns 0 while the view or its adapter is missing, so waitFor can poll before the list
        // is set up.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String types(Activity a, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(list)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            s.append(adapter.getItemViewType(i));
        }
        return s.toString();
    }

    private static View rowView(Activity a, int list, int pos) {
        RecyclerView rv = a.findViewById(list);
        // A fixed 20000-pixel height lays out every row. findViewHolderForAdapterPosition returns
        // null for rows that were never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String row(Activity a, int list, int pos) {
        // The leading "|" delimits the first text too, so the texts "A" and "B" become "|A|B|".
        return "|" + texts(rowView(a, list, pos));
    }

    private static Intent open(Activity a, int list, int pos) {
        rowView(a, list, pos).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent can be read
        // only once.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A depth-first walk: each TextView (including subclasses such as Button) adds its text and a
     * "|", other ViewGroups recurse, and any other view adds nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static void assertContains(String texts, String... shown) {
        for (String s : shown) {
            assertTrue(s + " in " + texts, texts.contains("|" + s + "|"));
        }
    }

    private static void assertShows(Activity a, String... shown) {
        // android.R.id.content is the root of the activity's own layout.
        assertContains("|" + texts(a.findViewById(android.R.id.content)), shown);
    }

    private static void assertBooking(Activity a, String id, String type) {
        Map<String, String> properties = Freshchat.getInstance(a).userProperties;
        assertEquals(id, properties.get("bookingID"));
        assertEquals(type, properties.get("bookingType"));
    }

    private static void switchPayment(Activity p) {
        p.findViewById(R.id.editPayment).performClick();
        // The positive button confirms the switch in the dialog that editPayment opens.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Taps claim on an insured completed trip that ended the given hours ago. */
    private static void claim(int hoursAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long literal keeps the multiplication from overflowing int; 47 hours gives
        // 169,200,000 ms. The UTC timestamp is split into its date and time parts.
        String[] end = f.format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)).split(" ");
        // The trip starts and ends at the same moment, and the last argument marks it as insured,
        // so only the hours since its end decide the claim.
        DriverPastCompleted booking = new DriverPastCompleted(0, "R", end[0], end[0], end[1], end[1], 60, 595, 500, 45, 30,
                20, 0.09, 0.06, "L", "103", "GV1003", "1", "2", "WB0120190012345", "", 1, 0, 4, "0", "0", "", 0, true);
        Robolectric.buildActivity(BookingCompletedActivity.class, new Intent().putExtra("booking", booking))
                .setup().get().findViewById(R.id.claimButton).performClick();
    }

    /** A booking row as the backend sends it, with the given fields and extra members. */
    private static String row(String id, String driver, String date, int days, String dur, int trip, String extra) {
        // Values are concatenated without escaping, so arguments must not contain quotes. extra is
        // inserted before the closing brace and must start with a comma, or be empty.
        return "{\"id\":\"" + id + "\",\"code\":\"C" + id + "\",\"driver_name\":\"" + driver + "\",\"startdate\":\"" + date
                + "\",\"starttime\":\"10:00:00\",\"enddate\":\"" + date + "\",\"endtime\":\"12:00:00\",\"days\":" + days
                + ",\"dur\":\"" + dur + "\",\"trip_type\":" + trip + ",\"car_type\":1,\"loc\":\"L\",\"lat\":1,\"long\":2,"
                + "\"mobile\":\"\",\"rating\":4,\"insurance\":false" + extra + "}";
    }
}
