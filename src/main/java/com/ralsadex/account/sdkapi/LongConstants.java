package com.ralsadex.account.sdkapi;

/**
 * class LongConstants defines SDK long constants.
 */
public class LongConstants {
    /**
     * the long value of 0.
     */
    public static final long ZERO = 0L;

    /**
     * the max long value.
     */
    public static final long MAX_VALUE = Long.MAX_VALUE;
}
