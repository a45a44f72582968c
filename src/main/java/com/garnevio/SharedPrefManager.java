/*
 * Reads and writes one private SharedPreferences file, keyed by the constants below, through a
 * lazily created singleton that holds the application context. userLogin writes the user's fields
 * and both cookie values in one apply(). getUser and getLogin rebuild a User and a LoginCookies
 * from those values, and isLoggedIn only checks whether a phone is stored. Each remaining getter
 * and setter covers one setting and gives a default when it is unset. Every write uses apply(),
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.garnevio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One instance per process over the app's SharedPreferences: the logged-in user, the login
 * cookies and the user's settings.
 */
class SharedPrefManager {
    /**
     * Changing this name or any key below makes values already stored on devices unreadable to
     * this class.
     */
    private static final String PREF_NAME = "garnevio_prefs";
    private static final String KEY_FNAME = "fname";
    private static final String KEY_LNAME = "lname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ID = "id";
    private static final String KEY_ACCESS = "access_cookie";
    private static final String KEY_CSRF = "csrf_cookie";
    private static final String KEY_PAYMENT = "default_payment_method";
    private static final String KEY_EMERGENCY = "emergency_no";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_RATING_DATE = "rating_last_shown_date";
    private static final String KEY_RATING_INFO = "rating_info";

    /**
     * Built once on first use and kept for the life of the process.
     */
    private static SharedPrefManager instance;
    private final SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at first use cannot build two instances. Only the
     * application context is kept, so no activity is held by the singleton.
     */
    static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null)
            instance = new SharedPrefManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Stores the user and the cookies; also called after a profile edit to save the changed user.
     */
    void userLogin(User user, LoginCookies loginCookies) {
        // All seven values go into one editor and are applied together. putString with null
        // removes that key, so saving a user whose phone is null makes isLoggedIn false
        // afterwards.
        prefs.edit()
                .putString(KEY_FNAME, user.getfName())
                .putString(KEY_LNAME, user.getlName())
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_PHONE, user.getPhone())
                .putInt(KEY_ID, user.getId())
                .putString(KEY_ACCESS, loginCookies.getAccessCookie())
                .putString(KEY_CSRF, loginCookies.getCsrfAccessCookie())
                .apply();
    }

    boolean isLoggedIn() {
        // Only the phone is checked; the names, email, id and cookies may be missing while this
        // still returns true.
        return prefs.getString(KEY_PHONE, null) != null;
    }

    User getUser() {
        // Unset strings come back null and an unset id comes back 0.
        return new User(prefs.getString(KEY_FNAME, null), prefs.getString(KEY_LNAME, null),
                prefs.getString(KEY_EMAIL, null), prefs.getString(KEY_PHONE, null),
                prefs.getInt(KEY_ID, 0));
    }

    LoginCookies getLogin() {
        // Either token is null if it was never stored.
        return new LoginCookies(prefs.getString(KEY_ACCESS, null), prefs.getString(KEY_CSRF, null));
    }

    // 0 = cash, 1 = credits
    int getKeyDefaultPaymentMethod() {
        // Defaults to the cash constant until a method is set.
        return prefs.getInt(KEY_PAYMENT, Constants.PAYMENT_TYPE_CASH);
    }

    void setKeyDefaultPaymentMethod(int paymentMethod) {
        prefs.edit().putInt(KEY_PAYMENT, paymentMethod).apply();
    }

    // "None" when no number is stored
    String getKeyEmergencyNo() {
        return prefs.getString(KEY_EMERGENCY, "None");
    }

    void setKeyEmergencyNo(String emergencyNo) {
        prefs.edit().putString(KEY_EMERGENCY, emergencyNo).apply();
    }

    boolean getFirstLogin() {
        // True until setKeyFirstLogin stores false; no method here sets it back to true.
        return prefs.getBoolean(KEY_FIRST_LOGIN, true);
    }

    void setKeyFirstLogin() {
        prefs.edit().putBoolean(KEY_FIRST_LOGIN, false).apply();
    }

    /**
     * Stored exactly as given; no unit is checked here.
     */
    void setKeyRatingLastShownDate(long date) {
        prefs.edit().putLong(KEY_RATING_DATE, date).apply();
    }

    int getRatingInfo() {
        // Returns 0 until setKeyRatingInfo has stored a value.
        return prefs.getInt(KEY_RATING_INFO, 0);
    }

    void setKeyRatingInfo(int ratingInfo) {
        prefs.edit().putInt(KEY_RATING_INFO, ratingInfo).apply();
    }
}
