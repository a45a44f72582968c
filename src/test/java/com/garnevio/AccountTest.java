/*
 * Robolectric tests that drive the account screens against Host; each setUp starts Host and logs
 * in as the customer Asha. Each test builds real activities and clicks their views. It waits with
 * Host.waitFor for replies, then asserts on views, toasts, dialogs, started intents and
 * SharedPrefManager values. Some checks go back to the backend through Host.post, for example
 * logging in again to confirm that profile edits were saved there. The private helpers at the end
 * wrap shared steps: reading the balance label, catching the next toast, opening and filling
 * profile edit fragments, scanning logs and the view tree, and counting Volley dispatcher threads.
 */
package com.garnevio;

import static com.garnevio.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.freshchat.consumer.sdk.Freshchat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpCookie;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application context, which is the one SharedPrefManager keeps, so prefs() reads the same
     * store the activities write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so screens that read the stored user and cookies in
        // onCreate find them.
        Host.start();
        Host.login();
    }

    @Test
    public void homeMenuRowsDoWhatMenuAdapterSays() {
        CustomerActivity home = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertEquals("Hi Asha", ((Toolbar) home.findViewById(R.id.toolbar)).getSubtitle().toString());
        RecyclerView menu = home.findViewById(R.id.menuList);
        // Rows are read by index only after all six are laid out as children.
        assertTrue(Host.waitFor(() -> menu.getChildCount() == 6));
        String[] labels = {"Bookings", "Payments", "Support", "Refer", "Settings", "D4M Care"};
        int[] icons = {R.drawable.bookings_icon, R.drawable.payments_icon, R.drawable.support_icon,
                R.drawable.refer_icon, R.drawable.settings_icon, R.drawable.insurance_icon};
        // Null for rows 2 and 3, which start no activity of their own: Support opens a Freshchat
        // screen and Refer opens a share chooser.
        Class<?>[] screens = {BookingActivity.class, PaymentActivity.class, null, null,
                AccountSettingsActivity.class, InsuranceActivity.class};
        for (int i = 0; i < 6; i++) {
            View row = menu.getChildAt(i);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.menuText)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.menuImage)).getDrawable()).getCreatedFromResId());
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each row's check sees only
            // the intent that its own click started.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (i == 2) {
                assertNull(next);
                assertEquals("faqs", Freshchat.lastScreen);
                assertEquals("General", Freshchat.getInstance(app).userProperties.get("bookingID"));
            } else if (i == 3) {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.garnevio.com/download"));
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void paymentsShowTheBalanceAndCashAndCreditSetTheDefault() {
        // Credits are made the default first, so the check marks on both buttons can be verified
        // below.
        prefs().setKeyDefaultPaymentMethod(1);
        ActivityController<PaymentActivity> payments = Robolectric.buildActivity(PaymentActivity.class).setup();
        PaymentActivity pay = payments.get();
        waitBalance(pay, "500.00");
        long dispatchers = volleyThreads();
        // Each resume reloads the balance. If a resume built a new RequestQueue, it would start
        // more NetworkDispatcher threads and raise the count.
        payments.pause().resume().pause().resume();
        assertTrue("each resume reloads on the app's one queue", volleyThreads() <= dispatchers);
        // Index 2 is the end drawable. Only the default method's button carries it, here the
        // credit button.
        assertNull(((Button) pay.findViewById(R.id.btn_cash)).getCompoundDrawables()[2]);
        assertTrue(((Button) pay.findViewById(R.id.btn_credit)).getCompoundDrawables()[2] != null);

        pay.findViewById(R.id.btn_cash).performClick();
        // CashActivity is built from the intent PaymentActivity started, so it gets the same
        // extras the real click sends.
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        Button setCash = cash.findViewById(R.id.btn_cash);
        assertEquals("Set as Default", setCash.getText().toString());
        setCash.performClick();
        assertEquals(0, prefs().getKeyDefaultPaymentMethod());
        assertEquals("Selected as Default", setCash.getText().toString());
        // After becoming the default, the button is disabled and relabelled, so it cannot be
        // pressed again.
        assertFalse(setCash.isEnabled());

        pay.findViewById(R.id.btn_credit).performClick();
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("\u20b9 500.00", text(credit, R.id.balance));
        assertEquals("9876543210", text(credit, R.id.phoneNumber));
        assertTrue(credit.findViewById(R.id.btn_default).isEnabled());
        credit.findViewById(R.id.btn_default).performClick();
        assertEquals(1, prefs().getKeyDefaultPaymentMethod());
    }

    @Test
    public void selectModeReturnsThePaymentTypeAndRefusesCreditsAtZeroBalance() throws Exception {
        // isSelectPayment turns PaymentActivity into a picker. A tap returns paymentType as the
        // result, finishes, and also stores that method as the default.
        Intent select = new Intent(app, PaymentActivity.class).putExtra("isSelectPayment", true);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, select).setup().get();
        waitBalance(pay, "500.00");
        pay.findViewById(R.id.btn_credit).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(1, shadowOf(pay).getResultIntent().getIntExtra("paymentType", -1));
        assertEquals(1, prefs().getKeyDefaultPaymentMethod());

        PaymentActivity cash = Robolectric.buildActivity(PaymentActivity.class, select).setup().get();
        cash.findViewById(R.id.btn_cash).performClick();
        assertTrue(cash.isFinishing());
        assertEquals(0, shadowOf(cash).getResultIntent().getIntExtra("paymentType", -1));
        assertEquals(0, prefs().getKeyDefaultPaymentMethod());

        // Registers and logs in a second customer with no credits and stores that login, so the
        // next PaymentActivity loads a zero balance.
        Host.post("https://www.rideapp.example/api/register_cust", "fname=Ben&lname=Sen&email=&mobile=9000000001&pwd=secret456", null);
        List<HttpCookie> cookies = new ArrayList<>();
        Host.post("https://www.rideapp.example/token/login", "mobile=9000000001&pwd=secret456&remember=1", cookies);
        prefs().userLogin(new User("Ben", "Sen", "E-Mail Unspecified", "9000000001", 2), new LoginCookies(cookies));
        PaymentActivity poor = Robolectric.buildActivity(PaymentActivity.class, select).setup().get();
        waitBalance(poor, "0.00");
        poor.findViewById(R.id.btn_credit).performClick();
        // At "0.00", choosing credits shows a dialog instead of returning. The default stays 0
        // from the cash pick above.
        assertEquals("Low credit balance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(poor.isFinishing());
        assertEquals(0, prefs().getKeyDefaultPaymentMethod());
    }

    @Test
    public void addCreditAsksForAnEmailFirst() {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        pay.findViewById(R.id.btn_add_credit).performClick();
        // With a real email stored, Add Credit opens AddCreditActivity straight away.
        assertEquals(AddCreditActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // Stores the placeholder email while keeping the same cookies; the next tap must ask for
        // an email instead of opening the payment screen.
        prefs().userLogin(new User("Asha", "Roy", "E-Mail Unspecified", "9876543210", 1), prefs().getLogin());
        pay.findViewById(R.id.btn_add_credit).performClick();
        assertNull(shadowOf(pay).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update E-mail", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addCreditPaysThroughRazorpayThenTheBalanceGrows() {
        AddCreditActivity add = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        View payButton = add.findViewById(R.id.btn_pay);
        // An empty amount only toasts, so no Checkout intent is started.
        assertEquals("Please enter an amount", toastAfter(payButton::performClick));
        assertNull(shadowOf(add).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.amount)).setText("250");
        payButton.performClick();
        // Lets checkout.open start Razorpay's activity before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(add).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        String options = checkout.getStringExtra("OPTIONS");
        // 250 rupees becomes 25000 paise, and the prefill carries the stored email.
        assertTrue(options, options.contains("\"amount\":25000") && options.contains("asha@example.com"));
        // Calls Checkout's callbacks directly. An error toasts the message and keeps the screen
        // open.
        add.onPaymentError(0, "cancelled");
        assertEquals("Payment failed: cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.onPaymentSuccess("pay_test");
        // Waits for the credits POST to return success, which finishes the activity.
        assertTrue(Host.waitFor(add::isFinishing));
        assertEquals("Credits added", ShadowToast.getTextOfLatestToast());

        // 500 + 250 = 750. The passbook now has four entries, with the 250 credit first.
        waitBalance(Robolectric.buildActivity(PaymentActivity.class).setup().get(), "750.00");
        PassbookActivity book = Robolectric.buildActivity(PassbookActivity.class).setup().get();
        RecyclerView list = book.findViewById(R.id.transList);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0));
        assertEquals("\u20b9 750.00", text(book, R.id.currentBalance));
        View newest = list.getChildAt(0);
        assertEquals("\u20b9 250.00", ((TextView) newest.findViewById(R.id.transAmount)).getText().toString());
        assertEquals("Credits added", ((TextView) newest.findViewById(R.id.transText)).getText().toString());
    }

    @Test
    public void passbookListsTransactionsNewestFirstWithTheBalance() {
        PassbookActivity book = Robolectric.buildActivity(PassbookActivity.class).setup().get();
        RecyclerView list = book.findViewById(R.id.transList);
        // Three rows are expected before any row is read.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3));
        assertEquals("\u20b9 500.00", text(book, R.id.currentBalance));
        assertFalse(book.findViewById(R.id.noTransText).isShown());
        String[] texts = {"Referral bonus", "Paid for trip GV1004", "Credits added"};
        // The three amounts sum to the balance: 150 - 250 + 600 = 500.
        String[] amounts = {"\u20b9 150.00", "\u20b9 -250.00", "\u20b9 600.00"};
        // "9999" sorts after the first time string. Each later time must sort strictly before the
        // row above it, so newest-first order is checked as text.
        String last = "9999";
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.transText)).getText().toString());
            assertEquals(amounts[i], ((TextView) row.findViewById(R.id.transAmount)).getText().toString());
            String time = ((TextView) row.findViewById(R.id.transTime)).getText().toString();
            assertTrue(time.compareTo(last) < 0);
            last = time;
        }
    }

    @Test
    public void profileEditsSaveOnTheBackendAndLocally() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha", text(p, R.id.firstName));
        assertEquals("Roy", text(p, R.id.lastName));
        assertEquals("asha@example.com", text(p, R.id.email));
        assertEquals("9876543210", text(p, R.id.phoneNumber));
        // The password is never shown, only a fixed mask.
        assertEquals("*******", text(p, R.id.password));

        assertEquals("First name changed", save(open(p, R.id.btn_editFirstName), R.id.save, R.id.first, "Anita"));
        assertEquals("Last name changed", save(open(p, R.id.btn_editLastName), R.id.save, R.id.last, "Sen"));
        assertEquals("E-Mail changed", save(open(p, R.id.btn_editEmail), R.id.save, R.id.email, "anita@example.com"));
        // The password fragment saves with continue4 and needs both the old and the new password.
        assertEquals("Password changed", save(open(p, R.id.btn_editPassword), R.id.continue4,
                R.id.passwordOld, "secret123", R.id.password, "newpass1"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the last save, no edit fragment is left on the back stack.
        assertEquals(0, ProfileActivity.fragmentManager.getBackStackEntryCount());

        assertEquals("Anita", text(p, R.id.firstName));
        assertEquals("Sen", text(p, R.id.lastName));
        assertEquals("anita@example.com", text(p, R.id.email));
        User user = prefs().getUser();
        assertEquals("Anita Sen anita@example.com", user.getfName() + " " + user.getlName() + " " + user.getEmail());
        // A fresh login with the new password returns the edited names and email, so the backend
        // stored both the password and the profile changes.
        String login = Host.post("https://www.rideapp.example/token/login", "mobile=9876543210&pwd=newpass1&remember=1", null);
        assertTrue(login, login.contains("\"user_fname\":\"Anita\",\"user_lname\":\"Sen\",\"user_email\":\"anita@example.com\""));
    }

    @Test
    public void profileEditsRejectBadInput() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With no field typed in, save hits the empty-input checks.
        assertEquals("Enter new name first", save(open(p, R.id.btn_editFirstName), R.id.save));
        assertEquals("Enter new name first", save(open(p, R.id.btn_editLastName), R.id.save));
        View email = open(p, R.id.btn_editEmail);
        assertEquals("Enter new email first", save(email, R.id.save));
        assertEquals("Invalid email", save(email, R.id.save, R.id.email, "asha.example.com"));
        View pwd = open(p, R.id.btn_editPassword);
        assertEquals("Old Password must have at least 6 characters", save(pwd, R.id.continue4, R.id.passwordOld, "12345", R.id.password, "newpass1"));
        assertEquals("New Password must have at least 6 characters", save(pwd, R.id.continue4, R.id.passwordOld, "secret123", R.id.password, "12345"));
        // "secret12" passes the six-character check, so this rejection comes from the wrong old
        // password.
        assertEquals("Incorrect password", save(pwd, R.id.continue4, R.id.passwordOld, "secret12", R.id.password, "newpass1"));

        // None of the rejected edits changed the stored user or the backend's record.
        assertEquals("Asha asha@example.com", prefs().getUser().getfName() + " " + prefs().getUser().getEmail());
        String login = Host.post("https://www.rideapp.example/token/login", "mobile=9876543210&pwd=secret123&remember=1", null);
        assertTrue(login, login.contains("\"user_fname\":\"Asha\",\"user_lname\":\"Roy\",\"user_email\":\"asha@example.com\""));
    }

    @Test
    public void emergencyShowsTheNumberAndSetsOnlyTenDigits() {
        // Only created, so the hint is checked before resume loads the number from the backend.
        ActivityController<EmergencyActivity> c = Robolectric.buildActivity(EmergencyActivity.class).create();
        EmergencyActivity e = c.get();
        EditText number = e.findViewById(R.id.phoneNumber);
        assertEquals("Enter number", number.getHint().toString());
        c.start().resume().visible();
        assertTrue(Host.waitFor(() -> "9123456789".equals(String.valueOf(number.getHint()))));

        // Five digits are rejected with a toast, and the stored number keeps its "None" default.
        number.setText("91234");
        assertEquals("10 digits required", toastAfter(e.findViewById(R.id.continue1)::performClick));
        assertFalse(e.isFinishing());
        assertEquals("None", prefs().getKeyEmergencyNo());

        number.setText("9000000001");
        assertEquals("New emergency no. set", toastAfter(e.findViewById(R.id.continue1)::performClick));
        assertTrue(e.isFinishing());
        assertEquals("9000000001", prefs().getKeyEmergencyNo());
        // The backend's reply to the save is logged under the tag Emergency.
        assertTrue(Host.waitFor(() -> logged("{\"success\":1}")));

        EmergencyActivity again = Robolectric.buildActivity(EmergencyActivity.class).create().get();
        // Right after create, the hint already shows the locally stored number, before the backend
        // read is logged.
        assertEquals("9000000001", ((EditText) again.findViewById(R.id.phoneNumber)).getHint().toString());
        assertTrue(Host.waitFor(() -> logged("{\"emergency\":\"9000000001\"}")));
    }

    @Test
    public void settingsReachProfileAndEmergency() {
        AccountSettingsActivity s = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        s.findViewById(R.id.btn_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.btn_emergency).performClick();
        assertEquals(EmergencyActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void d4mCareAndReferScreensShow() {
        Activity care = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        assertTrue(shows(care.getWindow().getDecorView(), "D4M Care: trip insurance"));
        Activity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        assertTrue(shows(refer.getWindow().getDecorView(), "Refer GarneVio to your friends and family."));
    }

    private SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(app);
    }

    /**
     * The credit button shows the balance on a second line, for example "D4M Credits\n₹ 500.00".
     */
    private static void waitBalance(PaymentActivity pay, String amount) {
        Button credit = pay.findViewById(R.id.btn_credit);
        assertTrue(Host.waitFor(() -> credit.getText().toString().equals("D4M Credits\n\u20b9 " + amount)));
    }

    private static String toastAfter(Runnable action) {
        // Counts toasts before the action, so an earlier toast with the same text cannot satisfy
        // the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens one edit fragment of the profile (closing any open one, animations done); its container. */
    private static View open(ProfileActivity p, int button) {
        // Pops any open edit fragment and idles one second so the transition animations finish
        // before the next button is pressed.
        ProfileActivity.fragmentManager.popBackStack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        p.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every edit fragment is found through the shared container profLay.
        return p.findViewById(R.id.profLay);
    }

    /** Types each (field id, text) pair into the fragment, taps save, and returns the toast. */
    private static String save(View fragment, int button, Object... fieldTexts) {
        // Arguments come in pairs of an Integer view id and a String text. With no pairs, save
        // just taps the button.
        for (int i = 0; i < fieldTexts.length; i += 2) {
            ((EditText) fragment.findViewById((Integer) fieldTexts[i])).setText((String) fieldTexts[i + 1]);
        }
        return toastAfter(fragment.findViewById(button)::performClick);
    }

    private static boolean logged(String message) {
        // Matches whole log messages exactly, only under the Emergency tag.
        return ShadowLog.getLogsForTag("Emergency").stream().anyMatch(l -> l.msg.equals(message));
    }

    private static boolean shows(View v, String text) {
        // A matching but hidden TextView gives false here, and the search carries on through its
        // siblings.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads, whose number grows with each RequestQueue
        // started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
