/*
 * Holds one entry that a taxi service can act on: an entry kind, texts for display, a data string
 * and a button label, plus an id that is set after construction.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class ActionEntry implements Serializable {
    private int id;
    public ActionEntryType type;
    public String title;
    public String details;
    public String data;
    public String button;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public ActionEntry(int type, String title, String details, String data, String button) {
        // The int is an ordinal into ActionEntryType, so 0 gives taeUnknown and 3 gives taeWeb; a
        // value outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        this.type = ActionEntryType.values()[type];
        this.title = title;
        this.details = details;
        this.data = data;
        this.button = button;
    }

    public enum ActionEntryType {
        taeUnknown,
        taeSection,
        taeDial,
        taeWeb,
        taeUber,
        taeLyft,
        taePromo,
        taeAff,
        taeCabify,
        taeOla
    }

}
