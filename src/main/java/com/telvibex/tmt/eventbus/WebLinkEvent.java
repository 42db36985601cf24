/*
 * Carries a URL string and an optional Uri; the one-argument constructor leaves uri null.
 */
package com.telvibex.tmt.eventbus;

import android.net.Uri;

public class WebLinkEvent {

    public Uri uri;
    public String url;

    public WebLinkEvent(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public WebLinkEvent(String url) {
        this.url = url;
    }
}
