/*
 * Lets callers ask whether the premium purchase has been made.
 */
package com.telvodor.taxiexplorer.billing;

public interface BillingProvider {
	boolean isPremiumPurchased();
}
