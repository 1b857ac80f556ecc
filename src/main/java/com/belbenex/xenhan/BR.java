package com.belbenex.xenhan;

/**
 * Data binding property and variable ids, as the code generator numbers them (alphabetically);
 * the binding classes and BaseUser use these numbers.
 */
public class BR {
    public static final int _all = 0;
    public static final int displayName = 1;
    public static final int email = 2;
    public static final int joinedDateString = 3;
    public static final int nbrOrder = 4;
    public static final int prestige = 5;
    public static final int user = 6;
    public static final int userDislike = 7;
    public static final int userLike = 8;
    public static final int userPhone = 9;
}
