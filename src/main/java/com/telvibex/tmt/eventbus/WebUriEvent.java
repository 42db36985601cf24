/*
 * Holds a url string plus an optional Uri, which stays null when only url is given.
 */
package com.telvibex.tmt.eventbus;

import android.net.Uri;

public class WebUriEvent {

    public Uri uri;
    public String url;

    public WebUriEvent(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public WebUriEvent(String url) {
        this.url = url;
    }
}
