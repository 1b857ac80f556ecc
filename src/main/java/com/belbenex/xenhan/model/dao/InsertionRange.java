/*
 * Pairs the removed range with the inserted range; the constructor takes the removed one first.
 */
package com.belbenex.xenhan.model.dao;

public class InsertionRange {
    public Range insertedRange;
    public Range removedRange;

    public InsertionRange(Range removedRange, Range insertedRange) {
        this.insertedRange = insertedRange;
        this.removedRange = removedRange;
    }
}
