/*
 * Plain public fields, null until they are set.
 */
package com.calridor.webservices.model;

/**
 * A photo entered in a challenge: who sent it and where its image is.
 */
public class Submission {
    public String userName;
    public String imageUrl;
}
