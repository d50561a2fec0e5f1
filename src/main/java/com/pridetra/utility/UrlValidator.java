package com.pridetra.utility;

import android.util.Patterns;

public class UrlValidator {

    /**
     * Whether the whole text is a web URL ("https://example.com/a", "example.com"); null is not.
     */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }
}
