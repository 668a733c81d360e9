/*
 * Fieldless wrapper whose native methods turn a data string into a Promo or an AffAction.
 */
package com.telvodor.taxiexplorer.core;

public class PromoParser {

    public PromoParser() {

    }

    public native Promo parsePromo(String data);
    public native AffAction parseAffAction(String data);
}
