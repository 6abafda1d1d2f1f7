/*
 * Stand-in for Media for Mobile's org.m4m.domain.Pair: two values.
 */
package org.m4m.domain;

public class Pair<L, R> {
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        return "(" + left + ", " + right + ")";
    }
}
