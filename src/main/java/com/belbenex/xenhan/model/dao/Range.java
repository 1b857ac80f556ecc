package com.belbenex.xenhan.model.dao;

/**
 * A run of list positions: length items from location on.
 */
public class Range {
    public int location;
    public int length;

    public Range(int location, int length) {
        this.location = location;
        this.length = length;
    }
}
