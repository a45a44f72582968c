package com.garnevio;

import java.net.HttpCookie;
import java.util.List;

/**
 * The access and CSRF tokens set by the login response; every authenticated request sends them.
 */
class LoginCookies {
    private String accessCookie, csrfAccessCookie;

    /**
     * Cookies with other names are ignored. A missing cookie leaves its field null, and a repeated
     * name keeps the last value.
     */
    LoginCookies(List<HttpCookie> cookies) {
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals("access_token_cookie"))
                accessCookie = cookie.getValue();
            else if (cookie.getName().equals("csrf_access_token"))
                csrfAccessCookie = cookie.getValue();
        }
    }

    // Rebuilds stored cookies (SharedPrefManager).
    LoginCookies(String accessCookie, String csrfAccessCookie) {
        this.accessCookie = accessCookie;
        this.csrfAccessCookie = csrfAccessCookie;
    }

    String getAccessCookie() {
        return accessCookie;
    }

    String getCsrfAccessCookie() {
        return csrfAccessCookie;
    }
}
