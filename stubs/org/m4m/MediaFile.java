/*
 * Stand-in for Media for Mobile's org.m4m.MediaFile: a source file of a MediaComposer and the
 * segments (start and end in microseconds) to be kept of it.
 */
package org.m4m;

import org.m4m.domain.Pair;

import java.util.ArrayList;
import java.util.List;

public class MediaFile {
    final Uri uri;
    final List<Pair<Long, Long>> segments = new ArrayList<Pair<Long, Long>>();

    MediaFile(Uri uri) {
        this.uri = uri;
    }

    public void addSegment(Pair<Long, Long> segment) {
        segments.add(segment);
    }
}
