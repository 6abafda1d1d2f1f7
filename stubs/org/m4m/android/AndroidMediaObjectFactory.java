/*
 * Stand-in for Media for Mobile's org.m4m.android.AndroidMediaObjectFactory, which makes Android's
 * codecs and extractors for the pipeline; the stand-ins need nothing from it but its place.
 */
package org.m4m.android;

import android.content.Context;

public class AndroidMediaObjectFactory {
    public AndroidMediaObjectFactory(Context context) {
    }
}
