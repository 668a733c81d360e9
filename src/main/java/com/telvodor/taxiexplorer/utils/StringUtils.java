/*
 * String helpers for blank checks and promo count badges.
 */
package com.telvodor.taxiexplorer.utils;

public class StringUtils {
    /**
     * True for null, for text that is blank after trimming, and for the literal text null with
     * surrounding spaces allowed; the match is case-sensitive, so "NULL" counts as not empty.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().equals("null") || str.trim().length() <= 0;
    }

    /**
     * Maps each count from 1 to 9 to its own character, every count of 10 or more to one shared
     * character, and 0 or a negative count to an empty string.
     */
    public static String promoCount(int count) {
        String promoCount = "";
        if (count > 0) {
            if (count == 1) {
                promoCount = "\u278A";
            } else if (count == 2) {
                promoCount = "\u278B";
            } else if (count == 3) {
                promoCount = "\u278C";
            } else if (count == 4) {
                promoCount = "\u278D";
            } else if (count == 5) {
                promoCount = "\u278E";
            } else if (count == 6) {
                promoCount = "\u278F";
            } else if (count == 7) {
                promoCount = "\u2790";
            } else if (count == 8) {
                promoCount = "\u2791";
            } else if (count == 9) {
                promoCount = "\u2792";
            } else if (count >= 10) {
                promoCount = "\u2793";
            }
        }
        return promoCount;
    }
}
