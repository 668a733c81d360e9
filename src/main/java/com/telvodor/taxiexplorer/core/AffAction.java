/*
 * Serializable holder of one action record tied to a city and a service, with a title, subtitle,
 * button label and link, all set by the constructor as public mutable fields.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class AffAction  implements Serializable {
    public String city;
    public String service;
    public String title;
    public String subtitle;
    public String buttonTitle;
    public String link;

    public AffAction(String city, String service, String title, String subtitle, String buttonTitle, String link) {
        this.city = city;
        this.service = service;
        this.title = title;
        this.subtitle = subtitle;
        this.buttonTitle = buttonTitle;
        this.link = link;
    }
}
