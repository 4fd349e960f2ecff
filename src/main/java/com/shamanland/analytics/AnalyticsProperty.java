/*
 * Defines a closed set of numbered property keys, 1 through 25, each a shared singleton instance.
 * Because the constructor is private, no other instances can be created, so callers can compare
 * keys by reference, and id carries the number given at construction.
 */
package com.shamanland.analytics;

public class AnalyticsProperty {

    /**
     * Keys 1 to 9 are protected; with the private constructor ruling out outside subclasses, they
     * are reachable only from this package.
     */
    protected static final AnalyticsProperty PROPERTY_01 = new AnalyticsProperty(1);
    protected static final AnalyticsProperty PROPERTY_02 = new AnalyticsProperty(2);
    protected static final AnalyticsProperty PROPERTY_03 = new AnalyticsProperty(3);
    protected static final AnalyticsProperty PROPERTY_04 = new AnalyticsProperty(4);
    protected static final AnalyticsProperty PROPERTY_05 = new AnalyticsProperty(5);
    protected static final AnalyticsProperty PROPERTY_06 = new AnalyticsProperty(6);
    protected static final AnalyticsProperty PROPERTY_07 = new AnalyticsProperty(7);
    protected static final AnalyticsProperty PROPERTY_08 = new AnalyticsProperty(8);
    protected static final AnalyticsProperty PROPERTY_09 = new AnalyticsProperty(9);

    /**
     * Keys 10 to 25 are public and usable from any package.
     */
    public static final AnalyticsProperty PROPERTY_10 = new AnalyticsProperty(10);
    public static final AnalyticsProperty PROPERTY_11 = new AnalyticsProperty(11);
    public static final AnalyticsProperty PROPERTY_12 = new AnalyticsProperty(12);
    public static final AnalyticsProperty PROPERTY_13 = new AnalyticsProperty(13);
    public static final AnalyticsProperty PROPERTY_14 = new AnalyticsProperty(14);
    public static final AnalyticsProperty PROPERTY_15 = new AnalyticsProperty(15);
    public static final AnalyticsProperty PROPERTY_16 = new AnalyticsProperty(16);
    public static final AnalyticsProperty PROPERTY_17 = new AnalyticsProperty(17);
    public static final AnalyticsProperty PROPERTY_18 = new AnalyticsProperty(18);
    public static final AnalyticsProperty PROPERTY_19 = new AnalyticsProperty(19);
    public static final AnalyticsProperty PROPERTY_20 = new AnalyticsProperty(20);
    public static final AnalyticsProperty PROPERTY_21 = new AnalyticsProperty(21);
    public static final AnalyticsProperty PROPERTY_22 = new AnalyticsProperty(22);
    public static final AnalyticsProperty PROPERTY_23 = new AnalyticsProperty(23);
    public static final AnalyticsProperty PROPERTY_24 = new AnalyticsProperty(24);
    public static final AnalyticsProperty PROPERTY_25 = new AnalyticsProperty(25);

    /**
     * Set once from the constructor argument; protected, so read only within the package.
     */
    protected final int id;

    private AnalyticsProperty(int id) {
        this.id = id;
    }
}
