/*
 * Public mutable fields that are filled by name when JSON is parsed, as RestClient does with Gson.
 * Missing keys leave strings null and booleans false.
 */
package com.calridor.webservices.model;

/**
 * A signed-in user's account, as the account API gives it (JSON of the same field names); the
 * birthdate is yyyy-MM-dd, or empty when not given.
 */
public class PXUser {
    public String id;
    public String name;
    public String username;
    public String email;
    public String token;
    public String gender;
    public String birthdate;
    public String country;
    public String state;
    public boolean internal;
    public boolean newsletter;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewsletter() {
        return newsletter;
    }
}
