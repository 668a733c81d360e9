/*
 * Serializable promotion record naming where it applies (city, country, state), the service, a
 * title, and start and end dates kept as raw strings. PromoParser produces it, and
 * TaxiManager.addPromoAndAffActions takes lists of it.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class Promo  implements Serializable {
    public String city;
    public String country;
    public String state;
    public String service;
    public String title;
    public String startDate;
    public String endDate;

    public Promo(String city, String country, String state, String service, String title, String startDate, String endDate) {
        this.city = city;
        this.country = country;
        this.state = state;
        this.service = service;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
