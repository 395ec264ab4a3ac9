/*
 * Has no setters and no constructor that fills the fields, so values can only arrive by
 * reflection, such as from a JSON parser. Absent values read as null, and getPacks returns the
 * array itself.
 */
package com.calridor.webservices.model;

/**
 * A campaign of the app: a name, the text that tells about it, the ids of its packs and the
 * address of its winners' pages.
 */
public class Campaign {
    private String name;
    private String description;
    private String[] packs;
    private String winners;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getPacks() {
        return packs;
    }

    public String getWinners() {
        return winners;
    }
}
