/*
 * Immutable record of one ad revenue event: the ad unit that earned it, the amount, its currency
 * code and how precise the amount is.
 */
package com.shamanland.ad.revenue;

import com.shamanland.ad.AdUnit;

public final class RevenueValue {
    private final AdUnit adUnit;
    /**
     * Millionths of a currency unit, so 1500000 means 1.5.
     */
    private final long valueMicros;
    private final String currencyCode;
    private final RevenuePrecisionType precisionType;

    public RevenueValue(AdUnit adUnit, long valueMicros, String currencyCode, RevenuePrecisionType precisionType) {
        this.adUnit = adUnit;
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    @Override
    public String toString() {
        // Delegates to Object, so it prints the class name and hash code rather than any field.
        return super.toString();
    }
}
