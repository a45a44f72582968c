/*
 * Robolectric tests of how the app handles trip ratings and messages. PostTripActivity sends a
 * rating to Firestore, the backend and the log. FCMService turns data messages into a notification
 * whose tap target depends on a click code, hands Freshchat messages to Freshchat and forwards new
 * tokens. In-app message listeners log impressions and clicks. Helpers build the rating screen for
 * booking 103, build remote messages from key-value pairs, read notification 14 and its last saved
 * intent, and fetch booking 103 back from the backend with the stored login cookies.
 */
package com.garnevio;

import static com.garnevio.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.RemoteMessage;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ratingATripPostsTheRatingTheCommentAndTheSlackNote() throws Exception {
        Host.login();
        PostTripActivity activity = rate();
        assertEquals("Ravi Kumar", text(activity, R.id.txtDriverName));
        // The extras come back formatted: 185 minutes reads 3 Hrs 5 Mins, and 595.0 gets a rupee
        // sign and two decimals.
        assertEquals("3 Hrs 5 Mins", text(activity, R.id.duration));
        assertEquals("₹ 595.00", text(activity, R.id.amount));
        ((MaterialRatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        // Four stars give the positive prompt. Three stars and one star give the two other prompts
        // checked in the next test.
        assertEquals("What impressed you?", text(activity, R.id.promptText));
        activity.findViewById(R.id.drivingButton).performClick();
        activity.findViewById(R.id.pricingButton).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());

        // The comment is stored under the booking id in document 1 of customer_comments, as the
        // prompt followed by each chosen chip, joined by commas.
        Map<?, ?> comment = (Map<?, ?>) comments().getData().get("103");
        assertEquals("What impressed you?,Driving,Pricing", comment.get("comment"));
        assertEquals("9876543210", comment.get("phone"));
        // This is the note expected in the backend log. The booking id is in asterisks, the prompt
        // follows a newline escape, and the chips are joined by commas and spaces.
        String slack = "SLACK \"Customer comment for Book ID *103*\\nWhat impressed you? Driving, Pricing\"";
        // The log entry and the backend note arrive after the activity finishes, so the test waits
        // for both. The stored rating info must then be 1.
        assertTrue(Host.waitFor(() -> logged("TripRate", "\"app_rate\":1") && backendLog().contains(slack)));
        assertEquals(1, SharedPrefManager.getInstance(app).getRatingInfo());
        // The backend's copy of booking 103 has the star count and only the chips, without the
        // prompt.
        JSONObject booking = booking103();
        assertEquals(4, booking.getInt("user_rating"));
        assertEquals("Driving,Pricing", booking.getString("user_comment"));
    }

    @Test
    public void lowRatingsNeedAChipAndNoStarsDoesNothing() throws Exception {
        Host.login();
        // A trip_stopped entry for 103 is written first, so the test can show that only a sent
        // rating removes it.
        DocumentReference stopped = FirebaseFirestore.getInstance().collection("trip_stopped").document("1");
        stopped.set(Map.of("103", "stopped"), SetOptions.merge());
        PostTripActivity activity = rate();
        MaterialRatingBar stars = activity.findViewById(R.id.ratingBar);

        // With no stars set, done does nothing: no toast appears and the screen stays open.
        activity.findViewById(R.id.btn_done).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        stars.setRating(3);
        assertEquals("What could have been improved?", text(activity, R.id.promptText));
        activity.findViewById(R.id.btn_done).performClick();
        // At three stars with no chip chosen, done shows a toast and keeps the screen open.
        assertEquals("Please Select Options!", ShadowToast.getTextOfLatestToast());
        stars.setRating(1);
        assertEquals("What went wrong?", text(activity, R.id.promptText));
        // Tapping the chip twice selects and then unselects it. Done therefore finds no chip
        // again, which makes a second toast.
        activity.findViewById(R.id.carHandlingButton).performClick();
        activity.findViewById(R.id.carHandlingButton).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // The trip_stopped entry survives the refused attempts.
        assertNotNull(stopped.getData());

        activity.findViewById(R.id.navigationButton).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertNull(stopped.getData());
        // Only Navigation is in the comment, which confirms that the twice-tapped chip counts as
        // unselected.
        assertEquals("What went wrong?,Navigation", ((Map<?, ?>) comments().getData().get("103")).get("comment"));
        String slack = "SLACK \"Customer comment for Book ID *103*\\nWhat went wrong? Navigation\"";
        assertTrue(Host.waitFor(() -> logged("TripRate", "\"app_rate\":0") && backendLog().contains(slack)));
        assertEquals("Navigation", booking103().getString("user_comment"));
    }

    @Test
    public void aDataMessageBuildsTheNotification() {
        // The data keys title, smallText and bigText become the notification's title, text and big
        // text.
        Notification notification = push("title", "Weekend offer", "smallText", "20% off", "bigText", "20% off all trips");
        assertEquals("Weekend offer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20% off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("20% off all trips", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The tap opens a stack of intents. Here the first and the last must both be
        // CustomerActivity.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(CustomerActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(CustomerActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void eachClickTargetOpensItsScreen() {
        // Click codes 1 to 5 index this array at click - 1, so click 3 must open
        // AccountSettingsActivity.
        Class<?>[] screens = {CustomerActivity.class, BookingActivity.class, AccountSettingsActivity.class,
                PaymentActivity.class, EmergencyActivity.class};
        for (int click = 1; click <= 5; click++) {
            assertEquals(screens[click - 1].getName(), target(push("click", String.valueOf(click))).getComponent().getClassName());
        }
        // Code 0 with a url opens that url in a VIEW intent. Code 0 without a url, and an unknown
        // code such as 9, fall back to CustomerActivity.
        Intent web = target(push("click", "0", "url", "https://www.garnevio.com/offers"));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.garnevio.com/offers", web.getDataString());
        assertEquals(CustomerActivity.class.getName(), target(push("click", "0")).getComponent().getClassName());
        assertEquals(CustomerActivity.class.getName(), target(push("click", "9")).getComponent().getClassName());
    }

    @Test
    public void aFreshchatMessageGoesToFreshchat() {
        // A message whose source is freshchat reaches Freshchat as the same object. The app's logo
        // becomes the small icon, and no notification of the app's own is posted.
        RemoteMessage message = message("source", "freshchat", "body", "Hello");
        service().onMessageReceived(message);
        assertSame(message, Freshchat.lastMessage);
        assertEquals(R.drawable.ic_d4m_logo, Freshchat.getInstance(app).notificationConfig.smallIcon);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aNewTokenIsSentOnlyWhenLoggedIn() throws Exception {
        Freshchat chat = Freshchat.getInstance(app);
        // The token is cleared first, so the null check after the logged-out call shows that
        // nothing was passed on.
        chat.pushToken = null;
        FCMService fcm = service();
        fcm.onNewToken("token-out");
        assertNull(chat.pushToken);
        Host.login();
        fcm.onNewToken("token-in");
        assertEquals("token-in", chat.pushToken);
        // The logged-in token also reaches the backend, shown by a newToken log with success 1.
        assertTrue(Host.waitFor(() -> logged("newToken", "\"success\":1")));
    }

    @Test
    public void inAppMessageListenersLogAndIgnoreTestCampaigns() {
        FirebaseInAppMessaging messaging = FirebaseInAppMessaging.getInstance();
        // The CampaignMetadata flag marks a test campaign. Clicks with a false flag or with no
        // metadata are logged under URL; the test campaign's click is not.
        messaging.display(new InAppMessage(new CampaignMetadata(false)));
        assertFalse(ShadowLog.getLogsForTag("Impression").isEmpty());
        messaging.click(new InAppMessage(new CampaignMetadata(false)), new Action("https://www.garnevio.com/offer"));
        messaging.click(new InAppMessage(null), new Action("https://www.garnevio.com/plain"));
        messaging.click(new InAppMessage(new CampaignMetadata(true)), new Action("https://www.garnevio.com/test"));
        assertTrue(logged("URL", "https://www.garnevio.com/offer"));
        assertTrue(logged("URL", "https://www.garnevio.com/plain"));
        assertFalse(logged("URL", "https://www.garnevio.com/test"));
        // By this point Freshchat's image loader must be the app's FreshChatCustomImageLoader.
        assertTrue(Freshchat.imageLoader instanceof FreshChatCustomImageLoader);
    }

    private PostTripActivity rate() {
        // The duration 185 is in minutes and 595.0 is the price. The first test reads both back
        // formatted.
        Intent intent = new Intent(app, PostTripActivity.class).putExtra("id", "103").putExtra("name", "Ravi Kumar")
                .putExtra("duration", 185).putExtra("price", 595.0).putExtra("picUrl", "driver.png");
        return Robolectric.buildActivity(PostTripActivity.class, intent).setup().get();
    }

    private static DocumentReference comments() {
        return FirebaseFirestore.getInstance().collection("customer_comments").document("1");
    }

    private static boolean logged(String tag, String text) {
        // True when any log line under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static String backendLog() {
        try {
            // A read failure, for example when the log does not exist yet, gives an empty string,
            // so waits keep polling instead of failing.
            return Files.readString(Paths.get("target/stubs/backend.log"));
        } catch (Exception e) {
            return "";
        }
    }

    // Booking 103 as the backend keeps it, read with the stored login.
    private JSONObject booking103() throws Exception {
        // Sends the stored cookies as bearer token and CSRF header. Returns null when no ride has
        // the id 103.
        LoginCookies login = SharedPrefManager.getInstance(app).getLogin();
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.rideapp.example/api/user/past_ride").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + login.getAccessCookie());
        connection.setRequestProperty("X-CSRF-Token", login.getCsrfAccessCookie());
        // The rides are the data array of the JSON body, matched by string id.
        JSONArray rides = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        for (int i = 0; i < rides.length(); i++) {
            if ("103".equals(rides.getJSONObject(i).getString("id")))
                return rides.getJSONObject(i);
        }
        return null;
    }

    private FCMService service() {
        return Robolectric.buildService(FCMService.class).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage message(String... data) {
        // The sender id is only needed to build the message. data holds pairs of a key then its
        // value, so its length must be even.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@gcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2)
            builder.addData(data[i], data[i + 1]);
        return builder.build();
    }

    private Notification push(String... data) {
        service().onMessageReceived(message(data));
        // Delivers the message to a freshly created service and reads the notification posted with
        // id 14.
        return shadowOf(notifications()).getNotification(14);
    }

    private static Intent target(Notification notification) {
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the screen the tap ends on.
        return opened[opened.length - 1];
    }
}
