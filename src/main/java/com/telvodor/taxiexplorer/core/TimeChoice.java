/*
 * Serializable pair of an int choice code and a time value, stored and read through Warehouse's
 * time-choice methods.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class TimeChoice  implements Serializable {
    public int choice;
    public double time;

    public TimeChoice(int choice, double time) {
        this.choice = choice;
        this.time = time;
    }
}
