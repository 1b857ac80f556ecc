/*
 * Plain JUnit tests, with no Android runner, of MerchantSearchOptions, SearchDate and
 * SearchStatus: when a filter counts as set, how dates, statuses and keywords become query values,
 * and how copyFrom and reset treat the statuses.
 */
package com.belbenex.xenhan.merchant;

import com.belbenex.xenhan.model.search.MerchantSearchOptions;
import com.belbenex.xenhan.model.search.SearchDate;
import com.belbenex.xenhan.model.search.SearchStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the merchant's order search: when a filter counts and what is sent. */
public class MerchantSearchOptionsTest {

    @Test
    public void datesCountOnlyAsARangeAndCompareByDay() {
        // A new options object has no filter, and a single date still counts as none; only a from
        // and to pair counts.
        MerchantSearchOptions options = new MerchantSearchOptions();
        assertFalse(options.isFilterAvailable());
        // setDate takes day, month and year: (5, 3, 2024) gives 2024/03/05 for the query and
        // 05/03/2024 for display.
        options.fromDate.setDate(5, 3, 2024);
        assertFalse(options.isFilterAvailable());
        assertEquals("2024/03/05", options.fromDateQueryString());
        assertNull(options.toDateQueryString());
        // The to date is a day before the from date, yet the pair still counts as a filter;
        // isGreaterThan is strict, so a date is not greater than itself.
        options.toDate.setDate(4, 3, 2024);
        assertTrue(options.isFilterAvailable());
        assertTrue(options.fromDate.isGreaterThan(options.toDate));
        assertFalse(options.toDate.isGreaterThan(options.fromDate));
        assertFalse(options.fromDate.isGreaterThan(options.fromDate));
        assertEquals("05/03/2024", options.fromDate.toDateString());
        SearchDate unset = new SearchDate();
        assertTrue(unset.isNotAvailable());
        assertEquals("", unset.toDateString());
    }

    @Test
    public void statusesAndKeywordFilterOnlyWhenTheyNarrow() {
        MerchantSearchOptions options = new MerchantSearchOptions();
        assertNull(options.statusesQueryString());
        ArrayList<SearchStatus> none = new ArrayList<>();
        // Statuses 0 to 6 all unchecked count as no status filter, the same as never setting any.
        for (int s = 0; s <= 6; s++) {
            none.add(new SearchStatus(s, false));
        }
        options.updateStatuses(none);
        assertNull(options.statusesQueryString());
        assertFalse(options.isFilterAvailable());
        // Only checked statuses are sent, in the given order, so 3 and 5 become [3, 5].
        options.updateStatuses(new ArrayList<>(Arrays.asList(new SearchStatus(3, true), new SearchStatus(5, true))));
        assertEquals(Arrays.asList(3, 5), options.statusesQueryString());
        assertTrue(options.isFilterAvailable());

        MerchantSearchOptions copy = new MerchantSearchOptions();
        // After the source is reset, the copy still holds [3, 5], so resetting the source does not
        // clear the copy's statuses.
        copy.copyFrom(options);
        options.reset();
        assertNull(options.statusesQueryString());
        assertEquals(Arrays.asList(3, 5), copy.statusesQueryString());

        // Keywords are trimmed: a blank keyword counts as none, and " tea " is sent as "tea".
        options.setKeyword("   ");
        assertFalse(options.isFilterAvailable());
        assertNull(options.keywordQueryString());
        options.setKeyword(" tea ");
        assertTrue(options.isFilterAvailable());
        assertEquals("tea", options.keywordQueryString());
    }
}
