/*
 * Drives the sign-in flow, whose steps are fragments swapped into frameLayout1. It runs from the
 * phone step to the OTP step, then either to name and password sign-up for a new number or to
 * password login for a known one. setUp resets the activity's static fields, builds the activity
 * and taps book-now, so every test starts on the phone step. Helpers type into fields, tap
 * buttons, read field errors, find the current fragment, detect the busy overlay and read the
 * newest code from the SMS outbox log.
 */
package com.garnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * As the tests below expect, KNOWN leads to the OTP-then-password login steps and NEW leads to
     * the OTP-then-name-and-password sign-up steps.
     */
    private static final String KNOWN = "9876543210", NEW = "9000000001";
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // These static fields outlive an activity instance, so they are reset before each test
        // builds a new one.
        LoginActivity.phoneNumber = LoginActivity.firstName = LoginActivity.lastName = LoginActivity.password = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.bookNow) != null));
        click(R.id.bookNow);
        assertTrue(Host.waitFor(() -> current() instanceof PhoneNumberFragment));
    }

    @Test
    public void phoneNumberNeedsTenDigitsStartingSixToNine() {
        assertEquals("Please enter 10 digit phone number", phoneError("98765"));
        assertEquals("Number cannot start with 5", phoneError("5876543210"));
    }

    @Test
    public void aServerErrorOrABodyThatIsNotJsonStaysOnThePhoneStep() throws Exception {
        // Each row holds the status and body given to the fail endpoint, then the toast the app
        // must show. For example, a 200 with the body "oops" must show the login error.
        String[][] cases = {{"500", "{}", "Server could not be reached\nError code 500"}, {"200", "oops", "Error logging in"}};
        for (String[] failure : cases) {
            Host.post("https://www.rideapp.example/stub/fail", "status=" + failure[0] + "&body=" + failure[1], null);
            type(R.id.phoneNumber, KNOWN);
            click(R.id.continue1);
            // The wait needs both the toast and the overlay gone, so the step check doesn't run
            // while the request is still in flight.
            assertTrue(Host.waitFor(() -> failure[2].equals(ShadowToast.getTextOfLatestToast()) && !busy()));
            assertTrue(current() instanceof PhoneNumberFragment);
        }
    }

    @Test
    public void otpStepShowsAnErrorForAnEmptyOrWrongCode() throws Exception {
        String code = otpStep(KNOWN, OtpFragment.class);
        assertEquals("Please enter the code", otpError(""));
        // The wrong code is chosen so it can never equal the real one: 111111 when the real code
        // is 000000, otherwise 000000.
        assertEquals("Wrong code", otpError(code.equals("000000") ? "111111" : "000000"));
        assertEquals(OtpFragment.class, current().getClass());
    }

    @Test
    public void newNumberSignsUpAndGoesHome() throws Exception {
        type(R.id.otp, otpStep(NEW, OtpRegisterFragment.class));
        click(R.id.verify);
        assertTrue(Host.waitFor(() -> current() instanceof NameFragment));
        // Each pair leaves one or both names empty, and only an empty field must show its error.
        // For example, the first pair expects an error on first and null on last. The errors are
        // then cleared so a stale one can't pass the next round.
        for (String[] names : new String[][]{{"", "Das"}, {"Mira", ""}, {"", ""}}) {
            type(R.id.first, names[0]);
            type(R.id.last, names[1]);
            click(R.id.continue4);
            // The condition holds at once, so the call is made only for what it does before
            // checking; its result is ignored.
            Host.waitFor(() -> true);
            assertEquals(names[0].isEmpty() ? "First name required" : null, error(R.id.first));
            assertEquals(names[1].isEmpty() ? "Last name required" : null, error(R.id.last));
            ((EditText) activity.findViewById(R.id.first)).setError(null);
            ((EditText) activity.findViewById(R.id.last)).setError(null);
            assertTrue(current() instanceof NameFragment);
        }
        type(R.id.first, "Mira");
        type(R.id.last, "Das");
        click(R.id.continue4);
        assertTrue(Host.waitFor(() -> current() instanceof PasswordRegisterFragment));
        // Five characters is one short of the six-character minimum, so the step refuses it
        // without a request and busy stays false.
        type(R.id.password2, "12345");
        click(R.id.continue6);
        assertEquals("Please enter at least 6 characters", error(R.id.password2));
        assertFalse(busy());
        type(R.id.password2, "mira2024");
        // The valid password is sent while the queue is held, and the user backs out before the
        // answer. The account must still be saved and home reached.
        leaveBeforeTheAnswer(R.id.continue6);
        assertWentHome();
        assertEquals("Mira", SharedPrefManager.getInstance(activity).getUser().getfName());
        assertEquals(NEW, SharedPrefManager.getInstance(activity).getUser().getPhone());
    }

    @Test
    public void knownNumberLogsInWithItsPasswordOnly() throws Exception {
        type(R.id.otp, otpStep(KNOWN, OtpFragment.class));
        click(R.id.verify);
        assertTrue(Host.waitFor(() -> current() instanceof PasswordFragment));
        type(R.id.password1, "12345");
        click(R.id.continue2);
        assertEquals("Please enter at least 6 characters", error(R.id.password1));
        assertFalse(busy());
        type(R.id.password1, "wrong-password");
        click(R.id.continue2);
        // A wrong password shows a toast and leaves no stored login.
        assertTrue(Host.waitFor(() -> "Wrong phone no. or password".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
        type(R.id.password1, "secret123");
        leaveBeforeTheAnswer(R.id.continue2);
        assertWentHome();
        SharedPrefManager prefs = SharedPrefManager.getInstance(activity);
        assertEquals("Asha", prefs.getUser().getfName());
        assertEquals(1, prefs.getUser().getId());
        // A successful login stores both cookies, clears the first-login flag and stamps the
        // rating prompt date. The static password is null afterwards.
        assertNotNull(prefs.getLogin().getAccessCookie());
        assertNotNull(prefs.getLogin().getCsrfAccessCookie());
        assertFalse(prefs.getFirstLogin());
        assertTrue(activity.getSharedPreferences("garnevio_prefs", 0).getLong("rating_last_shown_date", 0) > 0);
        assertNull(LoginActivity.password);
    }

    /**
     * Returns the fragment now in frameLayout1, where every step of the flow is shown.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error as a String, or null when none is set, so it can be compared with
     * a literal.
     */
    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps the button, and the user leaves the step before the backend's answer comes. */
    private void leaveBeforeTheAnswer(int button) {
        // The listener records that the request reached the queue. Stopping the queue holds that
        // request, so the back press happens before any answer.
        RequestQueue queue = LoginActivity.requestQueue;
        AtomicBoolean queued = new AtomicBoolean();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.set(true);
            }
        });
        queue.stop();
        click(button);
        assertTrue(Host.waitFor(queued::get));
        // After the back press, two seconds of main-looper time pass with the step gone. Then
        // start releases the held request, so its answer arrives after the user left.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        queue.start();
    }

    /** The busy overlay that AnimationProgressBar lays over the screen while a request runs. */
    private boolean busy() {
        // Looks the overlay up by its tag in the content view; null means no request is running.
        return activity.findViewById(android.R.id.content).findViewWithTag("AnimationProgressBar") != null;
    }

    /** A refused number sets the field's error, starts no request and stays on the step. */
    private String phoneError(String number) {
        type(R.id.phoneNumber, number);
        click(R.id.continue1);
        // Lets pending work run before the checks. A refused number must leave no overlay and stay
        // on the phone step.
        Host.waitFor(() -> true);
        assertFalse(busy());
        assertTrue(current() instanceof PhoneNumberFragment);
        return error(R.id.phoneNumber);
    }

    private String otpError(String code) {
        type(R.id.otp, code);
        click(R.id.verify);
        // The wait ends once the field shows an error and the overlay is gone. The error is then
        // cleared so the next call reads only its own.
        assertTrue(Host.waitFor(() -> error(R.id.otp) != null && !busy()));
        String error = error(R.id.otp);
        ((EditText) activity.findViewById(R.id.otp)).setError(null);
        return error;
    }

    /** Enters the number, waits for the OTP step it leads to and returns the code from the SMS outbox. */
    private String otpStep(String number, Class<? extends Fragment> step) throws Exception {
        // Outbox lines are counted first, so the wait needs a new SMS rather than one left from an
        // earlier step.
        int sent = outbox().length;
        type(R.id.phoneNumber, number);
        click(R.id.continue1);
        assertTrue(Host.waitFor(() -> step.equals(current().getClass()) && outbox().length > sent && !busy()));
        // The last line is the newest. It splits on a space into the destination and the code, so
        // "+919876543210 123456" gives line[1] = "123456".
        String[] line = outbox()[outbox().length - 1].split(" ");
        assertEquals("+91" + number, line[0]);
        return line[1];
    }

    private static String[] outbox() {
        try {
            // The path is relative to the working directory, and a read failure fails the test.
            return Files.readAllLines(Paths.get("target/stubs/sms-outbox.log")).toArray(new String[0]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void assertWentHome() {
        // The wait ends when an activity start is recorded. That start must be CustomerActivity,
        // the login activity must be finishing, and a login must be stored.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(SharedPrefManager.getInstance(activity).isLoggedIn());
    }
}
