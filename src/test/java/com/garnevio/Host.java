package com.garnevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.freshchat.consumer.sdk.Freshchat;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a phone does it: the backend stand-in is up, and the content providers that
 * the manifest declares are started (Robolectric starts none). Shared by the tests and the launcher.
 */
final class Host {

    /**
     * At most one process per JVM, and it is destroyed at exit.
     */
    private static Process backend;

    private Host() {
    }

    /** Starts the backend stand-in once per JVM (or uses one already listening) and reseeds it. */
    static synchronized void startBackend() throws Exception {
        // A server already listening on port 443 is used as it is, and none is started.
        if (backend == null && !listening()) {
            new File("target/stubs").mkdirs();
            backend = new ProcessBuilder("node", "stubs/backend/server.js")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stubs/backend.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            // Waits up to 100 × 100 ms = 10 s and then goes on even if nothing is listening.
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
        }
        // Runs on every start, so each test begins from the seeded data.
        post("https://www.rideapp.example/stub/reset", "", null);
    }

    /** Posts a form to the backend stand-in; the answer's body, with its cookies put in cookies. */
    static String post(String url, String form, List<HttpCookie> cookies) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (cookies != null) {
            // Headers without Set-Cookie give an empty list, not null.
            for (String header : connection.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
                cookies.addAll(HttpCookie.parse(header));
            }
        }
        // For status 400 and above, getInputStream throws, so the body is read from the error
        // stream.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The seeded customer logs in with the backend, and the app keeps the login as PasswordFragment does. */
    static void login() throws Exception {
        List<HttpCookie> cookies = new ArrayList<>();
        post("https://www.backend-service.example/token/login", "mobile=9876543210&pwd=secret123&remember=1", cookies);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(
                new User("Asha", "Roy", "asha@example.com", "9876543210", 1), new LoginCookies(cookies));
    }

    /** Everything a test starts from: the reseeded backend and a freshly launched application. */
    static void start() throws Exception {
        startBackend();
        startProviders();
        // Clears what the previous test recorded, so that it can't satisfy this test's checks.
        Freshchat.lastScreen = null;
        Freshchat.lastMessage = null;
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Any failure within 200 ms counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts the manifest's providers in this (new) application, as the phone would at launch. */
    static void startProviders() throws Exception {
        // Each test gets a new application, so singletons bound to the previous one are cleared,
        // and Facebook is marked uninitialized so that its provider sets it up again.
        FirebaseApp.clearInstancesForTest();
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        Field topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        topics.setAccessible(true);
        topics.set(null, null);
        Field prefs = SharedPrefManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field queue = ConnectionManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue old = (RequestQueue) queue.get(null);
        if (old != null) {
            // Stopped before being dropped so that its threads end.
            old.stop();
        }
        queue.set(null, null);
        // The authorities match those the manifest declares for these providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.garnevio.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.garnevio.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garnevio.com.squareup.picasso");
    }

    /** The text of the activity's TextView with this id. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, as the phone does, until the condition holds or 10 s have passed. */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper by 50 ms so that posted and delayed work runs; the
            // real sleep below lets network threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
