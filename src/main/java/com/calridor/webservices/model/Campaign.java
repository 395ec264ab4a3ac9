package com.calridor.webservices.model;

/**
 * A campaign of the app: a name and the text that tells about it.
 */
public class Campaign {
    private final String name;
    private final String description;

    public Campaign(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
