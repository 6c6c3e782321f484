/*
 * Immutable holder of two references. equals and hashCode are not overridden, so pairs compare by
 * identity; toString prints "(first, second)", with a null shown as "null".
 */
package com.adventnet.zoho.search.util;

/**
 * Two values kept together, e.g. a store name and its delta service name.
 */
public class Pair<F, S> {

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
