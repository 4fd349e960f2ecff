/*
 * Thrown when the ad JSON lacks the shape loadAd requires.
 */
package com.shamanland.ad.bow;

public class BowContractException extends Exception {
}
