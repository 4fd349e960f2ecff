/*
 * Ranks how exact a reported ad revenue amount is.
 */
package com.shamanland.ad.revenue;

public enum RevenuePrecisionType {
    UNKNOWN,
    ESTIMATED,
    PUBLISHER_PROVIDED,
    PRECISE;

    /**
     * Looks up by ordinal, so 0 gives UNKNOWN and 3 gives PRECISE.
     */
    public static RevenuePrecisionType valueOf(int i) {
        return values()[i];
    }
}
