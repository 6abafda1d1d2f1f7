/*
 * Stand-in for Intel Media for Mobile's org.m4m.Uri (not served by any registry here): the path or
 * URI string of a media file.
 */
package org.m4m;

public class Uri {
    private final String uri;

    public Uri(String uri) {
        this.uri = uri;
    }

    public String getString() {
        return uri;
    }
}
